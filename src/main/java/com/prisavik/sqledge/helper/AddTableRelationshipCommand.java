package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Command to create the Table Relationships.
 */
public class AddTableRelationshipCommand
	extends Command 
	implements BoundsMovable
{
	private TableRelation relationship;
	private final FieldNode source;
	private FieldNode target;

	public AddTableRelationshipCommand(FieldNode source, TableRelation r, int parmDummy) {
		if (source == null)
			throw new IllegalArgumentException();
		setLabel("Add Table Relationship");
		this.source = source;
		relationship = r;
	}

	/**
	 * The target comes from setTarget, which must be called before this check.
	 */
	public boolean canExecute() {
		// A table cannot be related to itself
		if (source.equals(target))
			return false;

		// loop thru any existing relationships between these two tables and look for a duplicate
		 List l = source.getSourceConnections();
		// Only existing relationships from the source to this same target are checked for a
		// duplicate.
		for (int i=0;i<l.size();i++)
		{
			ForeignKeyRelation h = (ForeignKeyRelation)l.get(i);
			if (h.getTargetTable().equals(target))
			{
				DbObject table = source.table;
				// A null table means non-strict matching.
				boolean eof = table == null ? false : table.isMarked();
				if (h.matchesKey(relationship,eof))
					return false;
			}
		}

		return true;
	}

	private boolean addRelationship() { 

		try{
			
			// The relationship is marked not deferred before it is stored and saved.
			relationship.setDeferred(false);

			DbSchemaCache r = DbSchemaCache.getInstance(); 
			// With no store instance nothing is stored, yet true is returned.
			if (r != null){
				r.addRelationship(relationship);
				r.save();
			}
			
		}
		catch(Exception x)
		{
			// Failures are shown to the user and reported as false; execute and redo throw on it,
			// so a failed add stays off the undo stack.
			ErrorReporter.showError(x.getLocalizedMessage());
			return false;
		}

		return true;
	}
    
	private boolean removeRelationship() {

		try{
			relationship.setDeferred(false);

			DbSchemaCache r = DbSchemaCache.getInstance();
			if (r != null){
				r.removeRelationship(relationship);
				r.save();
			}
			
		}
		catch(Exception x)
		{
			ErrorReporter.showError(x.getLocalizedMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		if (!addRelationship()) {
			throw new IllegalStateException("Table relationship could not be added");
		}
	}

	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	public void redo() {
		execute();
	}
    
	/**
	 * Sets the target.
	 * @param target The target to set
	 */
	public void setTarget(FieldNode target) {
		if (target == null)
			throw new IllegalArgumentException();
		this.target = target;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		// Undo removes the relationship and saves the store right away.
		removeRelationship();
	}

}
