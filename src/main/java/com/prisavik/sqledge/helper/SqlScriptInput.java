/*
 * Editor input for an SQL script file, which can be tied to a database connection and to a list of
 * open sessions. An untitled input gets a numbered display name and points at a file in the plugin
 * state location. exists() reports false for it. getAdapter answers ILocationProvider with the
 * input itself and IWorkbenchAdapter with the inner adapter, and passes any other type to the
 * platform adapter manager. Equality and hashing depend only on the file. dispose, through
 * closeAll, closes every held session and clears the connection.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * An editor input for an SQL script file, optionally associated with database sessions and a connection.
 * <p>An untitled input is backed by a file in the plugin state location that does not exist yet.
 */
public class SqlScriptInput implements FileEditorInput, ILocationProvider
{
	/**
	 * Gives the workbench its label through getName, and reports no children, parent or image.
	 */
	private class WorkbenchAdapter implements IWorkbenchAdapter
    {

        public Object[] getChildren(Object o)
        {
            return null;
        }

        public ImageDescriptor getImageDescriptor(Object object)
        {
            return null;
        }

        public String getLabel(Object o)
        {
            return ((SqlScriptInput)o).getName();
        }

        public Object getParent(Object o)
        {
            return null;
        }

        private WorkbenchAdapter()
        {
        }
    }


	public File file;

	private WorkbenchAdapter adapter = new WorkbenchAdapter();
	/**
	 * Shared by all instances and raised once per untitled input, so the first is named "Untitled
	 * 1" and the second "Untitled 2".
	 */
	private static int untitledCount = 0;
	private boolean untitled;
	private String untitledName;
	/**
	 * Sessions held by this input; closeAll closes each one and empties the list.
	 */
	private List items = new ArrayList();
	private DatabaseConnection session = null;
	
	public SqlScriptInput(File file)
	{
		this.file = file;
		adapter = new WorkbenchAdapter();
		this.untitled = false;
	}
	
	public SqlScriptInput(File file, boolean isUntitled)
	{
		this(file);
		this.untitled = isUntitled;
		if (isUntitled)
		{
			// Incremented before the name is built, so numbering starts at 1.
			untitledCount++;
			untitledName = new StringBuffer("Untitled ").append(untitledCount).toString();
		}
	}
	
	public void addItem(DatabaseSession item)
	{
		items.add(item);
	}
	
	public void attach(List sessionList, DatabaseConnection session)
	{
		// The given list replaces the current one without being copied, so later addItem and
		// closeAll calls act on the caller's list.
		this.items = sessionList;
		this.session = session;
	}
	
	public List getItems()
	{
		return this.items;
	}
	
	public DatabaseConnection getSession()
	{
		return this.session;
	}
	
	public void setSession(DatabaseConnection session)
	{
		this.session = session;
	}
	
	
	public static SqlScriptInput createUntitled()
	{
		File temp = createTempFile();
		return new SqlScriptInput(temp, true);
	}
	
	
	public boolean exists()
	{
		// An untitled input reports false even when its backing file has already been written.
		return untitled ? false : file.exists();
	}
	
	
	public ImageDescriptor getImageDescriptor()
	{
		return ImageRegistry.SQL_FILE_ICON;
	}

	
	public String getName()
	{
		return untitled ? untitledName : file.getName();
	}

	public String getDisplayName()
	{
		String name = getName();
		if (getSession() != null)
		{
			// For example, a connection named "dev" and file "a.sql" give "[dev] a.sql".
			name = new StringBuffer("[").append(this.getSession().getConnectionName()).append("] ").append(name).toString();
		}
		
		return name;
	}

	
	public IPersistableElement getPersistable()
	{
		return null;
	}

	
	public String getToolTipText()
	{
		return untitled ? untitledName : file.getAbsolutePath();
	}

	public static Class iLocationProviderClass;
	public static Class iWorkbenchAdapterClass;
	
	public Object getAdapter(Class adapter)
	{
        // Each Class is looked up by name once and then cached in its public static field; a
        // ClassNotFoundException is rethrown as NoClassDefFoundError.
        Class class1 = iLocationProviderClass;
        if (class1 == null) {
            try {
                class1 = Class.forName("org.eclipse.ui.editors.text.ILocationProvider");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            iLocationProviderClass = class1;
        }
        
		if (class1.equals(adapter))
		{
			return this;
		}

        Class class2 = iWorkbenchAdapterClass;
        if (class2 == null) {
        	try {
        	class2 = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
        	}
        	catch(ClassNotFoundException classnotfoundexception) {
        		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        	}
        	iWorkbenchAdapterClass = class2;
        }
        if (class2.equals(adapter))
        {
            return this.adapter;
        }
		
		// Any adapter type other than the two above is resolved by the platform adapter manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	public IPath getPath(Object element)
	{
		// Only an element of this type yields a path, taken from its file's absolute path; any
		// other element gives null.
		if (element instanceof SqlScriptInput)
		{
			return Path.fromOSString(((SqlScriptInput)element).file.getAbsolutePath());
		}
		
		return null;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		
		if (obj instanceof SqlScriptInput)
		{
			SqlScriptInput ptr = (SqlScriptInput)obj;
			// Two inputs on the same file are equal even if one is untitled or they hold different
			// sessions.
			return file.equals(ptr.file);
		}
		
		return false;
	}
	
	public int hashCode()
	{
		// Hashes the file, matching equals, so inputs behave consistently as hash keys.
		return file.hashCode();	
	}

	/**
	 * Creates a file reference in the plugin state location.
	 * @return The file.
	 */
	private static File createTempFile()
	{
		// The name is an underscore plus the hash code of a new Object; only the reference is
		// built here, and nothing is written to disk.
		IPath path = SqlEdgePlugin.getDefault().getStateLocation().append("/_" + new Object().hashCode());
		return new File(path.toOSString());
	}

	/**
	 * Gets an underlying File associated with the editor.
	 * @return The File.
	 */
	public File getFile()
	{
		return file;
	}
	
	/**
	 * Closes all sessions of this input and clears its connection.
	 */
	public void closeAll()
	{
		// A null or empty list skips the loop, but the connection is cleared in every case.
		if (items != null && !items.isEmpty())
		{
			for (Iterator iter = items.iterator(); iter.hasNext();)
			{
				DatabaseSession thisSession = (DatabaseSession) iter.next();
				thisSession.close();
			}
			
			items.clear();
		}
		session = null;
	}
	
	/**
	 * Returns true if at least one session of this input is not open; false if all are open
	 * or there are no sessions.
	 */
	public boolean isAllDisconnected()
	{
		if (items != null && !items.isEmpty())
		{
			for (Iterator iter = items.iterator(); iter.hasNext();)
			{
				DatabaseSession thisSession = (DatabaseSession)iter.next();
				if (!thisSession.isOpen())
				{
					return true;
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	public void dispose()
	{
		// Releasing the input closes its sessions, so it must not be used for execution
		// afterwards.
		closeAll();
	}
}
