package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs a single-row insert for the table behind a query result, then records the
 * inserted key values as a new generated row.
 */
public class InsertCommand
{
	private Column[] rows;
	private List entries;
	private QueryResult context;
	private boolean inserted;

	public InsertCommand(List entries, QueryResult context)
	{
		this.entries = entries;
		this.context = context;
		TableInfo tbl = this.context.getTable();
		DatabaseType2 dbType = tbl.getDatabase();
		
		List ci = tbl.getColumns();
		List cols = new ArrayList();
		int i = 0;
		int col = 0;
		// Columns whose info matches the database type are left out. The rest get consecutive
		// 1-based indexes, so with three columns and the second skipped, the kept ones get 1 and
		// 2.
		while (i < ci.size())
		{
			ColumnInfo3 info = (ColumnInfo3) ci.get(i);
			if (!info.matchesType(dbType))
			{
				cols.add(new Column(col + 1, info));
				col++;
			}
			i++;
		}
		
		rows = (Column []) cols.toArray(new Column[0]);
		inserted = false;
	}
	
	public void setRows(Column[] rows)
	{
		this.rows = rows;
	}

	public Column[] getRows()
	{
		return rows;
	}

	public List getEntries()
	{
		return entries;
	}
	
	public QueryResult getContext()
	{
		return context;
	}
	
	public String getTableName()
	{
		return context.getTable().getQualifiedName();
	}
	
	public TableInfo getTable()
	{
		return context.getTable();
	}
	
	public void insert() throws Exception
	{
		// Reset first so a failed execute leaves isInserted false.
		inserted = false;
		
		// Every column goes back to parameter mode before the statement is rebuilt.
		for (int i = 0; i < rows.length; i++)
		{
			rows[i].setLiteral(false);
			rows[i].clear();
		}

		TableInfo table = context.getTable();
		DatabaseType2 dbType = table.getDatabase();

		// create the insert statement
		StringBuffer buf = new StringBuffer(100);
		buf.append("insert into ").append(table.getName()).append(" (");
		StringBuffer vals = new StringBuffer(100);
		vals.append(" values (");
		boolean added = false;
		for (int i = 0; i < rows.length; i++)
		{
			if (!rows[i].isExcluded())
			{
				// The separator goes only between included columns, never before the first.
				if (added)
				{
					buf.append(", ");
					vals.append(", ");
				}
				
				buf.append(IdentifierQuoter.quote(rows[i].getColumnName(), dbType));
				
				// On Postgres and SapDb, BIT and STRUCT values are written inline and flagged
				// literal, with null or empty values as SQL null. All other columns get a "?"
				// placeholder.
				if ((dbType.isPostgres() || dbType.isSapDb())
					 && (rows[i].getSqlType() == Types.BIT || rows[i].getSqlType() == Types.STRUCT))
				{
					if (rows[i].getValue() == null || SqlUtil.isEmpty(rows[i].getValue().toString()))
					{
						vals.append("null");
					}
					else
					{
						// escape quotes inside the literal value
						vals.append("'").append(rows[i].getValue().toString().replace("'", "''")).append("'"); 
					}
					rows[i].setLiteral(true);
				}
				else
				{
					vals.append("?");
				}
				added = true;
			}
		}
		buf.append(") ").append(vals).append(")");

		// get a connection and execute the insert
		DatabaseSession connection = ConnectionRegistry.getLoadedInstance().getOrCreateSession(table.getDatabaseId(), entries);
		connection.executeWithBindings(buf.toString(), table, rows);
		
		// add the key values of the inserted row as a new result row
		updateGeneratedKeys();
		
		inserted = true;
	}
	
	private void updateGeneratedKeys()
	{
		List genRows = context.getGeneratedRows();
		if (genRows == null)
		{
			genRows = new ArrayList(1);
		}
		
		// The new row is numbered one past the existing generated rows.
		int rowCount = genRows.size();
		
		String []keys = context.getKeyColumnNames();
		
		List rowData = new ArrayList(keys.length);
		for (int i = 0; i < keys.length; i++)
		{
			Object val = null;
			for (int j = 0; j < rows.length; j++)
			{
				// Key names match case-insensitively. A key with no matching column gets null.
				if (keys[i].compareToIgnoreCase(rows[j].getColumnName()) == 0)
				{
					val = rows[j].getValue();
					break;
				}
			}
			rowData.add(val);
		}
		ResultRow resRow = new ResultRow(rowCount + 1, rowData);
		resRow.setInserted(true);
		genRows.add(resRow);
		context.setGeneratedRows(genRows);
	}
	
	public boolean isInserted()
	{
		return inserted;
	}
}
