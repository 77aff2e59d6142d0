/*
 * Models one table, view or synonym placed on a diagram: its position and size, the foreign-key
 * relations drawn to and from it, and table metadata that is loaded on demand. The metadata comes
 * from the connection registry through loadTable, or from the diagram XML when fromXml marks the
 * element virtual. Saving runs through toXml. Loading runs fromXml, then applyExportedRelations
 * once the other elements exist, so that the parsed relations can be resolved against them.
 * Geometry changes made through moveTo and setSize fire property-change events for listeners,
 * while setLocation and assignSize replace the values silently.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TableElement extends AbstractModelElement
{
	private static final long	serialVersionUID			= 1;
	/**
	 * Shared by every instance and built once in the static initializer, so all elements expose
	 * the same four geometry properties.
	 */
	private static IPropertyDescriptor[]	propertyDescriptors;

	public static final String	SIZE_PROPERTY					= "TableElement.Size";
	public static final String	LOCATION_PROPERTY				= "TableElement.Location";
	private static final String	HEIGHT_PROPERTY					= "TableElement.Height";
	private static final String	WIDTH_PROPERTY					= "TableElement.Width";
	private static final String X_POS_PROPERTY					= "TableElement.xPos";
	private static final String Y_POS_PROPERTY					= "TableElement.yPos";
	public static final String	SOURCE_CONN_PROPERTY			= "TableElement.SourceConn";
	public static final String	TARGET_CONN_PROPERTY			= "TableElement.TargetConn";
	

	private Point location = new Point(0, 0);
	/**
	 * Starts at -1 by -1 until a size is assigned.
	 */
	private Dimension size = new Dimension(-1, -1);
	private List 	sourceRelations = new ArrayList();
	private List 	targetRelations = new ArrayList();
	
	private int		databaseId;
	private String 	schema;
	private String 	name;
	private int		type;
	/* lazy load */
	public TableInfo	table = null;
	/**
	 * Records that a lookup was tried, so loadTable goes to the connection registry at most once
	 * per element unless setTable is called.
	 */
	private boolean tableLoaded = false;
	
	public TableElement(int databaseId, String schema, String name, int type)
	{
		this.databaseId = databaseId;
		this.schema = schema;
		this.name = name;
		this.type = type;
		// objectTypeId is static and set in the static initializer, so every element receives the
		// same id.
		this.setObjectTypeId(objectTypeId);
	}

	public String getSchema()
	{
		return schema;
	}

	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Loads the table first, because an unset schema is filled in from the loaded table when that
	 * table supports schemas, which changes this element's schema field. Example: schema "HR" and
	 * name "EMP" give "HR.EMP", while a null or empty schema gives just "EMP".
	 */
	public String getQualifiedName() throws Exception
	{
		loadTable();
		if (table != null && table.supportsSchemas() && schema == null)
		{
			schema = table.getSchema();
		}
		if (schema != null && schema.length() >= 1)
		{
			return schema + "." + getName();
		}
		else
		{
			return getName();
		}
	}

	/**
	 * Any failure from the metadata lookup falls back to the bare name, so this never throws.
	 */
	public String getDisplayName()
	{
		try
		{
			return getQualifiedName();
		}
		catch (Exception _ex)
		{
			return getName();
		}
	}

	public int getDatabaseId()
	{
		return databaseId;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Type 1 gives "Table" and 0 gives "View"; every other value, for example 2, gives "Synonym".
	 */
	private String getTypeLabel()
	{
		if (type == 1)
		{
			return "Table";
		}
		return type != 0 ? "Synonym" : "View";
	}

	public TableKey getKey()
	{
		return new TableKey(databaseId, schema, name, type);
	}

	/**
	 * The flag is set before the lookup. As a result, only the first call can throw for a missing
	 * connection or table. Later calls return the still-null table without an exception, and
	 * callers such as getColumns must handle null.
	 */
	public TableInfo loadTable() throws Exception
	{
		if (table != null)
		{
			return table;
		}
		if (!tableLoaded)
		{
			tableLoaded = true;
			// The lookup failed when control reaches here, so table is still null.
			ConnectionInfo cp = ConnectionRegistry.getInstance().findConnectionById(databaseId);
			if (cp == null)
			{
				throw new Exception("Database connection [" + databaseId + "] for " + getTypeLabel().toLowerCase() + " " + name + " is undefined.");
			}
			TableInfo _table = cp.findTableInfo(schema, name, type);
			if (_table == null)
			{
				throw new Exception("Table " + name + " does not exist in database " + cp.getDatabaseName() + ".");
			}
			table = _table;
			return table;
		}
		else
		{
			return table;
		}
	}

	/**
	 * Marks the table as loaded even when table is null, which stops any later registry lookup.
	 */
	public void setTable(TableInfo table)
	{
		this.table = table;
		tableLoaded = true;
	}

	public List getColumns() throws Exception
	{
		TableInfo _table = loadTable();
		if (_table == null)
		{
			return Collections.EMPTY_LIST;
		}
		else
		{
			return _table.getColumnDefinitions();
		}
	}

	/**
	 * Draws this table's foreign keys to matching elements in relationships. It does this for
	 * database keys from the loaded metadata and for master/detail entries from the relationship
	 * registry. Any failure is shown in an error dialog and is not rethrown.
	 */
	public void linkRelations(List relationships)
	{
		if (relationships != null && !relationships.isEmpty())
		{
			try
			{
				TableInfo _table = loadTable();
				if (_table == null)
				{
					return;
				}
				List exportedKeys = _table.getExportedKeys();
				if (exportedKeys != null)
				{
					ForeignKey foreignkey;
					// The loop update runs connectRelation after the body has assigned foreignkey.
					// The database id to match is the key's delete rule for a reversed key, and
					// this element's id otherwise. Outside strict mode the relation is never
					// marked user-defined.
					for (Iterator iter = exportedKeys.iterator(); iter.hasNext(); connectRelation(relationships, foreignkey, 
							foreignkey.isReversed() ? foreignkey.getDeleteRule() : databaseId, foreignkey.getTargetSchema(), foreignkey.getTargetTable(), true, isStrictMode() ? foreignkey.isMapped() : false))
					{	
						foreignkey = (ForeignKey)iter.next();
					}
				}
				List importedKeys = _table.getImportedKeys();
				if (importedKeys != null)
				{
					ForeignKey foreignkey;
					// Mirrors the exported loop, but the update rule serves as the database id for
					// reversed keys, and this table is the target end.
					for (Iterator iter = importedKeys.iterator(); iter.hasNext(); connectRelation(relationships, foreignkey, 
							foreignkey.isReversed() ? foreignkey.getUpdateRule() : databaseId, foreignkey.getSourceSchema(), foreignkey.getSourceTable(), false, isStrictMode() ? foreignkey.isMapped() : false))
					{	
						foreignkey = (ForeignKey)iter.next();
					}
				}
				// Registry relations are always connected as user-defined, whatever the strict
				// mode.
				RelationshipRegistry registry = RelationshipRegistry.getInstance();
				List _detailKeys = registry.getDetailRelations(databaseId, schema, name, importedKeys);
				List _masterKeys = registry.getMasterRelations(databaseId, schema, name, exportedKeys);
				if (_masterKeys != null)
				{
					for (Iterator iter = _masterKeys.iterator(); iter.hasNext(); )
					{
						ForeignKey master = (ForeignKey)iter.next();
						connectRelation(relationships, master, master.getDeleteRule(), master.getTargetSchema(), master.getTargetTable(), true, true);
					}
				}
				if (_detailKeys != null)
				{
					for (Iterator iter = _detailKeys.iterator(); iter.hasNext(); )
					{
						ForeignKey master = (ForeignKey)iter.next();
						connectRelation(relationships, master, master.getUpdateRule(), master.getSourceSchema(), master.getSourceTable(), false, true);
					}
				}
			}
			catch (Exception ex)
			{
				ErrorDialogs.showError(ex.getLocalizedMessage());
			}
			return;
		}
		else
		{
			return;
		}
	}

	/**
	 * Only the first element in all that matches the database, schema and name gets a relation.
	 * The new ForeignKeyRelation is not stored here. exported decides which end is this element.
	 */
	private void connectRelation(List all, ForeignKey key, int databaseId, String schema, String targetTable, boolean exported, boolean userDefined)
	{
		Iterator iter = all.iterator();
		do
		{
			if (!iter.hasNext())
			{
				break;
			}
			AbstractModelElement element = (AbstractModelElement)iter.next();
			if (!(element instanceof TableElement))
			{
				continue;
			}
			TableElement _table = (TableElement)element;
			if (!_table.matches(databaseId, schema, targetTable))
			{
				continue;
			}
			if (exported)
			{
				new ForeignKeyRelation(this, _table, key, exported, userDefined);
			}
			else
			{
				new ForeignKeyRelation(_table, this, key, exported, userDefined);
			}
			break;
		} while (true);
	}

	private List savedSourceRelations = new ArrayList();
	private List savedTargetRelations = new ArrayList();
	private GuideModel sourceStyle;
	private GuideModel targetStyle;
	private static int objectTypeId;

	/**
	 * Takes snapshots before unlinking, so the loops in detachRelations are independent of any
	 * later changes to this element's relation lists. restoreRelations relinks the snapshots and
	 * then empties them.
	 */
	public void backupRelations()
	{
		List _sourceRelations = getSourceRelations();
		List _targetRelations = getTargetRelations();
		savedSourceRelations.clear();
		savedSourceRelations.addAll(_sourceRelations);
		savedTargetRelations.clear();
		savedTargetRelations.addAll(_targetRelations);
		detachRelations(_sourceRelations);
		detachRelations(_targetRelations);
	}

	public void restoreRelations()
	{
		reconnectRelations(savedSourceRelations);
		reconnectRelations(savedTargetRelations);
		savedSourceRelations.clear();
		savedTargetRelations.clear();
	}

	private void detachRelations(List relations)
	{
		for (Iterator iter = relations.iterator(); iter.hasNext();)
		{
			ForeignKeyRelation relation = (ForeignKeyRelation)iter.next();
			relation.unlink();
		}

	}

	private void reconnectRelations(List relations)
	{
		for (Iterator iter = relations.iterator(); iter.hasNext();)
		{
			ForeignKeyRelation relation = (ForeignKeyRelation)iter.next();
			relation.link();
		}

	}

	/**
	 * A relation whose two ends are the same table is rejected. A relation that touches this
	 * element at neither end is ignored without an event.
	 */
	public void addRelation(ForeignKeyRelation relation)
	{
		if (relation == null || relation.getSourceTable() == relation.getTargetTable())
		{
			throw new IllegalArgumentException();
		}
		else
		{
			if (relation.getSourceTable() == this)
			{
				sourceRelations.add(relation);
				firePropertyChange(SOURCE_CONN_PROPERTY, null, relation);
			}
			else if (relation.getTargetTable() == this)
			{
				targetRelations.add(relation);
				firePropertyChange(TARGET_CONN_PROPERTY, null, relation);
			}
			return;
		}
	}

	@Override
	public Point getLocation()
	{
		// Returns a copy, so callers cannot move the element without going through moveTo and its
		// event.
		return location.getCopy();
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		return propertyDescriptors;
	}

	/**
	 * Values are returned as strings to suit the text property editors declared in the static
	 * initializer.
	 */
	@Override
	public Object getPropertyValue(Object id)
	{
		if (X_POS_PROPERTY.equals(id))
		{
			return Integer.toString(location.x);
		}
		if (Y_POS_PROPERTY.equals(id))
		{
			return Integer.toString(location.y);
		}
		if (HEIGHT_PROPERTY.equals(id))
		{
			return Integer.toString(size.height);
		}
		if (WIDTH_PROPERTY.equals(id))
		{
			return Integer.toString(size.width);
		}
		else
		{
			return super.getPropertyValue(id);
		}
	}

	@Override
	public Dimension getSize()
	{
		return size.getCopy();
	}

	/**
	 * Returns a new list each call, so callers can iterate while relations are added to or removed
	 * from this element.
	 */
	public List getSourceRelations()
	{
		return new ArrayList(sourceRelations);
	}

	public List getTargetRelations()
	{
		return new ArrayList(targetRelations);
	}

	public void removeRelation(ForeignKeyRelation relation)
	{
		if (relation == null)
		{
			throw new IllegalArgumentException();
		}
		if (relation.getSourceTable() == this)
		{
			sourceRelations.remove(relation);
			firePropertyChange(SOURCE_CONN_PROPERTY, null, relation);
		}
		else if (relation.getTargetTable() == this)
		{
			targetRelations.remove(relation);
			firePropertyChange(TARGET_CONN_PROPERTY, null, relation);
		}
	}

	/**
	 * Searches only relations that start at this table. The strict flag for key matching follows
	 * the loaded table's schema support, and is false when no table is loaded.
	 */
	public ForeignKeyRelation findRelation(ForeignKey fk)
	{
		ForeignKeyRelation relation;
		boolean strictMode;
		for (Iterator iter = sourceRelations.iterator(); iter.hasNext();)
		{
			relation = (ForeignKeyRelation)iter.next();
			strictMode = table == null ? false : table.supportsSchemas();
			if (relation.getKey().matches(fk, true, strictMode))
			{
				return relation;
			}
		}

		return null;
	}

	public void moveTo(Point point)
	{
		if (point == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			location.setLocation(point);
			firePropertyChange(LOCATION_PROPERTY, null, location);
			return;
		}
	}

	/**
	 * Values arrive as strings and are parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException. The property-sheet validators reject such input before it reaches
	 * this method. Each edit changes one axis and keeps the other, for example setting X to "40"
	 * at (10, 20) moves to (40, 20).
	 */
	@Override
	public void setPropertyValue(Object id, Object value)
	{
		if (X_POS_PROPERTY.equals(id))
		{
			int x = Integer.parseInt((String)value);
			moveTo(new Point(x, location.y));
		}
		else if (Y_POS_PROPERTY.equals(id))
		{
			int y = Integer.parseInt((String)value);
			moveTo(new Point(location.x, y));
		}
		else if (HEIGHT_PROPERTY.equals(id))
		{
			int height = Integer.parseInt((String)value);
			setSize(new Dimension(size.width, height));
		}
		else if (WIDTH_PROPERTY.equals(id))
		{
			int width = Integer.parseInt((String)value);
			setSize(new Dimension(width, size.height));
		}
		else
		{
			super.setPropertyValue(id, value);
		}
	}

	@Override
	public void setSize(Dimension dimension)
	{
		// A null dimension is ignored without an event.
		if (dimension != null)
		{
			size.setSize(dimension);
			firePropertyChange("TableElement.Size", null, size);
		}
	}

	public void setBounds(Point loc, Dimension dim)
	{
		location.setLocation(loc);
		size.setSize(dim);
		firePropertyChange("TableElement.Location", null, location);
	}

	/**
	 * The schema only breaks equality when this element's table is loaded and supports schemas and
	 * both schemas are set. Otherwise, elements with the same type, database id and
	 * case-insensitive name are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof TableElement))
		{
			return false;
		}
		TableElement ce = (TableElement)obj;
		if (type != ce.type || databaseId != ce.databaseId)
		{
			return false;
		}
		if (!name.equalsIgnoreCase(ce.name))
		{
			return false;
		}
		if (table != null && table.supportsSchemas() && ce.schema != null && schema != null)
		{
			return schema.equalsIgnoreCase(ce.schema);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Uses the same rule as equals but ignores type. Before the table is loaded, the schema is not
	 * compared, so "hr"/"emp" and "sales"/"EMP" in the same database match.
	 */
	public boolean matches(int id, String schema, String tableName)
	{
		if (databaseId != id)
		{
			return false;
		}
		if (!name.equalsIgnoreCase(tableName))
		{
			return false;
		}
		if (table != null && table.supportsSchemas() && schema != null && this.schema != null)
		{
			return this.schema.equalsIgnoreCase(schema);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Appends the key of each outgoing relation to relations. Before that, keys of relations that
	 * are not user-defined get both rules overwritten with this element's database id; the loop
	 * update adds the key after the body has run.
	 */
	public void collectRelationEnds(List relations)
	{
		if (sourceRelations != null && !sourceRelations.isEmpty())
		{
			ForeignKeyRelation rel;
			ForeignKey fk;
			for (Iterator iter = sourceRelations.iterator(); iter.hasNext(); relations.add(rel.getKey()))
			{
				rel = (ForeignKeyRelation)iter.next();
				fk = rel.getKey();
				if (!rel.isUserDefined())
				{
					fk.setUpdateRule(databaseId);
					fk.setDeleteRule(databaseId);
				}
			}

		}
	}

	public GuideModel getSourceStyle()
	{
		return sourceStyle;
	}

	public void setSourceStyle(GuideModel sourceStyle)
	{
		this.sourceStyle = sourceStyle;
	}

	public GuideModel getTargetStyle()
	{
		return targetStyle;
	}

	public void setTargetStyle(GuideModel targetStyle)
	{
		this.targetStyle = targetStyle;
	}

	@Override
	public void refresh()
	{
		applyObjectType(objectTypeId);
	}

	@Override
	public int getObjectTypeId()
	{
		return objectTypeId;
	}

	/**
	 * Returns null when no table is loaded, so only resolved or rebuilt tables are written. A null
	 * schema is written as an empty string.
	 */
	public ModelNode toXml()
	{
		if (table == null)
		{
			return null;
		}
		ModelNode root = new ModelNode("table", null);
		String name = table.getSchema();
		if (name == null)
		{
			name = "";
		}
		root.setAttribute("databaseId", table.getDatabaseId());
		root.setAttribute("schema", name);
		root.setAttribute("name", table.getName());
		root.setAttribute("type", table.getType());
		root.addChild(buildColumnsXml());
		root.addChild(buildIndexesXml());
		root.addChild(buildExportedRelationsXml());
		root.addChild(buildImportedRelationsXml());
		root.addChild(buildStylesXml());
		root.addChild(buildLayoutXml());
		return root;
	}

	private ModelNode buildColumnsXml()
	{
		ModelNode node = new ModelNode("columns", null);
		List columns = table.getColumns();
		if (columns == null)
		{
			return node;
		}
		for (Iterator iter = columns.iterator(); iter.hasNext();)
		{
			TableColumn column = (TableColumn)iter.next();
			ModelNode col = new ModelNode("column", null);
			col.setAttribute("name", column.getName());
			col.setAttribute("type", column.getTypeName());
			col.setAttribute("size", column.getSize());
			col.setAttribute("jtype", column.getJdbcType());
			// Scale is written only when positive and required only when the column is not
			// nullable, which matches the defaults readColumns applies when the attributes are
			// absent.
			if (column.getScale() > 0)
			{
				col.setAttribute("decimalDigit", column.getScale());
			}
			if (!column.isNullable())
			{
				col.setAttribute("required", 1);
			}
			node.addChild(col);
		}

		return node;
	}

	private ModelNode buildIndexesXml()
	{
		ModelNode node = new ModelNode("indexes", null);
		IndexInfo pk = table.getPrimaryKey();
		if (pk != null)
		{
			ModelNode primekey = new ModelNode("pk", null);
			primekey.setAttribute("name", pk.getName());
			// Unique is written as 1 or 0, and readIndexes reads back only 1 as true.
			primekey.setAttribute("unique", pk.isUnique() ? 1 : 0);
			primekey.setAttribute("columns", pk.getColumnList());
			node.addChild(primekey);
		}
		List indexes = table.getIndexes();
		if (indexes == null)
		{
			return node;
		}
		for (Iterator iter = indexes.iterator(); iter.hasNext();)
		{
			IndexInfo index = (IndexInfo)iter.next();
			ModelNode ix = new ModelNode("index", null);
			ix.setAttribute("name", index.getName());
			ix.setAttribute("unique", index.isUnique() ? 1 : 0);
			ix.setAttribute("columns", index.getColumnList());
			node.addChild(ix);
		}

		return node;
	}

	private ModelNode buildExportedRelationsXml()
	{
		ModelNode node = new ModelNode("exportedRelations", null);
		List relations = getSourceRelations();
		if (relations == null)
		{
			return node;
		}
		for (Iterator iter = relations.iterator(); iter.hasNext();)
		{
			ForeignKeyRelation rel = (ForeignKeyRelation)iter.next();
			// Each relation is written with the loaded table's database id.
			node.addChild(rel.toXml(table.getDatabaseId()));
		}

		return node;
	}

	private ModelNode buildImportedRelationsXml()
	{
		ModelNode node = new ModelNode("importedRelations", null);
		List relations = getTargetRelations();
		if (relations == null)
		{
			return node;
		}
		for (Iterator iter = relations.iterator(); iter.hasNext();)
		{
			ForeignKeyRelation rel = (ForeignKeyRelation)iter.next();
			node.addChild(rel.toXml(table.getDatabaseId()));
		}

		return node;
	}

	/**
	 * Unlike moveTo, this replaces the point without firing an event. Storing a copy keeps the
	 * caller's later changes to point out of this element.
	 */
	@Override
	public void setLocation(Point point)
	{
		location = point.getCopy();
	}

	@Override
	public void assignSize(Dimension dimension)
	{
		size = dimension.getCopy();
	}

	public void setExportedRelations(List relations)
	{
		exportedRelations = relations;
	}

	public void setImportedRelations(List relations)
	{
		importedRelations = relations;
	}

	/**
	 * Builds the four geometry descriptors and gives each one a validator. Text that is not an
	 * integer gets "Not a number". Negative values such as "-5" are rejected, while "0" and larger
	 * values pass, because a null result means valid.
	 */
	static
	{
		propertyDescriptors = (new IPropertyDescriptor[] { new TextPropertyDescriptor(X_POS_PROPERTY, "X"), new TextPropertyDescriptor(Y_POS_PROPERTY, "Y"), 
				new TextPropertyDescriptor(WIDTH_PROPERTY, "Width"), new TextPropertyDescriptor(HEIGHT_PROPERTY, "Height") });
		for (int i = 0; i < propertyDescriptors.length; i++)
		{
			((PropertyDescriptor)propertyDescriptors[i]).setValidator(new ICellEditorValidator()
			{

				public String isValid(Object value)
				{
					int intValue = -1;
					try
					{
						intValue = Integer.parseInt((String)value);
						return intValue < 0 ? "Value must be >=  0" : null;
					}
					catch (NumberFormatException exc)
					{
						return "Not a number";
					}
				}

			});
		}

		objectTypeId = 13565951;
	}

	/**
	 * Builds an element from a saved node and returns null after recording an error the caller can
	 * report. Relation children must be parsed before readTable, because readTable turns the
	 * parsed relations into the rebuilt table's keys.
	 */
	public static TableElement fromXml(ModelNode node, IssueCollector issues, HashMap databases) throws Exception
	{
		int databaseId = node.getAttribute("databaseId", -1);
		String schema = node.getAttribute("schema", null);
		String name = node.getAttribute("name", "");
		int type = node.getAttribute("type", 1);
		TableElement result = new TableElement(databaseId, schema, name, type);
		// databases described in the diagram file itself get their tables rebuilt from the XML
		boolean virtual = databases.containsKey(new Integer(databaseId));
		if (virtual)
		{
			// The table is rebuilt from the XML further down instead of being looked up.
			issues.addWarning("database id " + databaseId + " for " + name + " is undefined.", node);
		}
		else
		{
			ConnectionInfo cp = ConnectionRegistry.getInstance().findConnectionById(databaseId);
			if (cp == null)
			{
				issues.addError("database id for " + name + " does not defined in the diagram file.", node);
				return null;
			}
			TableInfo _table = cp.findTableInfo(schema, name, type);
			if (_table == null)
			{
				issues.addWarning("table " + name + " does not exist in database " + cp.getDatabaseName() + ".", node);
				// Falls back to rebuilding the table from the XML, so a table missing from the
				// live database still loads as a virtual table.
				virtual = true;
			}
			else
			{
				result.setTable(_table);
			}
		}
		// Clears both lists, so a node without relation children leaves them null and
		// applyExportedRelations returns early.
		result.setExportedRelations(null);
		result.setImportedRelations(null);
		List children = node.getChildren();
		if (children != null)
		{
			for (Iterator iter = children.iterator(); iter.hasNext();)
			{
				ModelNode child = (ModelNode)iter.next();
				String tag = child.getTag();
				if ("exportedRelations".equals(tag))
				{
					result.readExportedRelations(child, issues);
				}
				else if ("importedRelations".equals(tag))
				{
					result.readImportedRelations(child, issues);
				}
				else if ("layoutConstraint".equals(tag))
				{
					result.readLayoutConstraint(child);
				}
				else if ("styles".equals(tag))
				{
					result.readStyles(child);
				}
			}

		}
		if (virtual)
		{
			TableInfo _table = result.readTable(node, issues, databases);
			if (_table == null)
			{
				return null;
			}
			// setTable must come before setStrictMode, because setStrictMode passes the flag only
			// to a table that is already attached.
			result.setTable(_table);
			result.setStrictMode(true);
		}
		// By now the table is either attached or the method has returned, so this returns it
		// without a new lookup. A schema on a database without schema support is then cleared.
		TableInfo _table = result.loadTable();
		if (_table != null && !_table.supportsSchemas())
		{
			result.setSchema((String)null);
		}
		return result;
	}

	/**
	 * Replaces importedRelations only when the node has children. Entries that
	 * ForeignKeyRelation.fromXml returns as null are dropped; the list is sized for all of them.
	 */
	private void readImportedRelations(ModelNode node, IssueCollector issues)
	{
		List children = node.getChildren();
		if (children != null && !children.isEmpty())
		{
			importedRelations = new ArrayList(children.size());
			ForeignKeyRelation rel;
			for (Iterator iter = children.iterator(); iter.hasNext(); )
			{
				ModelNode child = (ModelNode)iter.next();
				rel = ForeignKeyRelation.fromXml(child, issues, false);
				if (rel != null)
				{
					importedRelations.add(rel);
				}
			}
		}
	}

	private void readExportedRelations(ModelNode node, IssueCollector issues)
	{
		List children = node.getChildren();
		if (children != null && !children.isEmpty())
		{
			exportedRelations = new ArrayList(children.size());
			ForeignKeyRelation rel;
			for (Iterator iter = children.iterator(); iter.hasNext(); )
			{
				ModelNode child = (ModelNode)iter.next();
				rel = ForeignKeyRelation.fromXml(child, issues, true);
				if (rel != null)
				{
					exportedRelations.add(rel);
				}
			}
		}
	}

	/**
	 * Takes the dialect from the diagram's own database descriptors first and falls back to the
	 * connection registry. If neither has the id, the method returns null and fromXml drops the
	 * element. The keys of the already parsed relations become the rebuilt table's exported and
	 * imported keys.
	 */
	private TableInfo readTable(ModelNode node, IssueCollector issues, HashMap databases) throws Exception
	{
		DatabaseDialect dbt = null;
		DatabaseDescriptor dai = (DatabaseDescriptor)databases.get(new Integer(databaseId));
		if (dai == null)
		{
			ConnectionInfo cp = ConnectionRegistry.getInstanceAndConnect().findConnectionById(databaseId);
			if (cp == null)
			{
				return null;
			}
			dbt = cp.getDatabaseType();
		}
		else
		{
			dbt = dai.getDatabaseType();
		}
		ArrayList columns = new ArrayList();
		List indexes = new ArrayList();
		IndexInfo primaryKey = null;
		List children = node.getChildren();
		if (children != null)
		{
			for (Iterator iter = children.iterator(); iter.hasNext();)
			{
				ModelNode child = (ModelNode)iter.next();
				String tag = child.getTag();
				if ("columns".equals(tag))
				{
					readColumns(child, columns, issues, dbt);
				}
				else if ("indexes".equals(tag))
				{
					// When several indexes nodes appear, the last one's primary key wins, while
					// plain indexes from all of them gather in the same list.
					primaryKey = readIndexes(child, name, indexes, issues);
				}
			}

		}
		TableInfo table = new TableInfo(databaseId, "", schema, name, columns, type, dbt);
		if (primaryKey != null)
		{
			table.setPrimaryKey(primaryKey);
		}
		if (!indexes.isEmpty())
		{
			table.setIndexes(indexes);
		}
		if (exportedRelations != null && !exportedRelations.isEmpty())
		{
			List relations = new ArrayList(exportedRelations.size());
			ForeignKeyRelation rel;
			for (Iterator iter = exportedRelations.iterator(); iter.hasNext(); relations.add(rel.getKey()))
			{
				rel = (ForeignKeyRelation)iter.next();
				rel.setIdsFromModel(true);
			}

			table.setExportedKeys(relations);
		}
		if (importedRelations != null && !importedRelations.isEmpty())
		{
			List relations = new ArrayList(importedRelations.size());
			ForeignKeyRelation rel;
			for (Iterator iter = importedRelations.iterator(); iter.hasNext(); relations.add(rel.getKey()))
			{
				rel = (ForeignKeyRelation)iter.next();
				rel.setIdsFromModel(true);
			}

			table.setImportedKeys(relations);
		}
		return table;
	}

	/**
	 * An entry without a columns attribute records an error and is skipped. The primary key's
	 * columns are always built as unique, whatever its unique attribute says.
	 */
	private IndexInfo readIndexes(ModelNode node, String tableName, List allIndexes, IssueCollector issues)
	{
		IndexInfo primaryIndex = null;
		List children = node.getChildren();
		if (children == null || children.isEmpty())
		{
			return null;
		}
		boolean unique;
		for (Iterator iter = children.iterator(); iter.hasNext();)
		{
			ModelNode child = (ModelNode)iter.next();
			String tag = child.getTag();
			if ("pk".equals(tag))
			{
				String name = child.getAttribute("name", "");
				String columns = child.getAttribute("columns", null);
				unique = child.getAttribute("unique", 0) == 1;
				if (columns == null)
				{
					issues.addError("missing index columns.", child);
				}
				else
				{
					List indexColumnInfos = createIndexColumns(name, tableName, splitColumnNames(columns), true);
					primaryIndex = new IndexInfo(name, unique, true, indexColumnInfos);
				}
			}
			else if ("index".equals(tag))
			{
				String name = child.getAttribute("name", "");
				String columns = child.getAttribute("columns", null);
				unique = child.getAttribute("unique", 0) == 1;
				if (columns == null)
				{
					issues.addError("missing index columns.", child);
				}
				else
				{
					List indexColumnInfos = createIndexColumns(name, tableName, splitColumnNames(columns), unique);
					IndexInfo ind = new IndexInfo(name, unique, false, indexColumnInfos);
					allIndexes.add(ind);
				}
			}
		}
		return primaryIndex;
	}

	/**
	 * Column positions are 1-based in list order. For example, the names [A, B] give positions 1
	 * and 2.
	 */
	private List createIndexColumns(String indexName, String tableName, List namss, boolean unique)
	{
		List list = new ArrayList(namss.size());
		for (int i = 0; i < namss.size(); i++)
		{
			String colName = (String)namss.get(i);
			list.add(new IndexColumn(indexName, tableName, colName, i + 1, unique));
		}

		return list;
	}

	/**
	 * A column missing its name or type is reported and skipped. The others get defaults: jtype 1,
	 * size 4, decimalDigit 0, and not required unless the attribute is exactly 1.
	 */
	private void readColumns(ModelNode node, List columns, IssueCollector issues, DatabaseDialect dbt)
	{
		List children = node.getChildren();
		if (children == null || children.isEmpty())
		{
			return;
		}
		for (Iterator iter = children.iterator(); iter.hasNext();)
		{
			ModelNode child = (ModelNode)iter.next();
			String name = child.getAttribute("name", null);
			if (name == null)
			{
				issues.addError("missing column name.", child);
			}
			else
			{
				String type = child.getAttribute("type", null);
				if (type == null)
				{
					issues.addError("missing column type.", child);
				}
				else
				{
					int jtype = child.getAttribute("jtype", 1);
					int size = child.getAttribute("size", 4);
					int decimalDigit = child.getAttribute("decimalDigit", 0);
					boolean required = child.getAttribute("required", 0) == 1;
					columns.add(new TableColumn(name, type, jtype, decimalDigit, required, "", size, dbt.isOracle()));
				}
			}
		}

	}

	private List	exportedRelations;
	private List	importedRelations;

	
	/**
	 * The update rule is used as the source table's database id and the delete rule as the
	 * target's. The tables are set on the relation even when one end is missing, and the result
	 * reports whether both ends were found.
	 */
	private boolean resolveRelation(ForeignKeyRelation rel, List elements)
	{
		ForeignKey key = rel.getKey();
		TableElement sourceTable = findTable(key.getUpdateRule(), key.getSourceSchema(), key.getSourceTable(), elements);
		TableElement targetTable = findTable(key.getDeleteRule(), key.getTargetSchema(), key.getTargetTable(), elements);
		rel.setTables(sourceTable, targetTable);
		return sourceTable != null && targetTable != null;
	}

	/**
	 * Unlike matches, the name comparison is case-sensitive. An element whose loaded table has no
	 * schema support matches on id and name alone. Otherwise, both schemas must be null, or both
	 * set and equal. A failed table load is ignored and falls through to the schema check.
	 */
	private TableElement findTable(int databaseId, String schema, String name, List elements)
	{
		if (elements == null || elements.isEmpty())
		{
			return null;
		}
		for (int i = 0; i < elements.size(); i++)
		{
			Object o = elements.get(i);
			if (o instanceof TableElement)
			{
				TableElement element = (TableElement)o;
				if (element.getDatabaseId() == databaseId && element.getName().equals(name))
				{
					try
					{

						TableInfo table = element.loadTable();
						if (table != null && !table.supportsSchemas())
						{
							return element;
						}
					}
					catch (Exception _ex) { }
					if (element.getSchema() == null && schema == null || schema != null && element.getSchema() != null && schema.equals(element.getSchema()))
					{
						return element;
					}
				}
			}
		}

		return null;
	}

	/*
	 * Exported relations
	 */
	public void applyExportedRelations(List elements)
	{
		if (exportedRelations == null || exportedRelations.isEmpty())
		{
			return;
		}
		List newConns = new ArrayList();
		for (int i = 0; i < exportedRelations.size(); i++)
		{
			// A parsed relation that matches an existing outgoing one only updates its
			// user-defined flag. An unmatched one is linked only when both resolved ends are in
			// strict mode.
			ForeignKeyRelation newRel = (ForeignKeyRelation)exportedRelations.get(i);
			ForeignKeyRelation oldRel = null;
			if (sourceRelations != null && !sourceRelations.isEmpty())
			{
				for (int j = 0; j < sourceRelations.size(); j++)
				{
					ForeignKeyRelation r = (ForeignKeyRelation)sourceRelations.get(j);
					if (!r.matchesRelation(newRel))
					{
						continue;
					}
					oldRel = r;
					break;
				}


			}
			if (oldRel != null)
			{
				oldRel.setUserDefined(newRel.isUserDefinedFlag());
			}
			else if (resolveRelation(newRel, elements) && newRel.getSourceTable().isStrictMode() && newRel.getTargetTable().isStrictMode())
			{
				newRel.setIdsFromModel(true);
				newConns.add(newRel);
			}
		}

		// Linking waits until every parsed relation has been compared against the relations this
		// element already had.
		if (!newConns.isEmpty())
		{
			for (int i = 0; i < newConns.size(); i++)
			{
				ForeignKeyRelation newRel = (ForeignKeyRelation)newConns.get(i);
				newRel.link();
			}

		}
	}

	
	
	
	private boolean	strictMode	= false;

	/**
	 * Also passes the flag to the table, when one is attached.
	 */
	public void setStrictMode(boolean flag)
	{
		strictMode = flag;
		if (table != null)
		{
			table.setStrictMode(flag);
		}
	}

	public boolean isStrictMode()
	{
		return strictMode;
	}
}
