/*
 * One answer, filled from the answers array by WendaAnswerListActivity.
 */
package com.welnetro.androidbaike.model;

/**
 * 问答的回答。
 */
public class WendaAnswer {
	public String answer_nick;
	public String answer;
	public String referer;
	public String answer_time;
}
