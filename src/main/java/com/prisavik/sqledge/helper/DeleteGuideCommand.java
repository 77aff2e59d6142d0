/*
 * Deletes a guide from its owner as an undoable command. execute detaches every element attached
 * to the guide, then removes the guide. undo puts the guide back and reattaches each element at
 * its saved position. undo depends on the map that execute fills.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * 
 * 删除引导线的命令。
 * 
 *
 */
public class DeleteGuideCommand extends Command {

	/**
	 * 拥有引导线的对象
	 */
	private GuideContainer guideOwner;

	/**
	 * 所要删除的引导线
	 */
	private SubpartHolder guide;

	/**
	 * Maps each attached FieldNode to its Integer position on the guide, copied in execute and
	 * read back in undo.
	 */
	private Map savedPositions;

	/**
	 * 构造函数。需要指出拥有引导线的对象以及所要删除的引导线。
	 * 
	 * @param guide 所要删除的引导线
	 * @param guideOwner 拥有guide的对象
	 */
	public DeleteGuideCommand(SubpartHolder guide, GuideContainer guideOwner) {
		super("Delete Guide");
		this.guide = guide;
		this.guideOwner = guideOwner;
	}

	public boolean canUndo() {
		return true;
	}

	public void execute() {
		// The map is copied first because removeSubpart changes the guide's own map while the loop
		// walks the keys.
		savedPositions = new HashMap(guide.getSubpartMap());
		Iterator itor = savedPositions.keySet().iterator();

		while (itor.hasNext()) {
			guide.removeSubpart((FieldNode) itor.next());
		}
		guideOwner.removeChild(guide);
	}

	public void undo() {
		// The guide is re-added before the elements are reattached, so they attach to a guide that
		// is in the diagram again.
		guideOwner.addChild(guide);
		Iterator iterator = savedPositions.keySet().iterator();
		while (iterator.hasNext()) {
			FieldNode element = (FieldNode) iterator.next();
			guide.putSubpart(element, ((Integer) savedPositions.get(element)).intValue());
		}

	}
}
