/*
 * Undoable GEF command that sets one font attribute (bold, italic, font name or font height) to
 * the same value on every AbstractElementModel in a list. The constructor picks the label and
 * records each model's current value of that attribute in list order. execute delegates to redo,
 * and undo writes the recorded values back model by model using the same index.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class FontChangeCommand extends Command {
	/**
	 * Change type codes; any value other than BOLD, ITALIC or FONT_NAME is handled as a font size
	 * change in every branch, including the label.
	 */
	public static int BOLD = 1;
	public static int ITALIC = 2;
	public static int FONT_NAME = 3;
	public static int FONT_SIZE = 4;

	private List fonts;
	/**
	 * Parallel to fonts: entry i holds the prior value of model i, as a Boolean, String or Integer
	 * depending on changeType.
	 */
	private List oldValues;
	private int changeType;
	private Object newValue;

	public FontChangeCommand(List fonts, int changeType, Object newValue) {
		this.fonts = fonts;
		this.changeType = changeType;
		this.newValue = newValue;

		if (changeType == BOLD || changeType == ITALIC) {
			setLabel("Change Font Style");
		} else if (changeType == FONT_NAME) {
			setLabel("Change Font Name");
		} else {
			setLabel("Change Font Size");
		}
		// Values are captured at construction, not at execute, so undo restores the state as it
		// was when the command was built.
		oldValues = new ArrayList(fonts.size());
		for (Iterator iter = fonts.iterator(); iter.hasNext();) {
			AbstractElementModel model = (AbstractElementModel) iter.next();
			if (changeType == BOLD) {
				oldValues.add(new Boolean(model.isBold()));
			} else if (changeType == ITALIC) {
				oldValues.add(new Boolean(model.isItalic()));
			} else if (changeType == FONT_NAME) {
				oldValues.add(model.getFontName());
			} else {
				oldValues.add(new Integer(model.getFontHeight()));
			}
		}
	}

	public boolean canExecute() {
		// An empty list of models makes the command unexecutable.
		if (fonts == null || fonts.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void execute() {
		redo();
	}

	public void redo() {
		Iterator iter = fonts.iterator();
		if (changeType == BOLD) {
			// A null new value falls back to false here, and likewise to "Arial" for the name or
			// height 8 for the size.
			boolean bold = (newValue == null ? false : ((Boolean) newValue).booleanValue());
			while (iter.hasNext()) {
				((AbstractElementModel) iter.next()).setBold(bold);
			}
		} else if (changeType == ITALIC) {
			boolean italic = (newValue == null ? false : ((Boolean) newValue).booleanValue());
			while (iter.hasNext()) {
				((AbstractElementModel) iter.next()).setItalic(italic);
			}
		} else if (changeType == FONT_NAME) {
			String fontName = (newValue == null ? "Arial" : (String) newValue);
			while (iter.hasNext()) {
				((AbstractElementModel) iter.next()).setFontName(fontName);
			}
		} else {
			int fontHeight = (newValue == null ? 8 : ((Integer) newValue).intValue());
			while (iter.hasNext()) {
				((AbstractElementModel) iter.next()).setFontHeight(fontHeight);
			}
		}

	}

	public void undo() {
		if (changeType == BOLD) {
			// Relies on fonts keeping the same order and size as when oldValues was filled.
			for (int i = 0; i < fonts.size(); i++) {
				((AbstractElementModel) fonts.get(i)).setBold(((Boolean) oldValues.get(i)).booleanValue());
			}
		} else if (changeType == ITALIC) {
			for (int i = 0; i < fonts.size(); i++) {
				((AbstractElementModel) fonts.get(i)).setItalic(((Boolean) oldValues.get(i)).booleanValue());
			}
		} else if (changeType == FONT_NAME) {
			for (int i = 0; i < fonts.size(); i++) {
				((AbstractElementModel) fonts.get(i)).setFontName((String) oldValues.get(i));
			}
		} else {
			for (int i = 0; i < fonts.size(); i++) {
				((AbstractElementModel) fonts.get(i)).setFontHeight(((Integer) oldValues.get(i)).intValue());
			}
		}
	}
}
