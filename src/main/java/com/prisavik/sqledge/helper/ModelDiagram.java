/*
 * Keeps the diagram's children in one ordered list of tables (FieldNode) and other shapes such as
 * notes and text, and fires a CHILD_ADDED or CHILD_REMOVED property change for each successful add
 * or remove. Tables added by addTable get their relations connected. Tables that are removed
 * snapshot their relations, and attachTable restores them later. The diagram is saved and loaded
 * either as comma-separated text, with one line per table, or as XML. XML loading takes two steps:
 * loadFromXml only parses into loadedElements and records loadError, problems and loadCanceled,
 * and a later finishLoading call replaces the children and reconnects relations.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;

public class ModelDiagram extends AbstractElementModel
{
    public static final String CHILD_ADDED = "ModelDiagram.ChildAdded"; 
    public static final String CHILD_REMOVED = "ModelDiagram.ChildRemoved"; 
   
	private static final long serialVersionUID = 1;
	
	// The model data
	private List children = new ArrayList();

; 
	/**
	 * initLayers runs here so that getMainLayer and getSecondaryLayer return non-null layers from
	 * construction on.
	 */
	public ModelDiagram()
	{
		super();
		
		initLayers();
	}
	
	/**
	 * Returns false for null or for an element already in the list by equals. The event fires
	 * before relations are connected, and connection is skipped while the table is still loading,
	 * because finishLoading reconnects loaded tables itself.
	 */
	public boolean addTable(FieldNode elem)
	{
		if (elem != null && !children.contains(elem))
		{
			children.add(elem);
			firePropertyChange(CHILD_ADDED, null, elem);
			
			if (!elem.isLoading())
				elem.connectRelations(children);
			
			return true;
		}
		
		return false;
	}

	public boolean addRelationship(ModelShape rel)
	{
		if (rel != null && !children.contains(rel))
		{
			children.add(rel);
			firePropertyChange(CHILD_ADDED, null, rel);
			return true;
		}
		
		return false;		
	}
	
	public List getChildren()
	{
		return children;
	}

	/**
	 * The relations are snapshotted after the table leaves the list, so that a later attachTable
	 * on the same table can restore them.
	 */
	public boolean removeTable(FieldNode elem)
	{
		if (elem == null)
			return false;
		
		if (children.remove(elem))
		{
			firePropertyChange(CHILD_REMOVED, null, elem);
			elem.snapshotRelations();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike addTable, this restores the relations saved by snapshotRelations instead of
	 * connecting new ones, and it does so whether or not the table is loading.
	 */
	public boolean attachTable(FieldNode elem)
	{
		if (elem != null && !children.contains(elem))
		{
			children.add(elem);
			firePropertyChange(CHILD_ADDED, null, elem);
			
			elem.restoreRelations();
			return true;
		}
		
		return false;
	}
	
	public boolean removeRelationship(ModelShape rel)
	{
		if (rel == null)
			return false;
		
		if (children.remove(rel))
		{
			firePropertyChange(CHILD_REMOVED, null, rel);
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Removing through the iterator lets the list shrink while it is walked. Each child gets its
	 * own removal event, and tables snapshot their relations just as in removeTable.
	 */
	public void removeAllChildren()
	{
		Iterator it = children.iterator();
		
		while (it.hasNext())
		{
			AbstractElementModel nextObj = (AbstractElementModel) it.next();
			
			it.remove();
			firePropertyChange(CHILD_REMOVED, null, nextObj);
			
			if (nextObj instanceof FieldNode)
				((FieldNode) nextObj).snapshotRelations();
		}		
	}
	
	/**
	 * A candidate must have the same database id and a name that matches ignoring case. The method
	 * then decides at the first such candidate and checks no later children. Example: an existing
	 * table in database 1 named ORDERS in schema "sales", compared with "orders" in schema "hr",
	 * returns false. If the existing table's DbObject is null, has no schema or throws, the
	 * candidate counts as a duplicate.
	 */
	public boolean hasDuplicateTable(FieldNode other)
	{
		if (children == null || children.isEmpty())
			return false;
		
		Iterator it = children.iterator();
		while (it.hasNext())
		{
			AbstractElementModel nextObj = (AbstractElementModel) it.next();
			if (nextObj instanceof FieldNode)
			{
				FieldNode nextElement = (FieldNode) nextObj;
				
				if (nextElement.getDatabaseId() != other.getDatabaseId() ||
					!nextElement.getName().equalsIgnoreCase(other.getName()))
					continue; // not even matching database id or simple name
				
				try
				{
					DbObject nextObject = nextElement.getTable(); 
					if (nextObject == null || !nextObject.hasSchema())
						return true;
					
					// check if schema matches
					boolean isSame = (nextElement.getSchema() == null && other.getSchema() == null) ||
									 (nextElement.getSchema() != null && other.getSchema() != null && nextElement.getSchema().equals(other.getSchema())); 
					
					return isSame;
				}
				catch (Exception ignored)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null when there are no children. Otherwise it returns a map from Integer database id
	 * to that database's getReference values, sorted, with loading tables skipped. The map is
	 * empty when every table is loading, and the sort needs the references to be mutually
	 * comparable.
	 */
	public Map groupTableNames()
	{
		if (children == null || children.isEmpty())
			return null;

		HashMap hmap = new HashMap();
		
		Iterator it = children.iterator();
		while (it.hasNext())
		{
			AbstractElementModel nextObj = (AbstractElementModel) it.next();
			if (nextObj instanceof FieldNode)
			{
				FieldNode nextElement = (FieldNode) nextObj;
				if (nextElement.isLoading())
					continue; // do not consider loading tables
				
				Integer catId = new Integer(nextElement.getDatabaseId());
				List names = (List) hmap.get(catId);
				
				if (names == null)
				{
					names = new ArrayList();
					hmap.put(catId, names);
				}
				
				names.add( nextElement.getReference() );
			}
		}
		
		if (!hmap.isEmpty())
		{
			// sort the actual table names within every category
			
			Collection values = hmap.values();
			Iterator vit = values.iterator();
			while (vit.hasNext())
			{
				List nextList = (List) vit.next();
				Collections.sort(nextList);
			}
		}
		
		return hmap;
	}
	
	/**
	 * Returns the first table whose matches call accepts the three values, or null if none does.
	 */
	public FieldNode findTable(int databaseId, String schema, String tableName)
	{
		if (children == null || children.isEmpty())
			return null;
		
		Iterator it = children.iterator();
		while (it.hasNext())
		{
			AbstractElementModel nextObj = (AbstractElementModel) it.next();
			if (nextObj instanceof FieldNode)
			{
				FieldNode nextElement = (FieldNode) nextObj;
				
				if (nextElement.matches(databaseId, schema, tableName))
					return nextElement;
			}
		}
		
		return null;
	}
	
	/**
	 * Each table appends its entries to one shared list through exportRelationsTo. When there are
	 * no children the result is null, not an empty list.
	 */
	public List getTables()
	{
		if (children == null || children.isEmpty())
			return null;
		
		ArrayList ret = new ArrayList();
		
		Iterator it = children.iterator();
		while (it.hasNext())
		{
			AbstractElementModel nextObj = (AbstractElementModel) it.next();
			
			if (nextObj instanceof FieldNode)
				((FieldNode) nextObj).exportRelationsTo(ret);
		}
		
		return ret;
	}
	
	/**
	 * Only tables are written; notes and text are not. The name field is getDisplayName, which
	 * loadFromTextFile later splits at its last dot into schema and name.
	 */
	public void saveToTextFile(File file) throws Exception
	{
		PrintWriter pw = null;
		
		try
		{			
			if (!file.exists())
				file.createNewFile();
			
			pw = new PrintWriter(new FileWriter(file));
			
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				AbstractElementModel nextObj = (AbstractElementModel) it.next();
				if (nextObj instanceof FieldNode)
				{
					// line structure: dbId, fullName, type, x, y
					
					// example: 1, schema.name, 1, 30, 50
					
					FieldNode nextElement = (FieldNode) nextObj;
					StringBuffer buff = new StringBuffer(100);
					
					buff.append(nextElement.getDatabaseId()).append(", ");
					buff.append(nextElement.getDisplayName()).append(", ");
					buff.append(nextElement.getType()).append(", ");
					
					Point point = nextElement.getLocation();
					buff.append(point.x).append(", ").append(point.y);
					
					pw.println(buff.toString());
				}
			}
			
			// Closing and clearing pw here leaves the finally block to close the writer only when
			// an exception was thrown before this point.
			pw.close();
			pw = null;
		}
		finally
		{
			if (pw != null)
				try
				{
					pw.close();
				}
				catch (Exception ignored)
				{
					// ignore
				}
		}
	}

	/**
	 * A missing file or an empty file, where readLine gives null, both yield false. Only the
	 * trimmed first line is checked for a leading "<?xml".
	 */
	public boolean isXmlFile(File fileIn) throws Exception
	{		
		if (!fileIn.exists())
			return false;
		
		String line = "";
		
		BufferedReader cin = null;
		
		try
		{
			cin = new BufferedReader(new FileReader(fileIn));

			// read first line and close input file
			line = cin.readLine();

			cin.close();
			cin = null;
		}
		finally
		{
			if (cin != null)
				try
				{
					cin.close();
				}
				catch (Exception ignored)
				{
					// ignore
				}
		}
		
		if (line == null)
			return false;
		
		return line.trim().startsWith("<?xml");
    		      
	}

	/**
	 * Every line is read and parsed into new tables before the diagram is touched, so a bad line
	 * throws and leaves the children unchanged. A missing file returns at once with nothing
	 * changed.
	 */
	public void loadFromTextFile(File file) throws Exception
	{
		// lines
		List lines = new ArrayList();
		
		BufferedReader cin = null;
		
		try
		{
			if (!file.exists())
				return;
			
			cin = new BufferedReader(new FileReader(file));
			
			String nextLine = cin.readLine();
			while (nextLine != null)
			{
				lines.add(nextLine);
				nextLine = cin.readLine();
			}
			
			cin.close();
			cin = null;
		}
		finally
		{
			if (cin != null)
				try
				{
					cin.close();
				}
				catch (Exception ignored)
				{
					// ignore
				}
		}
		
		// line structure: dbId, fullName, type, x, y

		List elements = new ArrayList(lines.size());
		
		// example: 1, schema.name, 1, 30, 50
		
		Iterator it = lines.iterator();
		while (it.hasNext())
		{
			String nextLine = (String) it.next();
			List parts = splitCsvLine(nextLine);
			
			// Five fields are required. An empty line gives zero fields, and a name containing a
			// comma gives more than five, so both throw.
			if (parts.size() != 5)
				throw new Exception("Invalid file entry: '" + nextLine + "'");
			
			try
			{
				int dbId = Integer.parseInt( (String) parts.get(0) );
				String fullName = (String) parts.get(1);
				int type = Integer.parseInt( (String) parts.get(2) );
				int x = Integer.parseInt( (String) parts.get(3) );
				int y = Integer.parseInt( (String) parts.get(4) );
				
				String schema = null;
				// The split uses the last dot: "a.b.orders" gives schema "a.b" and name "orders".
				// A leading dot (indexOf 0) or a trailing dot such as "sales." leaves the whole
				// text as the name, with a null schema.
				if (fullName != null && fullName.indexOf('.') > 0)
				{
					int pos = fullName.lastIndexOf('.');
					if (pos < fullName.length() - 1)
					{
						schema = fullName.substring(0, pos);
						fullName = fullName.substring(pos + 1);
					}
				}
				
				FieldNode nextElement = new FieldNode(dbId, schema, fullName, type);
				nextElement.setLocation3(new Point(x, y));
				
				// connect to database and read table
				try
				{
					// The table is read now. A failure is only logged, and the element is still
					// added to the diagram.
					nextElement.getTable();
				}
				catch (Exception e)
				{
					ErrorReporter.logError( e.getLocalizedMessage() );
				}
				
				elements.add(nextElement);
			}
			catch (Exception ex)
			{
				throw new Exception("Invalid file entry: '" + nextLine + "'");
			}
		}
		
		// now replace everything in the given diagram
		removeAllChildren();
		
		it = elements.iterator();
		while (it.hasNext())
		{
			FieldNode nextModel = (FieldNode) it.next();
			addTable(nextModel);
		}
		
		elements.clear();
	}
	
	/**
	 * StringTokenizer treats a run of commas as one delimiter and has no quoting. "1,
	 * sales.orders, 1, 30, 50" gives five trimmed parts, but "1,,2,3,4" gives only four.
	 */
	private List splitCsvLine(String line)
	{
		List ret = new ArrayList(6);
		
		StringTokenizer st = new StringTokenizer(line, ",");
		
		while (st.hasMoreTokens())
		{
			String nextToken = st.nextToken();
			if (nextToken != null)
				ret.add( nextToken.trim() );
		}
		
		return ret;
	}
	
	// #############################################################################
	
    public void initLayers()
    {
        mainLayer = new GuideContainer(false);
        secondaryLayer = new GuideContainer(true);
    }

    public GuideContainer getMainLayer()
    {
        return mainLayer;
    }

    public GuideContainer getSecondaryLayer()
    {
        return secondaryLayer;
    }
    
    public GuideContainer mainLayer;

    public GuideContainer secondaryLayer;
    
    // ############################################################################

    // name of diagram
    
    private String diagramName = null;
    
    public void setDiagramName(String n)
    {
    	diagramName = n;
    }
    
    public String getDiagramName()
    {
    	return diagramName;
    }
    
    // ############################################################################
    
    // XML
    
    public void saveAsXml(File fileOut) throws Exception
    {
        // The whole XML tree is built before the file is created or opened, so an exception while
        // building leaves the file as it was.
        PrintWriter out = null;
        
        try
        {
        	// collect database IDs
        	TreeSet catIDs = new TreeSet();
        	
            Iterator it = children.iterator();
            while(it.hasNext())
            {
                AbstractElementModel nextObj = (AbstractElementModel) it.next();
                if (nextObj instanceof FieldNode)
                {
                	FieldNode nextElement = (FieldNode) nextObj;
                	catIDs.add( new Integer(nextElement.getDatabaseId()) );
                }
            }
        	
        	XmlElement2 root = new XmlElement2("erd", null);
        	// add version info
        	root.setAttribute("version", "3.0");
        	
        	// save database classes
        	root.addChild( DatabaseInfo.buildDatabases(catIDs, databaseMap) );
        	
        	// process tables, notes, etc.
        	Iterator itt = children.iterator();
        	while (itt.hasNext())
        	{
        		AbstractElementModel nextObj = (AbstractElementModel) itt.next();
        		// Children that are not FieldNode, NoteModel or TextModel are left out of the XML.
        		if (nextObj instanceof FieldNode)
        			root.addChild( ((FieldNode) nextObj).toXml() );
        		else
        		if (nextObj instanceof NoteModel)
        			root.addChild( ((NoteModel) nextObj).serialize() );
        		else
        		if (nextObj instanceof TextModel)
        			root.addChild( ((TextModel) nextObj).toElement() );
        	}
        	
            if (!fileOut.exists())
                fileOut.createNewFile();

            // The writer uses UTF-8 explicitly so that the bytes agree with the encoding declared
            // on the next line.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileOut), "UTF-8"));
            
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println( root.toXml(0) );
            
            out.close();
            out = null;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                    ;
                }
            }
        }
    }
    
    /**
     * Filled by DatabaseInfo.loadDatabases during loadFromXml, passed to FieldNode.fromXml, and
     * handed to DatabaseInfo.buildDatabases when saving.
     */
    private HashMap databaseMap = new HashMap();
    
	/**
	 * loadFromXml resets these four fields at its start. finishLoading consumes loadedElements and
	 * sets it to null.
	 */
	private String loadError = null;
	private ProblemCollector problems = new ProblemCollector();
	private List loadedElements = null;
	private boolean loadCanceled = false;

    /**
     * The existing children are never changed here. Any exception is caught and only its message
     * is kept in loadError, and problems that are not fatal go to the ProblemCollector. The
     * monitor's total is the number of top-level elements plus one. Every element, including one
     * with an unknown tag, counts one unit of work.
     */
    public void loadFromXml(File file, IProgressMonitor monitor)
    {
		loadError = null;
		problems.clear();
		loadedElements = new ArrayList();
		loadCanceled = false;

		try
		{
			XmlReader loader = new XmlReader();
			loader.loadXMLFile(file);
			
    		XmlElement2 root = loader.getRootElement();
    		
    		List all = root.getChildren();
    		int tasks = all.size();
    		
    		monitor.beginTask("Reading diagram file " + file.getName() + " ...", tasks + 1);
    		
    		Iterator it = all.iterator();
    		while (it.hasNext())
    		{
    			XmlElement2 nextElement = (XmlElement2) it.next();
    			
    			String name = nextElement.getTagName();
    			// Elements are handled in file order. saveAsXml writes the databases element
    			// before any table, so databaseMap is already filled by the time FieldNode.fromXml
    			// receives it.
    			if ("databases".equals(name))
    			{
    				monitor.setTaskName("Reading databases...");
    				DatabaseInfo.loadDatabases(nextElement, problems, databaseMap);
    			}
    			else
    			if ("table".equals(name))
    			{
    				String tname = nextElement.getStringAttribute("name", "");
    				
    				monitor.setTaskName("Reading table " + tname + " ...");
    				
    				FieldNode nextModel = FieldNode.fromXml(nextElement, problems, databaseMap);
    				if (nextModel != null)
    					loadedElements.add(nextModel);
    			}
    			else
    			if ("note".equals(name))
    			{
    				monitor.setTaskName("Read note ...");
    				
    				NoteModel nextModel = NoteModel.deserialize(nextElement);
    				if (nextModel != null)
    					loadedElements.add(nextModel);
    			}
    			else
    			if ("text".equals(name))
    			{
    				monitor.setTaskName("Read text ...");
    				
    				TextModel nextModel = TextModel.fromElement(nextElement);
    				if (nextModel != null)
    					loadedElements.add(nextModel);
    			}
    			
    			// The cancel check runs after each element. On cancel, loadedElements keeps the
    			// elements read so far.
    			monitor.worked(1);
    			
    			// the flag is only set when reading was canceled
    			if (monitor.isCanceled())
    			{
    				loadCanceled = true;
    				return;
    			}
    		}
		}
		catch (Exception e)
		{
			loadError = e.getMessage();;
		}
    }
    
    /**
     * The first pass puts every loaded element into children. The second pass reconnects each
     * table against the complete list, so a relation to a table that comes later in the file can
     * still be resolved. loadedElements is set to null at the end, so each call needs a
     * loadFromXml before it.
     */
    public void finishLoading()
    {
    	// remove everything currently on diagram
    	removeAllChildren();
    	
		Iterator it = loadedElements.iterator();
		while (it.hasNext())
		{
			Object nextElement = it.next();
			if (nextElement instanceof FieldNode)
				addTable((FieldNode) nextElement);
			else
			if (nextElement instanceof NoteModel)
				addRelationship((NoteModel) nextElement);
			else
			if (nextElement instanceof TextModel)
				addRelationship((TextModel) nextElement);
		}

		// now connect relationships
		it = loadedElements.iterator();
		while (it.hasNext())
		{
			Object nextElement = it.next();
			if (nextElement instanceof FieldNode)
				((FieldNode) nextElement).reconnectRelations(children);
		}

		loadedElements.clear();
		loadedElements = null;
    }
    
    public String getLoadError()
    {
    	return loadError;
    }
    
    public boolean isLoadCanceled()
    {
    	return loadCanceled;
    }
    
    /**
     * Builds a new tree of the load's problems on every call.
     */
    public TreeNode getProblems()
    {
    	return problems.buildTree();
    }
}
