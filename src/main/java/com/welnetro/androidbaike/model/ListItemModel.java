package com.welnetro.androidbaike.model;

/**
 * One row of a list: item_type says what item_obj holds (0 a WendaQuestion, 1 a WendaAnswer).
 */
public class ListItemModel {
	public int item_type;
	/**
	 * Set together with item_type in WendaAnswerListActivity.addItem.
	 */
	public Object item_obj;
}
