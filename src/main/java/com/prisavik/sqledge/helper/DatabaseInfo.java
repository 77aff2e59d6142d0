/*
 * Holds the id, name and SQL dialect of a database connection and converts them to and from "db"
 * XML elements. buildDatabases writes a "databases" element for each id in a set, using the loaded
 * connection registry or, when no connection has that id, the map of missing databases.
 * loadDatabases reads such an element back and reports a bad id as an error. It fills the given
 * map only with entries whose id is unknown or whose name differs from the current connection,
 * warning for each, so buildDatabases can reuse that map.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DatabaseInfo {
	private int id;
	private String name;
	private SqlDialect productInfo;

	public DatabaseInfo(int id, String name, SqlDialect productInfo) {
		super();
		this.id = id;
		this.name = name;
		this.productInfo = productInfo;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SqlDialect getProductInfo() {
		return productInfo;
	}

	public XmlElement2 toNode() {
		XmlElement2 node = new XmlElement2("db", null);
		node.setAttribute("id", id);
		node.setAttribute("name", name);
		node.setAttribute("productName", productInfo.getProductName());
		node.setAttribute("majorVersion", productInfo.getMajorVersion());
		node.setAttribute("minorVersion", productInfo.getMinorVersion());
		return node;
	}

	/**
	 * The set must hold Integer ids. An id with neither a live connection nor a map entry is left
	 * out, and a null set gives an empty element.
	 */
	public static XmlElement2 buildDatabases(Set databaseIdSet, HashMap missingDatabases) throws Exception {
		XmlElement2 dbsNode = new XmlElement2("databases", null);
		if (databaseIdSet != null) {
			ConnectionRegistry connectionMgr = ConnectionRegistry.getLoadedInstance();
			Iterator iter = databaseIdSet.iterator();
			while (iter.hasNext()) {
				int id = ((Integer) iter.next()).intValue();
				DatabaseConnection c = connectionMgr.getConnectionById(id);
				if (c != null) {
					DatabaseInfo dbInfo = new DatabaseInfo(id, c.getConnectionName(), c.getServerInfo());
					dbsNode.addChild(dbInfo.toNode());
				} else {
					// The map is keyed by Integer id, as loadDatabases fills it.
					DatabaseInfo missingDbInfo = (DatabaseInfo) missingDatabases.get(new Integer(id));
					if (missingDbInfo != null) {
						dbsNode.addChild(missingDbInfo.toNode());
					}
				}
			}
		}

		return dbsNode;
	}

	public static void loadDatabases(XmlElement2 dbsNode, ProblemCollector problems, HashMap databases) throws Exception {
		// The map is cleared first, even when there are no children, so it holds only this load's
		// results.
		databases.clear();

		List dbs = dbsNode.getChildren();
		if (dbs == null || dbs.isEmpty()) {
			return;
		}

		ConnectionRegistry connectionMgr = ConnectionRegistry.getSynchronizedInstance();

		for (Iterator iter = dbs.iterator(); iter.hasNext();) {
			XmlElement2 dbNode = (XmlElement2) iter.next();
			String idString = dbNode.getAttribute("id");
			if (SqlStrings.isEmpty(idString)) {
				problems.addErrorArgs("missing database id.", dbNode);
				continue;
			}
			int id = 0;
			try {
				// For example, "12" gives 12, while "12a" throws and is reported as an error and
				// skipped.
				id = Integer.valueOf(idString).intValue();
			} catch (Exception ex) {
				problems.addErrorArgs(new StringBuffer("invalid database id ").append(idString).append(".").toString(), dbNode);
				continue;
			}
			String name = dbNode.getAttribute("name");
			if (name == null) {
				// A missing name counts as empty, so it matches only a connection whose name is
				// empty.
				name = "";
			}

			// check if databases match
			DatabaseConnection conn = connectionMgr.getConnectionById(id);
			// An entry whose id and name match a current connection needs no saved info and is not
			// stored.
			if (conn != null && conn.getConnectionName().equals(name)) {
				// match found
				continue;
			}

			if (conn == null) {
				problems.addWarningArgs(new StringBuffer("database id ").append(idString).append(" is undefined.").toString(), dbNode);
			} else {
				problems.addWarningArgs(new StringBuffer("database name '").append(name).append("' does not match the current database name '").append(conn.getConnectionName()).append("'.")
						.toString(), dbNode);
			}
			String databaseProduct = dbNode.getStringAttribute("productName", "");
			// -1 stands for a version that is absent from the element.
			int majorVersion = dbNode.getIntAttribute("majorVersion", -1);
			int minorVersion = dbNode.getIntAttribute("minorVersion", -1);
			SqlDialect dialect = new SqlDialect(databaseProduct, majorVersion, minorVersion);
			DatabaseInfo dbInfo = new DatabaseInfo(id, name, dialect);
			databases.put(new Integer(id), dbInfo);
		}
	}

}
