package com.prisavik.sqledge.helper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A tree node holding a table query or one of its result entries.
 */
public class SchemaNode implements IAdaptable {
	/**
	 * Node kinds: a placeholder with no table, a table query level, or one result row of that
	 * query.
	 */
	public static final int TYPE_EMPTY = 0;// The node type for the empty
	// setup
	public static final int TYPE_TABLE = 1;
	public static final int TYPE_ENTRY = 2;

	private String label;// The label (or name) of the entry
	private int kind;// The type of the entry

	private SchemaNode parent;
	private List children;// The child nodes
	private boolean childrenLoaded;// true if the child nodes has been computed

	private TableInfo table;
	private QueryResult query;
	private int index;// The row index within the query result

	private String sqlText;
	private int depth = 0;

	private List sources;// the list of connections definitions
	private int connectionId;// The id of the connection

	/**
	 * The constructor.
	 * 
	 * @param connectionId
	 *            - The id of the connection definition.
	 */
	public SchemaNode(int type, List sources, TableInfo table,
			QueryResult query, int index, SchemaNode parent, int connectionId) {
		super();
		this.kind = type;
		this.sources = sources;
		this.table = table;
		this.query = query;
		this.index = index;// Not used for root tables

		this.childrenLoaded = false;
		this.children = null;
		this.parent = parent;
		this.connectionId = connectionId;

		// Table nodes given a query build their rows at once. Those created with a null query wait
		// until getChildren or expandNode runs sqlText. A table node needs a non-null table here.
		if (this.kind == TYPE_TABLE) {
			setLabel(this.table.getName());
			if (this.query != null) {
				this.childrenLoaded = true;
				this.children = buildChildren();
			}
		}
	}

	/**
	 * Set the label of the node entry
	 * 
	 * @param label
	 *            - the label of the node entry to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param sqlText
	 *            the sqlText to set
	 */
	private void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	/**
	 * @param childrenLoaded
	 *            the childrenLoaded to set
	 */
	private void setChildrenLoaded(boolean childrenLoaded) {
		this.childrenLoaded = childrenLoaded;
	}

