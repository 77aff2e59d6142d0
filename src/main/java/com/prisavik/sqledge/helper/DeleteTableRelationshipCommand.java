/*
 * Wraps the removal of a foreign-key relationship as an undoable command. Execute detaches the
 * relationship and undo reattaches it. When the relationship key is resolved, this goes through
 * the relationship's own unlink/link; otherwise the key is taken out of deferred state and removed
 * from or added back to the shared schema cache, which is then saved.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * A command to delete a table relationship
 */
public class DeleteTableRelationshipCommand extends Command implements BoundsMovable
{
	/** The relationship to delete */
	private final ForeignKeyRelation relationship;

	/**
	 * Create a new DeleteTableRelationshipCommand instance.
	 * 
	 * @param relationship The relationship to delete
	 */
	public DeleteTableRelationshipCommand(ForeignKeyRelation relationship)
	{
		// Rejecting null here means canExecute, execute and undo never need their own null check.
		if (relationship == null)
		{
			throw new IllegalArgumentException();
		}
		setLabel("Delete Table Relationship");
		this.relationship = relationship;
	}

	public boolean canExecute()
	{
		return relationship.isDeletable();
	}

	public void execute()
	{
		// Execute detaches the relationship through restoreRelation (unlink or cache removal). A
		// false result means the error has already been shown to the user, and it is then raised
		// as an IllegalStateException.
		if (!restoreRelation(relationship.getKey()))
		{
			throw new IllegalStateException("Table relationship could not be deleted");
		}
	}

	public void undo()
	{
		// Undo reverses execute through deleteRelation, which links the relationship or adds the
		// key back to the cache.
		deleteRelation(relationship.getKey());
	}
	
	private boolean deleteRelation(TableRelation connectionEnd)
	{
		try
		{
			if(connectionEnd.isResolved())
			{
				relationship.link();
			}
			else
			{
				connectionEnd.setDeferred(false);
				
				// A missing cache instance leaves the change unsaved but still counts as success.
				DbSchemaCache cache = DbSchemaCache.getInstance();
				if (cache != null)
				{
					cache.addRelationship(connectionEnd);
					cache.save();					
				}
			}			
		}
		catch (Exception e)
		{
			ErrorReporter.showError(e.getLocalizedMessage());
			return false;
		}
		
		return true;
	}
	
	private boolean restoreRelation(TableRelation connectionEnd)
	{
		try
		{
			if(connectionEnd.isResolved())
			{
				relationship.unlink();
			}
			else
			{
				connectionEnd.setDeferred(false);
				
				DbSchemaCache cache = DbSchemaCache.getInstance();
				if (cache != null)
				{
					cache.removeRelationship(connectionEnd);
					cache.save();					
				}				
			}			
		}
		catch (Exception e)
		{
			ErrorReporter.showError(e.getLocalizedMessage());
			return false;
		}
		
		return true;
	}		
}
