package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/** An edit command that persists changes of relationships. */
public class AddRelationshipCommand extends Command implements PopupBarListener {

	/** Relationship. */
	private ForeignKey relationship;

	/** Source. */
	private final TableElement source;

	/** Target. */
	private TableElement target;

	/** Creates a new command.
	 * 
	 * @param source source of the new relation
	 * @param relationship the relationship to add. */
	public AddRelationshipCommand(TableElement source, ForeignKey relationship, @SuppressWarnings("unused") int relationshipType) {
		// Only the source is needed here. The target stays null until setTarget is called, and
		// relationshipType is ignored.
		if (source == null) {
			throw new IllegalArgumentException();
		}
		setLabel("Add Table Relationship");
		this.source = source;

		this.relationship = relationship;
	}

	/** Tells whether the command can be executed. <code>false</code> is returned if the source and target are the same or there is a similar
	 * relationship.
	 * 
	 * @return <code>true</code> if the command can be executed. */
	@Override
	public boolean canExecute() {
		// A relationship from a table to itself is refused.
		if (source.equals(target))
			return false;

		List relations = source.getSourceRelations();
		for (Iterator iter = relations.iterator(); iter.hasNext();) {
			ForeignKeyRelation relation = (ForeignKeyRelation)iter.next();
			TableElement element = relation.getTargetTable();
			if (element.equals(target)) {
				// A source with no table counts as not reversed.
				boolean reversed = source.table ==null?false:source.table.isReversed();
				// An existing relation to the same target with a matching key blocks a duplicate.
				if (relation.matchesKey(relationship, reversed))
					return false;
			}
		}

		return true;
	}

	/** Adds the relationship to the model.
	 * 
	 * @return <code>true</code> if the relationship was added */
	private boolean addRelationship() {

		try {
			// Cascade update is cleared both before adding and before removing.
			relationship.setCascadeUpdate(false);

			// add relationship to RelationshipRegistry and save the changes
			RelationshipRegistry registry = RelationshipRegistry.getInstance();
			// With no registry nothing is stored, yet success is still reported.
			if (registry != null) {
				registry.addRelation(relationship);
				registry.save();
			}
			return true;

		} catch (Exception ex) {
			// Failures are shown to the user and reported as false. execute, redo and undo ignore
			// that result.
			ErrorDialogs.showError(ex.getLocalizedMessage());
		}

		return false;
	}

	/** Removes the relationship from the model.
	 * 
	 * @return <code>true</code> if the relationship was removed */
	private boolean removeRelationship() {

		try {
			relationship.setCascadeUpdate(false);

			// remove relationship from RelationshipRegistry and save the changes
			RelationshipRegistry registry = RelationshipRegistry.getInstance();
			if (registry != null) {
				registry.removeRelationObject(relationship);
				registry.save();
			}
			return true;
		} catch (Exception ex) {
			ErrorDialogs.showError(ex.getLocalizedMessage());
		}

		return false;
	}

	/** {@inheritDoc} */
	public void execute() {
		addRelationship();
	}

	/** {@inheritDoc} */
	public void redo() {
		addRelationship();
	}

	/** Sets the target of this command.
	 * 
	 * @param target the target of this command. */
	public void setTarget(TableElement target) {
		if (target == null) {
			throw new IllegalArgumentException();
		}
		this.target = target;
	}

	/** {@inheritDoc} */
	public void undo() {
		// Undo removes the same relationship object and saves again.
		removeRelationship();
	}
}
