/*
 * Recolors a list of diagram elements as one undoable editor command, for fill, font or line
 * color. The constructor records each element's current color for the chosen kind in oldValues, at
 * the same index as the element in items. redo (also used by execute) either applies newColor or
 * resets the color to its default. undo writes the recorded colors back by index.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * 修改颜色的命令。
 * 
 *
 */

public class ChangeColorCommand extends Command {

	/**
	 * 填充色的标志
	 */
	public static final int FILL_COLOR = 1;

	/**
	 * 线条色的标志
	 */
	public static final int LINE_COLOR = 2;

	/**
	 * Any colorKind other than FILL_COLOR or FONT_COLOR is handled as a line color in the label,
	 * the snapshot, redo and undo.
	 */
	public static final int FONT_COLOR = 3;

	/**
	 * 需要改变颜色的元素
	 */
	private List items;

	/**
	 * 原来的颜色
	 */
	private int[] oldValues;

	/**
	 * 颜色类型，可以是填充色、字体色或者是线条色
	 */
	private int colorKind;

	/**
	 * 新的颜色
	 */
	private int newColor;

	/**
	 * 强制设置成默认的颜色。
	 */
	private boolean useDefault;

	/**
	 * 构造函数，通过指定元素，指定颜色类型和新的颜色，以及颜色的设置等参数来生成命令。
	 * 
	 * @param items 需要改变颜色的元素
	 * @param colorKind 颜色类型，可以是填充色、字体色或者是线条色
	 * @param newColor 新的颜色
	 * @param useDefault 强制设置成默认的颜色
	 */
	public ChangeColorCommand(List items, int colorKind, int newColor,
			boolean useDefault) {
		this.items = items;
		this.colorKind = colorKind;
		this.newColor = newColor;
		this.useDefault = useDefault;
		if (FILL_COLOR == colorKind) {
			setLabel("Change Fill Color");
		} else if (FONT_COLOR == colorKind) {
			setLabel("Change Font Color");
		} else {
			setLabel("Change Line Color");
		}
		// The old colors are captured when the command is built, not when execute runs, so undo
		// restores the colors as they were at construction.
		oldValues = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			AbstractElementModel item = (AbstractElementModel) items.get(i);
			if (FILL_COLOR == colorKind) {
				oldValues[i] = item.getFillColor();
			} else if (FONT_COLOR == colorKind) {
				oldValues[i] = item.getFontColor();
			} else {
				oldValues[i] = item.getLineColor();
			}
		}
	}

	/**
	 * 是否可以执行\取消命令。
	 * 
	 * @return 如果items不为空，就可以执行或取消命令。
	 */
	public boolean canExecute() {
		// A null or empty item list disables the command, so the editor never runs its loops on
		// nothing.
		return (items == null || items.isEmpty()) ? false : true;
	}

	/**
	 * 执行命令，设置新的颜色。
	 */
	public void execute() {
		// Executing and redoing are the same step; the old values were already saved in the
		// constructor.
		redo();
	}

	/**
	 * 重新执行：为item设置新的颜色。
	 */
	public void redo() {
		for (int i = 0; i < items.size(); i++) {
			AbstractElementModel item = (AbstractElementModel) items.get(i);
			// When useDefault is set, newColor is ignored and the element's reset method picks the
			// color.
			if (useDefault) {
				if (FILL_COLOR == colorKind) {
					item.resetFillColor();
				} else if (FONT_COLOR == colorKind) {
					item.resetFontColor();
				} else {
					item.resetLineColor();
				}
			} else {
				if (FILL_COLOR == colorKind) {
					item.setFillColor(newColor);
				} else if (FONT_COLOR == colorKind) {
					item.setFontColor(newColor);
				} else {
					item.setLineColor(newColor);
				}
			}
		}
	}

	/**
	 * 撤销：恢复原来的颜色。
	 */
	public void undo() {
		// Undo always uses the setters with the saved values, even when redo used a reset, so the
		// exact prior color comes back.
		for (int i = 0; i < items.size(); i++) {
			AbstractElementModel item = (AbstractElementModel) items.get(i);
			if (FILL_COLOR == colorKind) {
				item.setFillColor(oldValues[i]);
			} else if (FONT_COLOR == colorKind) {
				item.setFontColor(oldValues[i]);
			} else {
				item.setLineColor(oldValues[i]);
			}
		}
	}
}
