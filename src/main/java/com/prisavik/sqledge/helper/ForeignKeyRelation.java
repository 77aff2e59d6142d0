/*
 * Models a diagram connection between two table nodes that stands for one foreign key. It holds
 * the key as a TableRelation, a line style edited through the properties view, and flags for
 * whether the user defined the key and whether its ids come from the model. Construction stamps
 * the key's verified flag; when the key is unresolved, it copies schemas or database ids from the
 * tables, then attaches the connection to both nodes. toXml writes a relation element with pk, fk
 * and styles children. fromXml and parseXml read that form back into a new key but leave the
 * tables unset, so callers attach them afterwards.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.RoutingStyle;
import org.eclipse.swt.SWT;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ForeignKeyRelation extends AbstractElementModel
{
	public static final String LINE_STYLE = "LineStyle";

	public static final Integer STYLE_SOLID = new Integer(SWT.LINE_SOLID);
	public static final Integer STYLE_DASHED = new Integer(SWT.LINE_DASH);
	/**
	 * Two combo entries, where index 0 means solid and index 1 means dashed; getPropertyValue and
	 * setPropertyValue use the same mapping.
	 */
	private static final IPropertyDescriptor[] propertyDescriptors = 
		new IPropertyDescriptor[] {
			new ComboBoxPropertyDescriptor(LINE_STYLE, LINE_STYLE, new String[] { "Solid", "Dashed" })
		};

	private static final String SOLID_LABEL = "Solid";
	private static final String DASHED_LABEL = "Dashed";
	
	/**
	 * Guards link and unlink so that this relation is added to, or removed from, the tables'
	 * connection lists at most once.
	 */
	private boolean linked = false;
	private int lineStyle = SWT.LINE_SOLID;
	private FieldNode sourceTable;
	private FieldNode targetTable;
	private TableRelation key;
	private boolean ownedByFrom;
	private boolean userDefined;
	
	private static final long serialVersionUID = 2L;
	
	public ForeignKeyRelation(FieldNode sourceTable, FieldNode targetTable, TableRelation key, boolean ownedByFrom, boolean userDefined)
	{
		this.key = key;
		this.ownedByFrom = ownedByFrom;
		this.userDefined = userDefined;
		// The key's verified flag mirrors userDefined, and isUserDefined later reads it back from
		// there.
		if (this.key != null)
		{
			this.key.setVerified(userDefined);
		}

		// Only an unresolved key gets filled in: a user-defined key takes its schemas from the
		// tables, and any other key takes the tables' database ids. Null tables or a null key, as
		// fromXml passes, skip this step and the linking below.
		if (sourceTable != null && key != null && !key.isResolved())
		{
			if (userDefined)
			{
				key.setMasterSchema(sourceTable.getSchema());
			}
			else
			{
				key.setTableId(sourceTable.getDatabaseId());
			}
		}

		if (targetTable != null && key != null && !key.isResolved())
		{
			if (userDefined)
			{
				key.setForeignSchema(targetTable.getSchema());
			}
			else
			{
				key.setKeyId(targetTable.getDatabaseId());
			}
		}

		replaceTables(sourceTable, targetTable);
	}
	
	public boolean isUserDefined()
	{
		if (key != null)
		{
			// The key's verified flag is taken as the source of truth, so setting that flag
			// elsewhere changes this result and overwrites the field.
			userDefined = key.isVerified();
		}
		return userDefined;
	}

	/**
	 * A user-defined relation is deleted from the relationship store, one read from a diagram file
	 * from the diagram; a live database foreign key cannot be deleted.
	 */
	public boolean isDeletable()
	{
		return isUserDefined() || idsFromModel;
	}

	public void setUserDefined(boolean userDefined)
	{
		this.userDefined = userDefined;
		if (key != null)
		{
			key.setVerified(userDefined);
		}
	}
	
	public boolean isOwnedByFrom()
	{
		return ownedByFrom;
	}
	
	public TableRelation getKey()
	{
		return key;
	}
	
	public void setKey(TableRelation key)
	{
		this.key = key;
		if (this.key != null)
		{
			this.key.setVerified(userDefined);
		}
		// Calls replaceTables with the current tables, which unlinks and relinks them; if either
		// table is null it does nothing.
		replaceTables(sourceTable, targetTable);
	}

	/**
	 * Remove this relation from both tables
	 */
	public void unlink()
	{
		if (linked)
		{
			sourceTable.removeConnection(this);
			targetTable.removeConnection(this);
			linked = false;
		}
	}

	public int getLineStyle()
	{
		return lineStyle;
	}

	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object propertyId)
	{
		if (propertyId.equals(LINE_STYLE))
		{
			// Maps the line style to the combo index: dashed gives 1, and any other style gives 0.
			return (getLineStyle() == SWT.LINE_DASH) ? new Integer(1) : new Integer(0);
		}

		return super.getPropertyValue(propertyId);
	}

	public FieldNode getSourceTable()
	{
		return sourceTable;
	}

	public FieldNode getTargetTable()
	{
		return targetTable;
	}

	public void link()
	{
		if (!linked)
		{
			sourceTable.addConnection(this);
			targetTable.addConnection(this);
			linked = true;
		}
	}

	public void replaceTables(FieldNode sourceTable, FieldNode targetTable)
	{
		// A missing table, or the same node on both ends, leaves the current tables and links
		// untouched.
		if (sourceTable == null || targetTable == null || sourceTable == targetTable)
		{
			return;
		}

		// Unlinking has to happen before the fields change; otherwise the old tables would keep
		// this connection in their lists.
		unlink();
		this.sourceTable = sourceTable;
		this.targetTable = targetTable;
		link();
	}

	public void setLineStyle(int styleID)
	{
		if (styleID == SWT.LINE_DASH || styleID == SWT.LINE_SOLID)
		{
			this.lineStyle = styleID;
			// The old value is passed as null, so listeners receive only the new style.
			firePropertyChange(LINE_STYLE, null, new Integer(lineStyle));
		}
		else
		{
			// Any other style value is rejected; setPropertyValue can only pass dashed or solid.
			throw new IllegalArgumentException();
		}
	}

	public void setPropertyValue(Object id, Object object)
	{
		if (id.equals(LINE_STYLE))
		{
			// Any value other than Integer 1, including null, selects the solid style.
			setLineStyle(new Integer(1).equals(object) ? SWT.LINE_DASH : SWT.LINE_SOLID);
		}
		else
		{
			super.setPropertyValue(id, object);
		}
	}

	public boolean matchesKey(TableRelation other, boolean configMatch)
	{
		// Matches in either direction, so both the key and its reverse are found.
		return other.isSameAs(key, false, configMatch) || other.isReverseOf(key, false, configMatch);
	}

	private RoutingStyle routingStyle = null;

	public RoutingStyle getRoutingStyle(EClass clazz)
	{
		// Created once on the first call and returned on every later call, whatever class is
		// passed in.
		if (routingStyle == null)
		{
			routingStyle = NotationFactory.eINSTANCE.createRoutingStyle();
		}
		
		return routingStyle;
	}

	public XmlElement2 toXml(int dbId)
	{
		XmlElement2 r = new XmlElement2("relation", null);
		r.setAttribute("userDefined", userDefined ? 1 : 0);

		String srcCat = key.getCatalog();
		if (srcCat == null)
		{
			srcCat = "";
		}
		XmlElement2 n1 = new XmlElement2("pk", null);
		n1.setAttribute("name", srcCat);
		// Relations that are user-defined or take their ids from the model store the key's own
		// ids; all others store the dbId passed in by the caller. The fk element below follows the
		// same rule.
		n1.setAttribute("databaseId", (userDefined || idsFromModel) ? key.getTableId() : dbId);
		String schema = key.getMasterSchema();
		// When the key has no schema, the node table's schema name is written instead.
		if (schema == null && sourceTable != null && sourceTable.table != null)
		{
			schema = sourceTable.table.getSchemaName();
		}
		n1.setAttribute("schema", schema);
		n1.setAttribute("tableName", key.getMasterTable());
		n1.setAttribute("columns", key.getMasterColumnsText());
		r.addChild(n1);

		// The fk name attribute carries the key's alias, and parseXml puts it back with setAlias.
		String targetCat = key.getAlias();
		if (targetCat == null)
		{
			targetCat = "";
		}
		XmlElement2 n2 = new XmlElement2("fk", null);
		n2.setAttribute("name", targetCat);
		n2.setAttribute("databaseId", (userDefined || idsFromModel) ? key.getKeyId() : dbId);
		schema = key.getForeignSchema();
		if (schema == null && targetTable != null && targetTable.table != null)
		{
			schema = targetTable.table.getSchemaName();
		}
		n2.setAttribute("schema", schema);
		n2.setAttribute("tableName", key.getForeignTable());
		n2.setAttribute("columns", key.getForeignColumnsText());
		r.addChild(n2);
		
		XmlElement2 s = toStylesElement();
		r.addChild(s);
		
		return r;
	}

	static public ForeignKeyRelation fromXml(XmlElement2 n, ProblemCollector issues, boolean ownedByFrom)
	{
		if (!"relation".equals(n.getTagName()))
		{
			issues.addErrorArgs("invalid XML element " + n.getTagName() + ".", n);
			return null;
		}

		// A relation element with no children yields null without recording any issue.
		if (n.getChildren() == null)
		{
			return null;
		}

		boolean userSet = (n.getIntAttribute("userDefined", 0) == 1);

		// Built with null tables and a null key, so the constructor skips key setup and linking;
		// parseXml then creates the key.
		ForeignKeyRelation rel = new ForeignKeyRelation(null, null, null, ownedByFrom, userSet);
		return rel.parseXml(n, issues);
	}
	
	public ForeignKeyRelation parseXml(XmlElement2 n, ProblemCollector issues)
	{
		String pkCat = "";
		String fkCat = "";
		int pkVersion = -1;
		int fkVersion = -1;
		String pkSchema = null;
		String fkSchema = null;
		String pkTab = "";
		String fkTab = "";
		String pkCols = "";
		String fkCols = "";

		Iterator it = n.getChildren().iterator();
		while (it.hasNext())
		{
			XmlElement2 chld = (XmlElement2) it.next();
			String tn = chld.getTagName();
			if ("pk".equals(tn))
			{
				pkCat = chld.getStringAttribute("name", "");
				pkVersion = chld.getIntAttribute("databaseId", -1);
				// A missing databaseId, read as -1, aborts the whole parse; an empty column list
				// does the same below.
				if (pkVersion == -1)
				{
					issues.addErrorArgs("invalid databaseId in the XML element.", chld);
					return null;
				}

				pkSchema = chld.getStringAttribute("schema", null);
				
				pkTab = chld.getStringAttribute("tableName", "");
				pkCols = chld.getStringAttribute("columns", null);
				if (SqlUtil.isEmpty(pkCols))
				{
					issues.addErrorArgs("no primary key column is defined.", chld);
					return null;
				}
			}

			if ("fk".equals(tn))
			{
				fkCat = chld.getStringAttribute("name", "");
				fkVersion = chld.getIntAttribute("databaseId", -1);
				if (fkVersion == -1)
				{
					issues.addErrorArgs("invalid databaseId in the XML element.", chld);
					return null;
				}

				fkSchema = chld.getStringAttribute("schema", null);

				fkTab = chld.getStringAttribute("tableName", "");
				fkCols = chld.getStringAttribute("columns", null);
				if (SqlUtil.isEmpty(fkCols))
				{
					issues.addErrorArgs("no foreign key column is defined.", chld);
					return null;
				}
			}

			if ("layoutConstraint".equals(tn))
			{
				loadLayoutConstraint(chld);
			}

			if ("styles".equals(tn))
			{
				loadStyles(chld);
			}
		}
		
		// Both column lists must have the same count; for example, two primary key columns need
		// two foreign key columns.
		List pk = TableRelation.splitNames(pkCols);
		List fk = TableRelation.splitNames(fkCols);
		if (pk.size() != fk.size())
		{
			issues.addErrorArgs("primary key and foreign key columns do not match.", n);
			return null;
		}
		
		key = new TableRelation(pkVersion, fkVersion, pkTab, fkTab, pk, fk);
		key.setCatalog(pkCat);
		key.setMasterSchema(pkSchema);
		key.setAlias(fkCat);
		key.setForeignSchema(fkSchema);
		// The new key takes its verified flag from the userDefined attribute that fromXml read.
		key.setVerified(userDefined);

		return this;
	}
	
	public boolean matchesRelation(ForeignKeyRelation rel)
	{
		// Stricter than matchesKey: only a key in the same direction matches, and both comparison
		// flags are set.
		return rel.getKey().isSameAs(key, true, true);
	}
	
	public void setTables(FieldNode src, FieldNode target)
	{
		// Assigns the tables without touching the connection lists or the linked flag, unlike
		// replaceTables.
		sourceTable = src;
		targetTable = target;
	}

	private boolean idsFromModel = false;
	
	public void setIdsFromModel(boolean idsFromModel)
	{
		this.idsFromModel = idsFromModel;
		if (key != null)
		{
			// Keeps the key's resolved flag in step with this value; toXml and isDeletable also
			// read idsFromModel directly.
			key.setResolved(idsFromModel);
		}
	}

	public boolean isIdsFromModel()
	{
		return idsFromModel;
	}
	
}
