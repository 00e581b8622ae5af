/*
 * The question of a thread, filled by WendaAnswerListActivity.
 */
package com.welnetro.androidbaike.model;

/**
 * 问答的问题。
 */
public class WendaQuestion {
	public String usernick;
	public String question;
	public String referer;
	public String question_time;
}
