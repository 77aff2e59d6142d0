package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a list of foreign keys.
 */
public class ForeignKeyBuilder
{
	private List columnPairs;
	private List foreignKeys;

	/**
	 * Constructor for ForeignKeyBuilder.
	 */
	public ForeignKeyBuilder()
	{
		columnPairs = new ArrayList();
		foreignKeys = new ArrayList();
	}

	/**
	 * Adds a column pair.
	 * @param pair The column pair.
	 */
	public void add(ColumnPair pair)
	{
		columnPairs.add(pair);
	}

	/**
	 * Builds the foreign keys.
	 */
	public void build()
	{
		// With no pairs, no keys are built and the list stays as it is.
		if (columnPairs.isEmpty()) return;

		// MAX_VALUE makes the first pair always start a key, so foreignKey is set before
		// addColumn.
		int lastPos = Integer.MAX_VALUE;
		ForeignKey foreignKey = null;
		for (Iterator iter = columnPairs.iterator(); iter.hasNext(); )
		{
			ColumnPair pair = (ColumnPair) iter.next();

			// A position that does not increase starts a new key.
			if (lastPos >= pair.getPosition())
			{
				foreignKey = new ForeignKey(pair.getFkName(), pair.getPkTable(), pair.getPkSchema(), pair.getFkColumn(), pair.getPkName(), pair.getDeleteRule(), null);
				foreignKeys.add(foreignKey);
			}

			lastPos = pair.getPosition();
			foreignKey.addColumn(pair);
		}
	}

	/**
	 * Returns the foreign keys.
	 * @return List
	 */
	public List getForeignKeys()
	{
		return foreignKeys;
	}
}
