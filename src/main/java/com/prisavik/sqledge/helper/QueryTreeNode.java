/*
 * Builds a browsable tree of query results that follows foreign-key relationships from row to row.
 * A table node holds the rows of one query as row nodes, and a row node's children are table nodes
 * for related tables, each filled by running SQL built from that row. createRootNode runs the
 * starting query, getChildren loads further levels on demand, and resolveChildNode runs each
 * related query and decides how its result appears. writeXml walks the same tree, loading as it
 * goes, and writes it as nested elements.
 */
package com.prisavik.sqledge.helper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;

public class QueryTreeNode implements IAdaptable {
	
	/**
	 * In this file ROOT_KIND is used only for the childless placeholder returned by createRootNode
	 * on failure; TABLE_KIND nodes get one COLUMN_KIND child per result row, and each COLUMN_KIND
	 * node stands for one row.
	 */
	public static final int ROOT_KIND = 0;
	public static final int TABLE_KIND = 1;
	public static final int COLUMN_KIND = 2;

	private String label;
	private int kind;
	private QueryTreeNode parent;
	private List children;
	private boolean childrenLoaded;
	private DbObject table;
	private DbContext query;
	/**
	 * Row position within query for row nodes; table nodes use -1.
	 */
	private int index;
	/**
	 * SQL that loadColumns runs for table nodes created from relationships.
	 */
	private String sqlText;
	/**
	 * Goes down by one for each incoming relationship followed and up by one for each outgoing
	 * one; row nodes copy their table node's value.
	 */
	private int depth = 0;
	/**
	 * Passed unchanged to every node created; createRootNode uses its first element as the session
	 * and loadColumns hands it to getOrCreateSession.
	 */
	private List columns;
	private int connectionId;
	
	public QueryTreeNode(int kind, List columns, DbObject table, DbContext query, int index, QueryTreeNode parent, int connectionId) {
	
		this.kind = kind;
		this.columns = columns;
		this.table = table;
		this.query = query;
		this.index = index;
		this.childrenLoaded = false;
		this.children = null;
		this.parent = parent;
		this.connectionId = connectionId;
		
		// Only a table node given an already executed query builds its rows here, and such a node
		// needs a non-null table; table nodes from relationships get their rows later through
		// resolveChildNode.
		if (this.kind == TABLE_KIND) {
			this.setLabel(this.table.getName());
			if (this.query != null) {
				childrenLoaded = true;
				children = createColumnNodes();
			}
		}
		
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	private void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}
	
	private void setChildrenLoaded(boolean loaded) {
		childrenLoaded = loaded;
	}
	
	private void setDepth(int depth) {
		this.depth = depth;
	}
	
	public int getConnectionId() {
		return connectionId;
	}
	
	/**
	 * Creates one row node per result row, with ordinals 0 to size - 1, labels from table.toLabel
	 * and this node's depth; no rows gives the shared immutable empty list.
	 */
	public List createColumnNodes() {
		
		List rows = query.getRows();
		
		if (rows == null || rows.isEmpty()) return Collections.EMPTY_LIST;
		
		int size = rows.size();
		List nodes = new ArrayList(size);
		
		for (int i = 0; i < size; i++) {
			QueryTreeNode qtn = new QueryTreeNode(COLUMN_KIND, columns, table, query, i, this, connectionId);
			qtn.setLabel(table.toLabel(query, i));
			qtn.setDepth(depth);
			nodes.add(qtn);
		}
		
		return nodes;
		
	}

	/**
	 * Example: "ORDERS" with 12 gives "ORDERS [12]".
	 */
	private static String withIndex(String s, int index) {
		
		StringBuffer sbuf = new StringBuffer(s.length() + 10);
		sbuf.append(s).append(" [").append(index).append("]");
		
		return sbuf.toString();
		
	}
	
