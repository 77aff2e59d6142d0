package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * A command to delete a table relationship
 */
public class DeleteTableRelationshipCommand extends Command implements ModelCommand
{
	/** The relationship to delete */
	private final TableRelationship relationship;

	/**
	 * Create a new DeleteTableRelationshipCommand instance.
	 * 
	 * @param relationship The relationship to delete
	 */
	public DeleteTableRelationshipCommand(TableRelationship relationship)
	{
		// The relationship is rejected here because canExecute, execute and undo all dereference
		// it.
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
		restoreRelation(relationship.getConnectionEnd());
	}

	public void undo()
	{
		deleteRelation(relationship.getConnectionEnd());
	}
	
	private boolean deleteRelation(ConnectionEnd connectionEnd)
	{
		try
		{
			// Resolved ends change only the local model. Others go through the schema cache, which
			// is saved at once, and nothing happens when no cache exists.
			if(connectionEnd.isResolved())
			{
				relationship.deleteLocal();
			}
			else
			{
				connectionEnd.setDeferred(false);
				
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
			// Failures are reported and turned into false instead of propagating.
			ErrorReporter.report(e.getLocalizedMessage());
			return false;
		}
		
		return true;
	}
	
	private boolean restoreRelation(ConnectionEnd connectionEnd)
	{
		try
		{
			if(connectionEnd.isResolved())
			{
				relationship.restoreLocal();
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
			ErrorReporter.report(e.getLocalizedMessage());
			return false;
		}
		
		return true;
	}		
}
