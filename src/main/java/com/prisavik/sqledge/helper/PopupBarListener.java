/*
 * Declares what a pop-up toolbar host must provide: its button descriptors and a handler for the
 * button event strings below.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

/**
 * 弹出工具条的接口。
 * 
 *
 */
public interface PopupBarListener {
	/**
	 * Event keys passed to handlePopupBarEvent, one per toolbar action.
	 */
	public final static String ADD_TABLE = "addtable",
			ADD_NOTE = "addnote", ADD_TEXT = "addtext", ADD_REL = "addrel";

	/**
	 * 返回Popup描述列表。
	 * @return Popup描述列表。
	 */
	public abstract List getPopupBarDescriptors();

	/**
	 * 响应pop-up中的工具条。包括ADD_TABLE、ADD_NOTE、ADD_TEXT、ADD_REL四种事件。
	 */
	public abstract void handlePopupBarEvent(String event);

}