	/**
	 * Runs sql with columns.get(0) as the session and wraps the result in a table node labelled
	 * with its row count. A null connection, or any exception (which is also shown to the user),
	 * yields a childless ROOT_KIND node carrying a hint message instead.
	 */
	public static QueryTreeNode createRootNode(DatabaseConnection connection, List columns, DbObject table, String sql) {
		
		try {
		
			if (connection != null) {
				
				QueryTreeNode root = null;
			
				QueryExecutor executor = new QueryExecutor();
				DbContext query = new DbContext(sql);
				query.setTableName(table.getName());
				query.setTable(table);
				 
				// run query
				executor.runStatement(new NullProgressMonitor(), 
						(DatabaseSession) columns.get(0),
								query, false, false);
				
				root = new QueryTreeNode(TABLE_KIND, columns, table, query, -1, null, connection.getConnectionId());
				
				// With 3 result rows the label becomes the table name followed by " [3]".
				int count = root.children == null ? 0 : root.children.size();
				root.setLabel(withIndex(root.getLabel(), count));
				
				return root;
				
			}
		
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		
		QueryTreeNode error = new QueryTreeNode(0, null, null, null, -1, null, -1);
		error.setLabel("Please select a table from the Database Explorer, and create a query from the options menu.");
		
		return error;
		
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Root labels keep their case; all other nodes sort case-insensitively, which needs a non-null
	 * label.
	 */
	public String getSortKey() {
		if (kind == ROOT_KIND) return label;
		return label.toLowerCase();
	}

	public int getKind() {
		return kind;
	}

	public void setParent(QueryTreeNode parent) {
		this.parent = parent;
	}
	
	public QueryTreeNode getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Children are loaded on the first call according to kind; a null result leaves childrenLoaded
	 * false so the next call tries again. Each call returns a new array, empty when there are no
	 * children.
	 */
	public QueryTreeNode[] getChildren() {
		
		if (!childrenLoaded) {
			
			switch (kind) {
				case ROOT_KIND:
					children = Collections.EMPTY_LIST;
					break;
				case TABLE_KIND:
					children = loadChildren();
					break;
				case COLUMN_KIND:
					children = loadForeignKeyChildren();
					break;
			}
			
			childrenLoaded = children != null ? true : false;
		
		}
		
		return children == null || children.isEmpty() ? 
				new QueryTreeNode[0] : (QueryTreeNode[]) children.toArray(
				new QueryTreeNode[children.size()]);
		
	}
	
	/**
	 * Looks at most two levels up and returns the first ancestor table name that differs from this
	 * node's table, or "" if none. Example: for an ORDERS row under the ORDERS table node, which
	 * sits under a CUSTOMERS row, the parent gives ORDERS, which is equal, and the grandparent
	 * gives CUSTOMERS, which is returned.
	 */
	private String findOtherTableName(QueryTreeNode root) {
		
		// this method attempts to prevent endless loops
		
		String rootName = root.table.getName();
		
		// determine parent tables
		QueryTreeNode qtn = root;
		for (int n = 0; n < 2; n++) {
			qtn = qtn.getParent();
			if (qtn == null) {
				return "";
			}
			String parentName = qtn.table.getName(); 
			if (!parentName.equals(rootName)) {
				
				// found an existing parent table
				return parentName;
				
			}
		}
		
		// no parent tables exist
		return "";
		
	}
	
	/**
	 * Gathers related tables from four sources in order: the table's incoming relations, the
	 * cached ones found by detail, its outgoing relations, and the cached ones found by master.
	 * Incoming relations lead to the master table at depth - 1 and outgoing ones to the foreign
	 * table at depth + 1. Relations leading to the name from findOtherTableName are skipped, and
	 * each remaining candidate goes through resolveChildNode and is dropped when that returns
	 * null.
	 */
	private List loadForeignKeyChildren() {
		
		List incoming = table.getIncoming();
		List outgoing = table.getOutgoing();
		
		int incomingSize = incoming == null ? 0 : incoming.size();
		int outgoingSize = outgoing == null ? 0 : outgoing.size();
		
		try {
		
			DbSchemaCache cache = DbSchemaCache.getInstance();
			
			String schema = null;
			
			if (table.hasSchema()) {
				schema = table.getSchemaName();
			}
			
			List storedIncoming = cache.findByDetail(connectionId, schema, 
					table.getName(), incoming);
			
			List storedOutgoing = cache.findByMaster(connectionId, schema, 
					table.getName(), outgoing);
			
			// With no relation of any kind the connection registry is never consulted.
			if (incomingSize == 0 && outgoingSize == 0 && 
					storedIncoming.isEmpty() && storedOutgoing.isEmpty()) {
				
				return Collections.EMPTY_LIST;
				
			}
			
			String avoid = findOtherTableName(this);
			
			List children = new ArrayList(incomingSize + outgoingSize +
									storedIncoming.size() + storedOutgoing.size());
			DatabaseConnection idc;
			ConnectionRegistry registry = ConnectionRegistry.getLoadedInstance();
			
			idc = registry.getConnectionById(connectionId);
			
			if (idc == null) {
				
				StringBuffer msg = new StringBuffer("Missing connection definition [");
				msg.append(connectionId).append("]");
				showError(msg.toString());
				return Collections.EMPTY_LIST;
				
			}
			
			// iterate over related incoming
			if (incomingSize > 0) {
				for (Iterator i = incoming.iterator(); i.hasNext(); ) {
					TableRelation ce = (TableRelation) i.next();
					
					// skip relationships that point back to the 
					// parent in hierarchy
					if (avoid.equals(ce.getMasterTable())) continue;
					
					String qualifiedSql = ce.buildSelectSql(
							query, index, true, table.getDatabaseInfo());
					
					// skip relationships whose query can match no rows
					if (qualifiedSql.endsWith("where 1 = 0")) continue;
					
					// master table in detail relationship
					DbObject tbl = idc.getObject(
							ce.getMasterSchema(), ce.getMasterTable());
					
					if (tbl == null) continue;
					
					QueryTreeNode qtn = new QueryTreeNode(TABLE_KIND, columns, tbl, null, -1, this, connectionId);
					qtn.setSqlText(qualifiedSql);
					qtn.setDepth(depth - 1);
					
					// resolveChildNode may return the single row node in place of the table node;
					// null means the query found no rows.
					QueryTreeNode nqtn = resolveChildNode(qtn);
					
					if (nqtn == null) continue;
					
					children.add(nqtn);
					
				}
			}
			
			// iterate over stored incoming relationships
			if (!storedIncoming.isEmpty()) {
				for (Iterator i = storedIncoming.iterator(); i.hasNext(); ) {
					TableRelation ce = (TableRelation) i.next();
					
					// skip relationships that point back to the 
					// parent in hierarchy
					if (avoid.equals(ce.getMasterTable())) continue;
					
					String qualifiedSql = ce.buildSelectSql(
							query, index, true, table.getDatabaseInfo());
					
					// skip relationships whose query can match no rows
					if (qualifiedSql.endsWith("where 1 = 0")) continue;
					
					// master table in detail relationship
					DbObject tbl = null;
					
					// Cached relations carry their own connection id, and the child node is bound
					// to that connection rather than to this node's.
					int cid = ce.getTableId();
					
					DatabaseConnection cidc = registry.getConnectionById(cid);
					
					// An unknown connection id ends the whole method with an empty list, dropping
					// children already gathered.
					if (cidc == null) {
						
						StringBuffer msg = new StringBuffer("Missing connection definition [");
						msg.append(cid).append("]");
						showError(msg.toString());
						return Collections.EMPTY_LIST;
						
					}
					
					tbl = cidc.getObject(ce.getMasterSchema(), ce.getMasterTable());
					
					if (tbl == null) continue;
					
					QueryTreeNode qtn = new QueryTreeNode(TABLE_KIND, columns, tbl, null, -1, this, cid);
					qtn.setSqlText(qualifiedSql);
					qtn.setDepth(depth - 1);
					
					QueryTreeNode nqtn = resolveChildNode(qtn);
					
					if (nqtn == null) continue;
					
					children.add(nqtn);
					
				} /* end for (Iterator i... */
			} /* end if (!storedIncoming.isEmpty()) */
			
			// iterate over related outgoing 
			if (outgoingSize > 0) {
				for (Iterator i = outgoing.iterator(); i.hasNext(); ) {
					TableRelation ce = (TableRelation) i.next();
				
					// skip relationships that point back to the 
					// parent in hierarchy
					if (avoid.equals(ce.getForeignTable())) continue;
					
					String qualifiedSql = ce.buildSelectSql(
							query, index, false, table.getDatabaseInfo());
					
					// skip relationships whose query can match no rows
					if (qualifiedSql.endsWith("where 1 = 0")) continue;
					
					// foreign table in relationship
					DbObject tbl = idc.getObject(
							ce.getForeignSchema(), ce.getForeignTable());
					
					if (tbl == null) continue;
					
					QueryTreeNode qtn = new QueryTreeNode(TABLE_KIND, columns, tbl, null, -1, this, connectionId);
					
					qtn.setSqlText(qualifiedSql);
					qtn.setDepth(depth + 1);
					
					QueryTreeNode nqtn = resolveChildNode(qtn);
					
					if (nqtn == null) continue;
					
					children.add(nqtn);
				
				} /* end for (Iterator i... */
			} /* end if (outgoingSize) */
			
			if (!storedOutgoing.isEmpty()) {
				for (Iterator i = storedOutgoing.iterator(); i.hasNext(); ) {
					TableRelation ce = (TableRelation) i.next();
				
					// skip relationships that point back to the 
					// parent in hierarchy
					if (avoid.equals(ce.getForeignTable())) continue;
					
					String qualifiedSql = ce.buildSelectSql(
							query, index, false, table.getDatabaseInfo());
					
					// skip relationships whose query can match no rows
					if (qualifiedSql.endsWith("where 1 = 0")) continue;
					
					// foreign table in relationship
					DbObject tbl = null;
					
					int cid = ce.getKeyId();
					
					DatabaseConnection cidc = registry.getConnectionById(cid);
					
					if (cidc == null) {
						
						StringBuffer msg = new StringBuffer("Missing connection definition [");
						msg.append(cid).append("]");
						showError(msg.toString());
						return Collections.EMPTY_LIST;
						
					}
					
					tbl = cidc.getObject(ce.getForeignSchema(), ce.getForeignTable());
					
					if (tbl == null) continue;
					
					QueryTreeNode qtn = new QueryTreeNode(TABLE_KIND, columns, tbl, null, -1, this, cid);
					
					qtn.setSqlText(qualifiedSql);
					qtn.setDepth(depth + 1);
					
					QueryTreeNode nqtn = resolveChildNode(qtn);
					
					if (nqtn == null) continue;
					
					children.add(nqtn);
				
				}
			}
			
			return children;
		
		} catch (Exception e) {
			
			// Any failure, including one raised by resolveChildNode, is shown and yields an empty
			// list.
			showError(e.getLocalizedMessage());
			return Collections.EMPTY_LIST;
			
		}
		
	}
	
	/**
	 * Runs sqlText on a session for this node's connection, replaces query with the new result,
	 * then builds the row nodes. A missing session gives an empty list; exceptions are caught,
	 * shown, and also give an empty list.
	 */
	public List loadColumns() throws Exception {
			
		try {
			
			DatabaseSession session = ConnectionRegistry.getLoadedInstance().getOrCreateSession(
					connectionId, columns);
			
			if (session == null) return Collections.EMPTY_LIST;
			
			QueryExecutor executor = new QueryExecutor();
			query = new DbContext(sqlText);
			query.setTableName(table.getName());
			query.setTable(table);
			 
			// run query
			executor.runStatement(new NullProgressMonitor(), 
					session, query, false, false);
			
			return createColumnNodes();
			
		} catch (Exception e) {
			
			showError(e.getLocalizedMessage());
			return Collections.EMPTY_LIST;
			
		}
		
	}
	
	public List loadChildren() {
		
		try {
			
			return loadColumns();
			
		} catch (Exception e) {
			
			showError(e.getLocalizedMessage());
			return Collections.EMPTY_LIST;
			
		}
		
	}
	
	/**
	 * Marks the node loaded so getChildren will not rerun its query. Example: 0 rows gives null; 1
	 * row gives that row node reparented to qtn's parent, so the one-row table level is skipped; 3
	 * rows gives qtn labelled with " [3]".
	 */
	public QueryTreeNode resolveChildNode(QueryTreeNode qtn) throws Exception {
		
		qtn.children = qtn.loadColumns();
					
		qtn.setChildrenLoaded(true);
		
		if (qtn.children == null || qtn.children.isEmpty()) return null;
		
		if (qtn.children.size() == 1) {
			QueryTreeNode nqtn = (QueryTreeNode) qtn.children.get(0);
			nqtn.setParent(qtn.getParent());
			return nqtn;
		}
		
		qtn.setLabel(withIndex(qtn.getLabel(), qtn.children.size()));
		
		return qtn;
		
	}
	
	/**
	 * Before loading it answers true without running any query, so the tree can offer expansion;
	 * after loading only a non-empty child list counts.
	 */
	public boolean hasChildren() {
		
		if (childrenLoaded) {
			return children == null ? false : children.isEmpty() ? false : true;
		}
		
		return true;
		
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Needs an active workbench window, whose shell parents the error dialog.
	 */
	private static void showError(String msg) {
		ErrorReporter.showError(PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getShell(), msg);
	}
	
	public DbContext getQuery() {
		return query;
	}
	
	public int getOrdinal() {
		return index;
	}
	
	private void appendIndent(StringBuffer buffer, int indent) {
		for (int i = 0; i < indent; i++) {
			buffer.append("  ");
		}
	}
	
	/**
	 * Writes this subtree with two spaces per indent level, returning at once when the monitor is
	 * canceled or for a root node. Table nodes write a NAME_LIST element around their rows; row
	 * nodes write a NAME element with the row data and, unless their table is already in
	 * visitedTables, their related tables. Calling getChildren here can run queries.
	 */
	public void writeXml(PrintWriter writer, 
			IProgressMonitor monitor, List visitedTables, int indent) {
		
		if (monitor.isCanceled() || kind == ROOT_KIND) return;
		
		monitor.setTaskName(new StringBuffer("Saving ").append(
				table.getQualifiedName()).append("...").toString());
		
		StringBuffer sbuf = new StringBuffer();
		appendIndent(sbuf, indent);
		
		if (kind == TABLE_KIND) {
			
			writer.print(sbuf);
			writer.println(new StringBuffer("<").append(
					table.getName()).append("_LIST>").toString());
			QueryTreeNode[] children = getChildren();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					children[i].writeXml(writer, monitor, visitedTables, indent + 1);
				}
			}
			writer.print(sbuf);
			writer.println(new StringBuffer("</").append(
					table.getName()).append("_LIST>").toString());
			
			// Every node written reports one unit of work.
			monitor.worked(1);
			
			return;
			
		}
		
		// visitedTables acts as the path from the top: a row's table is pushed on entry and popped
		// on exit. On a path such as CUSTOMERS row, ORDERS row, CUSTOMERS row, the second
		// CUSTOMERS element gets its row data but no children, which ends the recursion.
		boolean visited = visitedTables.contains(table);
		
		if (!visited) {
			visitedTables.add(table);
		}
		
		writer.print(sbuf);
		writer.println(new StringBuffer("<").append(
				table.getName()).append(">").toString());
		
		if (query != null) {
			query.writeRowXml(writer, index, indent + 1);
		}
		
		if (!visited) {
			QueryTreeNode[] children = getChildren();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					children[i].writeXml(writer, monitor, visitedTables, indent + 1);
				}
			}
		}
		
		writer.print(sbuf);
		writer.println(new StringBuffer("</").append(
				table.getName()).append(">").toString());
		
		monitor.worked(1);
		
		// The last entry is this node's own, since every deeper call popped whatever it pushed
		// before returning.
		if (!visited && !visitedTables.isEmpty()) {
			visitedTables.remove(visitedTables.size() - 1);
		}
		
	}
	
}