	/**
	 * Set the display depth of the entry in the tree
	 * 
	 * @param depth
	 *            - the number of depth level
	 */
	private void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * @return the connectionId
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * @return the children
	 */
	public List buildChildren() {
		// Needs a non-null query. Each row index becomes a TYPE_ENTRY child sharing this table and
		// query. With no rows it returns the shared immutable empty list, which callers must not
		// add to.
		List items = this.query.getRows();
		if (items != null && !items.isEmpty()) {
			int size = items.size();

			List d = new ArrayList(size);
			SchemaNode node;
			for (int i = 0; i < size; i++) {
				node = new SchemaNode(TYPE_ENTRY, this.sources, this.table,
						this.query, i, this, this.connectionId);
				node.setLabel(this.table.getRowLabel(this.query, i));
				node.setDepth(this.depth);
				d.add(node);
			}
			return d;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * For example "ORDERS" with 3 gives "ORDERS [3]".
	 */
	private static String labelWithIndex(String label, int size) {
		StringBuffer sb = new StringBuffer(label.length() + 10);
		sb.append(label).append(" [").append(size).append("]");
		return sb.toString();
	}

	/**
	 * The query runs on the first entry of sources, which must not be empty, while cdef supplies
	 * only the id. A null cdef or any failure yields the placeholder TYPE_EMPTY node.
	 */
	public static SchemaNode createQueryNode(ConnectionInfo cdef, List sources,
			TableInfo table, String sql) {
		SchemaNode node;
		try {
			if (cdef != null) {
				StatementRunner executor = new StatementRunner();
				QueryResult qr = new QueryResult(sql);
				qr.setTableName(table.getName());
				qr.setTable(table);
				executor.execute(new NullProgressMonitor(),
						(DatabaseConnection) sources.get(0), qr, false, false);

				node = new SchemaNode(TYPE_TABLE, sources, table, qr, -1, null,
						cdef.getId());
				int size = (node.children == null ? 0 : node.children.size());
				node.setLabel(labelWithIndex(node.getLabel(), size));
				return node;
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		node = new SchemaNode(TYPE_EMPTY, null, null, null, -1, null, -1);
		node
				.setLabel("Please select a table from the Database Explorer, and create a query from the options menu.");
		return node;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Get a label of the item, that is used for search criteria.
	 * 
	 * @return The searchable label of the entry.
	 */
	public String getSearchLabel() {
		// Labels are lowercased for case-insensitive search, except the placeholder text. Other
		// kinds need a non-null label.
		if (this.kind == TYPE_EMPTY)
			return this.label;
		return this.label.toLowerCase();
	}

	public int getKind() {
		return this.kind;
	}

	public void setParent(SchemaNode parent) {
		this.parent = parent;
	}

	/**
	 * Return the parent node.
	 */
	public SchemaNode getParent() {
		return this.parent;
	}

	/**
	 * Return the node label.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getLabel();
	}

	/**
	 * Get the associated list of children, including the potential foreign keys
	 * (referenced and referencing tables), based on the defined query.
	 */
	public SchemaNode[] getChildren() {
		// Children load once; a null result leaves the node unloaded so the next call tries again.
		if (!this.childrenLoaded) {
			switch (this.kind) {
			case TYPE_EMPTY:
				this.children = Collections.EMPTY_LIST;
				break;

			case TYPE_TABLE:
				children = loadChildrenSafely();
				break;

			case TYPE_ENTRY:
				children = loadChildNodes();
				break;
			}
			this.childrenLoaded = (children != null);
		}

		if (children != null && !children.isEmpty()) {
			SchemaNode[] childNodes = new SchemaNode[children.size()];
			children.toArray(childNodes);
			return childNodes;
		}

		// Never returns null, which spares tree providers a null check.
		return new SchemaNode[0];
	}

	/**
	 * Get the table name of the given node. If this is the same as the one of
	 * its ancestors, then we find an ancestor (up to two levels) for which it
	 * is different. This prevents loops from relations that are perfect
	 * matches.
	 */
	private String findOtherSchemaName(SchemaNode c) {
		// Looks at most two ancestors up, e.g. ORDERS under ORDERS under CUSTOMER gives
		// "CUSTOMER". Each ancestor visited must carry a table.
		String root = c.table.getName();
		int depth = 2;
		int index = 0;
		String label;

		SchemaNode next = c;
		while (index < depth) {
			next = next.getParent();
			if (next == null)
				break;

			label = next.table.getName();
			if (!label.equals(root))
				return label;
			index++;
		}

		return "";
	}

	/**
	 * Get the list of the child nodes based on foreign keys, for which the
	 * reference entry matches the given node. The root query is implied from
	 * the node.
	 * 
	 * @return the list of child nodes, that can be an empty list.
	 */
	private List loadChildNodes() {
		// Children come in four groups in this order: exported keys, detail relations, imported
		// keys, master relations. The first two sit one depth level up and the last two one level
		// down.
		List references = this.table.getExportedKeys();// Referenced by -TARGET IS PK
		List referencedBy = this.table.getImportedKeys();// Referencing -SOURCE IS FK

		int npkeys = (references == null ? 0 : references.size());
		int nfkeys = (referencedBy == null ? 0 : referencedBy.size());

		try {
			ConnectionDefinitionIndexer indexer = ConnectionDefinitionIndexer
					.getInstance();

			// Detail relationships
			String masterCatalog = null;
			if (table.hasCatalog()) {
				masterCatalog = this.table.getCatalog();
			}
			List relationReferences = indexer.findDetailRelations(this.connectionId,
					masterCatalog, this.table.getName(), references);

			// Master relationships
			List relationReferencedBy = indexer.findMasterRelations(
					this.connectionId, masterCatalog, this.table.getName(), referencedBy);

			// The indexer lists are used without null checks, so findDetailRelations and
			// findMasterRelations must return lists, possibly empty.
			if ((npkeys == 0 && nfkeys == 0)
					&& (relationReferences.isEmpty() && relationReferencedBy
							.isEmpty()))
				return Collections.EMPTY_LIST;// No PK and return empty list

			// Table name used for recursion termination criteria:
			String otherSchemaName = findOtherSchemaName(this);

			List d = new ArrayList(npkeys + nfkeys
					+ relationReferences.size() + relationReferencedBy.size());

			SchemaNode node;
			ForeignKey fk;
			String sql;
			ConnectionRegistry registry = ConnectionRegistry.getInstance();
			ConnectionInfo cdef = registry
					.findConnectionById(this.connectionId);
			if (cdef == null) {
				showError("Missing connection definition ["
						+ this.connectionId + "]");

				return Collections.EMPTY_LIST;
			}

			// First add the foreign keys
			int connectionId;
			Iterator iter;
			TableInfo tableInfo;
			ConnectionInfo relationCdef;
			// Relationships reference table
			if (npkeys > 0) {
				iter = references.iterator();
				while (iter.hasNext()) {
					fk = (ForeignKey) iter.next();
					if (otherSchemaName.equals(fk.getSourceTable())) {
						continue;// We already processed this relation
						// (perfect match)
					}
					sql = fk.buildSelectSql(this.query, this.index, true,
							this.table.getDatabaseType());
					// This suffix marks a query whose key values could not be taken from the row,
					// so it is skipped rather than run.
					if (sql.endsWith("where 1 = 0"))// Parameters in PK
						continue;

					tableInfo = cdef.findTable(fk.getSourceSchema(), fk
							.getSourceTable());
					if (tableInfo == null)
						continue;

					node = new SchemaNode(TYPE_TABLE, this.sources, tableInfo, null,
							-1, this, this.connectionId);
					node.setSqlText(sql);
					node.setDepth(this.depth - 1);
					// expandNode runs the query at once, so building this list costs one database
					// execution per related table.
					node = expandNode(node);
					if (node == null)
						continue;// No execution or the query result truly has 0 rows
					d.add(node);
				}
			}

			// Detail relationships
			if (!relationReferences.isEmpty()) {
				iter = relationReferences.iterator();
				while (iter.hasNext()) {
					fk = (ForeignKey) iter.next();
					if (otherSchemaName.equals(fk.getSourceTable())) {
						continue;// We already processed this relation
						// (perfect match)
					}
					sql = fk.buildSelectSql(this.query, this.index, true,
							this.table.getDatabaseType());
					if (sql.endsWith("where 1 = 0"))// Parameters in PK
						continue;

					// For detail relations the connection id is carried in the update rule. The
					// child node uses that connection, not this node's.
					connectionId = fk.getUpdateRule();// Update Rule holds the
					// info on the connection
					// id of the detail
					relationCdef = registry.findConnectionById(connectionId);
					// A missing connection ends the whole load with an empty list, discarding
					// children already gathered.
					if (relationCdef == null) {
						showError("Missing connection definition ["
								+ connectionId + "]");
						return Collections.EMPTY_LIST;
					}

					tableInfo = relationCdef.findTable(fk.getSourceSchema(), fk
							.getSourceTable());
					if (tableInfo == null)
						continue;

					node = new SchemaNode(TYPE_TABLE, this.sources, tableInfo, null,
							-1, this, connectionId);
					node.setSqlText(sql);
					node.setDepth(this.depth - 1);
					node = expandNode(node);
					if (node == null)
						continue;// No execution or the query result truly has 0 rows
					d.add(node);
				}
			}

			// Then add the references foreign keys (child relationship)
			if (nfkeys > 0) {
				iter = referencedBy.iterator();
				while (iter.hasNext()) {
					fk = (ForeignKey) iter.next();
					if (otherSchemaName.equals(fk.getTargetTable())) {
						continue;// We already processed this relation
						// (perfect match)
					}
					sql = fk.buildSelectSql(this.query, this.index, false,
							this.table.getDatabaseType());
					if (sql.endsWith("where 1 = 0"))// Parameters in FK
						continue;

					tableInfo = cdef.findTable(fk.getTargetSchema(), fk
							.getTargetTable());
					if (tableInfo == null)
						continue;

					node = new SchemaNode(TYPE_TABLE, this.sources, tableInfo, null,
							-1, this, this.connectionId);
					node.setSqlText(sql);
					node.setDepth(this.depth + 1);
					node = expandNode(node);
					if (node == null)
						continue;// No execution or the query result truly has 0 rows
					d.add(node);
				}
			}

			// Master relationships
			if (!relationReferencedBy.isEmpty()) {
				iter = relationReferencedBy.iterator();
				while (iter.hasNext()) {
					fk = (ForeignKey) iter.next();
					if (otherSchemaName.equals(fk.getTargetTable())) {
						continue;// We already processed this relation
						// (perfect match)
					}
					sql = fk.buildSelectSql(this.query, this.index, false,
							this.table.getDatabaseType());
					if (sql.endsWith("where 1 = 0"))// Parameters in PK
						continue;

					// For master relations the connection id is carried in the delete rule.
					connectionId = fk.getDeleteRule();// Delete Rule holds the
					// info on the connection
					// id of the master
					relationCdef = registry.findConnectionById(connectionId);
					if (relationCdef == null) {
						showError("Missing connection definition ["
								+ connectionId + "]");
						return Collections.EMPTY_LIST;
					}

					tableInfo = relationCdef.findTable(fk.getTargetSchema(), fk
							.getTargetTable());
					if (tableInfo == null)
						continue;

					node = new SchemaNode(TYPE_TABLE, this.sources, tableInfo, null,
							-1, this, connectionId);
					node.setSqlText(sql);
					node.setDepth(this.depth + 1);
					node = expandNode(node);
					if (node == null)
						continue;// No execution or the query result truly has 0 rows
					d.add(node);
				}
			}

			return d;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * Execute this table node query on the database to load its child entries.
	 * Errors are reported to the user and yield an empty list.
	 */
	public List executeQueryChildren() throws Exception {
		// Needs sqlText to be set and replaces this.query with a fresh result. Every exception is
		// caught here, so despite the throws clause callers only ever see a list.
		try {
			ConnectionRegistry registry = ConnectionRegistry.getInstance();
			DatabaseConnection connection = registry.acquireFromPool(this.connectionId,
					this.sources);
			if (connection == null)
				return Collections.EMPTY_LIST;

			StatementRunner executor = new StatementRunner();
			query = new QueryResult(this.sqlText);
			query.setTableName(this.table.getName());
			query.setTable(this.table);
			executor.execute(new NullProgressMonitor(), connection, query, false,
					false);

			return buildChildren();

		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Execute the table node query to load the entry child nodes. Any error
	 * raised by the execution is reported and yields an empty list.
	 */
	public List loadChildrenSafely() {
		try {
			return executeQueryChildren();
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Compute the child nodes and update the entry to collapse the grand child
	 * (single children).
	 * 
	 * @param node
	 *            - The node to be expanded. The node is assumed to hold already
	 *            the table instance.
	 * @return The expanded node, <i>null</i> if no entry is returned by the
	 *         query, the single child when only one entry is returned, or the
	 *         given parameter when multiple entries returned.
	 * @throws Exception
	 *             - If any error occurs during the query execution.
	 */
	public SchemaNode expandNode(SchemaNode node) throws Exception {
		// Zero rows give null so the caller drops the relation. A single row replaces the table
		// level with its only entry. Several rows keep the table node and add the count to its
		// label.
		SchemaNode expanded = null;

		node.children = node.executeQueryChildren();
		node.setChildrenLoaded(true);

		if (node.children != null && !node.children.isEmpty()) {
			if (node.children.size() == 1) {
				expanded = (SchemaNode) node.children.get(0);
				// Reparenting removes the collapsed table node from the ancestor chain that
				// findOtherSchemaName walks.
				expanded.setParent(node.getParent());
			} else {
				String label = node.getLabel();
				label = labelWithIndex(label, node.children.size());
				node.setLabel(label);
				expanded = node;
			}
		}

		return expanded;
	}

	/**
	 * Check whether or not the entry has child nodes.
	 * 
	 * @return <i>true</i> if this node has one or more sub nodes, <i>false</i>
	 *         otherwise.
	 */
	public boolean hasChildren() {
		if (this.childrenLoaded) {
			return (this.children == null ? false : !this.children.isEmpty());
		}

		// Reporting children before loading lets the tree show an expander without running the
		// query.
		return true;// Assume at least one entry until the children are loaded
	}

	/**
	 * Get the adapter instance.
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		return null;
	}

	private static void showError(String error) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		ErrorDialogs.showError(window.getShell(), error);
	}

	/**
	 * @return the query
	 */
	public QueryResult getQuery() {
		return this.query;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Append two spaces per indent level to the buffer sb.
	 */
	private void appendIndent(StringBuffer sb, int ntabs) {
		int j = 0;
		while (j < ntabs) {
			sb.append("  ");
			j++;
		}
	}

	/**
	 * Export the table definition from the node, to the xml file.
	 * 
	 * @param writer
	 *            - The file writer.
	 * @param pm
	 *            - The progress monitor for the progress operation.
	 * @param registry
	 *            - The list of tables that have been written to the file. This
	 *            list is used to avoid recursive definition.
	 * @param ntabs
	 *            - The indent level.
	 */
	public void writeXml(PrintWriter writer, IProgressMonitor pm, List registry,
			int ntabs) {
		// registry works as a stack of tables on the current path. An entry whose table is already
		// on it writes its own row but not its children, which stops relation cycles.
		SchemaNode node;
		if (this.kind == SchemaNode.TYPE_EMPTY || pm.isCanceled())
			return;

		pm.setTaskName("Saving " + this.table.getDisplayName() + "...");

		// Indent
		StringBuffer ss = new StringBuffer();
		appendIndent(ss, ntabs);

		if (this.kind == SchemaNode.TYPE_TABLE) {
			writer.print(ss);
			writer.println("<" + this.table.getName() + "_LIST>");

			// getChildren may run queries for nodes not yet loaded, so exporting can hit the
			// database.
			SchemaNode[] nodes = getChildren();
			if (nodes != null && nodes.length > 0) {
				for (int i = 0; i < nodes.length; i++) {
					node = nodes[i];
					node.writeXml(writer, pm, registry, ntabs + 1);
				}
			}

			writer.print(ss);
			writer.println("</" + this.table.getName() + "_LIST>");
			// One unit of work per node written, table or entry.
			pm.worked(1);
		} else {
			boolean found = registry.contains(this.table);
			if (!found)
				registry.add(this.table);

			writer.print(ss);
			writer.println("<" + this.table.getName() + ">");
			if (this.query != null)
				query.writeXml(writer, this.index, ntabs + 1);
			if (!found) {
				SchemaNode[] nodes = getChildren();
				if (nodes != null && nodes.length > 0) {
					for (int i = 0; i < nodes.length; i++) {
						node = nodes[i];
						node.writeXml(writer, pm, registry, ntabs + 1);
					}
				}
			}
			writer.print(ss);
			writer.println("</" + this.table.getName() + ">");
			pm.worked(1);
			if (!found) {
				// Removing the last element pops this entry's own table, since nested entries have
				// already popped theirs.
				if (!registry.isEmpty())
					registry.remove(registry.size() - 1);
			}
		}

	}

}
