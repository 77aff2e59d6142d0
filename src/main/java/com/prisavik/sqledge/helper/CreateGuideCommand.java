package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * A Command for creating a new Guide.
 */
public class CreateGuideCommand extends Command {
	/** Guide that was created. */
	private SubpartHolder guide;
	/** Container for the Guide. */
	private GuideContainer container;
	/** Location of the Guide. */
	private int position;

	/**
	 * Constructs a Command with the given container as the parent.
	 * @param container the guide container
	 * @param location the position of the guide
	 */
	public CreateGuideCommand(GuideContainer container, int location) {
		super("Create Guide");
		this.container = container;
		position = location;
	}

	/**
	 *
	 * @return <code>true</code>
	 */
	public boolean canUndo() {
		return true;
	}

	/**
	 * Creates and adds a new Guide to the container.
	 *
	 */
	public void execute() {
		// The guide is created only once. Redo adds the same instance again, so undo can remove it
		// by identity.
		if (guide == null) {
			// The constructor gets the opposite of the container's isHorizontal value.
			guide = new SubpartHolder(!container.isFixed());
		}
		guide.setPosition(position);
		container.addChild(guide);
	}

	/**
	 * Removes the created <code>Guide</code> from its container.
	 *
	 */
	public void undo() {
		container.removeChild(guide);
	}

}
