/*
 * Wizard page where the user edits the foreign keys of the table being designed in an editable
 * grid, and which then creates the designed table in the database when the user moves forward. The
 * viewer takes the model's table info as input, and the content and label providers turn each
 * ForeignKey into a row. The cell modifier writes edits back to the ForeignKey and redraws the
 * changed cell. On forward, the keys are validated and createSchemaObjects runs the generated
 * create-table, primary-key, index and foreign-key SQL in a progress dialog. The cancelled,
 * errorMessage and errorDetail fields carry the worker's outcome back to runCreation after the
 * dialog returns. createControl must run before initPage, because it builds the viewer and the
 * combo editor that initPage fills.
 */
package com.prisavik.sqledge.helper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class ForeignKeyWizardPage extends WizardPage implements WizardStep
{
  /**
   * These indices double as the numeric cell property names parsed in the cell modifier, so
   * property "1" means the primary table column.
   */
  private static final int NAME_COLUMN            = 0;
  private static final int PRIMARY_TABLE_COLUMN  = 1;
  private static final int PRIMARY_COLUMNS_COLUMN = 2;
  private static final int FOREIGN_KEY_COLUMNS_COLUMN = 3;

  private TableDesigner model;
  private ComboBoxCellEditor primaryTableEditor;
  private ScrollingTableViewer viewer;
  public Table table;

  private ViewContentProvider contentProvider = new ViewContentProvider();
  /**
   * These are relative weights for ColumnWeightData, not pixels; with a total of 110, the Primary
   * Table column gets about 20/110 of the spare width, and never less than 80 pixels.
   */
  private static int[] columnWidths = {30, 20, 30, 30};
  private static String[] columnTitles = {"Name", "Primary Table", "Primary Columns", "Foreign Key Columns"};
  /**
   * Set by the worker thread inside the progress dialog and read by runCreation only after dlg.run
   * returns.
   */
  private boolean cancelled = false;
  private String errorMessage = null;
  /**
   * Holds the SQL statement that failed, so runCreation can show it next to the message.
   */
  private String errorDetail = null;
  
  class ViewContentProvider implements IStructuredContentProvider 
  {
    /**
     * Zero-length typed template for toArray, so getElements returns a ForeignKey[]; a new array
     * is allocated whenever the list is not empty.
     */
    private ForeignKey[] elements = new ForeignKey[0];
    
    public ViewContentProvider()
    {
    }
     
    public void inputChanged(Viewer v, Object oldInput, Object newInput) 
    {
      // Each new TableInfo input clears any tooltip left on the table.
      if ( newInput instanceof TableInfo )
      {
        table.setToolTipText(null);
      }
    }
     
    public void dispose() 
    {
    }
    
    public Object[] getElements(Object instance) 
    {
      if ( instance instanceof TableInfo )
      {
        TableInfo ti = (TableInfo)instance;
        
        return ti.getForeignKeys().toArray(elements);
      }
      // Any other input, including null, yields no rows.
      return new Object[0];
    }
  }

  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
  {
    public String getColumnText(Object obj, int index) 
    {
      if ( obj == null )
      {
        return "";
      }
      
      if ( obj instanceof ForeignKey ) 
      {
        ForeignKey fk = (ForeignKey)obj;
        
        // Same column mapping as the cell modifier's getValue: 0 is getTargetCatalog, 1
        // getSourceTable, 2 getSourceColumnList, and any other index getTargetColumnList.
        if ( index == 0 )
        {
          return fk.getTargetCatalog();
        }
        else if ( index == 1 )
        {
          return fk.getSourceTable();
        }
        else if ( index == 2 )
        {
          return fk.getSourceColumnList();
        }
        else
        {
          return fk.getTargetColumnList();
        }
      }
      else
      {
        return getText(obj);
      }
    }
    
    public Image getColumnImage(Object obj, int index) 
    {
      return getImage(obj);
    }
    
    public Image getImage(Object obj) 
    {
      return null;    
    }

    public boolean isLabelProperty(Object element, String property)  
    {
      return false;
    }
  }
  /**
   * Create a new ForeignKeyWizardPage
   * 
   * @param wizard The wizard this page belongs to
   * @param model The table being designed
   */
  public ForeignKeyWizardPage( CreateTableWizard wizard, TableDesigner model )
  {
    // Page name "EnterFK" identifies this page within its wizard; the wizard argument is not
    // stored.
    super( "EnterFK" );
    setTitle( "Enter foreign keys" );
    setDescription( "Please enter the foreign keys." );
    this.model = model;
  }

  /**
   * Create a context menu for the table viewer
   * 
   */
  private void addContextMenu()
  {
    Action deleteAction = new Action("Delete")
    {
      {
        setId("deletecolumn");
      }
      
      public void run()
      {
        deleteSelectedRow();
      }
    };

    MenuManager contextMenu = new MenuManager("OptMenuColumnFK");  //$NON-NLS-1$
    contextMenu.add(deleteAction);
    // The menu is attached to the viewer's control, so viewer must already exist, as it does when
    // createControl calls this.
    Menu menu = contextMenu.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
  }
  
  /**
   * Create columns for the table
   * 
   */
  private void createColumns()
  {
    // Must match the lengths of columnWidths and columnTitles and the four column constants.
    int numberOfColumns = 4;
    
    table.setLinesVisible( true );
    table.setHeaderVisible( true );
    TableLayout layout = new TableLayout();
    table.setLayout( layout );
    
    for ( int index = 0; index < numberOfColumns; index++ )
    {
      TableColumn column = new TableColumn( table, SWT.NONE );
      
      layout.addColumnData(new ColumnWeightData( columnWidths[index], 80, true ));
      column.setText( columnTitles[index]);
      column.setAlignment( SWT.LEFT );
      column.setResizable( true );
    }
    // Runs after the columns exist, because the cell editors are bound by column index.
    setupCellEditors();
  }

  /**
   * Create cell editors for the table
   * 
   */
  private void setupCellEditors()
  {
    int numberOfColumns = 4;
    Table t = viewer.getTable();

    t.setEnabled(true);
    
    CellEditor [] editors = new CellEditor[numberOfColumns];
    
    editors[NAME_COLUMN] = new TextCellEditor(t);
    
    // The combo starts with one empty item; initPage replaces it with the model's table names, and
    // the editor's value is the selected index as an Integer.
    primaryTableEditor = new ComboBoxCellEditor(t, new String[] {""}, SWT.READ_ONLY); //$NON-NLS-1$
    editors[PRIMARY_TABLE_COLUMN] = primaryTableEditor;
     
    editors[PRIMARY_COLUMNS_COLUMN] = new ForeignKeyCellEditor(t, viewer, model);
    editors[FOREIGN_KEY_COLUMNS_COLUMN] = new ForeignKeyCellEditor(t, viewer, model);
     
    for ( int i = 0; i < numberOfColumns; i++ )    
    {
      viewer.addTraverseNavigation(editors[i]);
    }
    
    // The property names set here are parsed with Integer.parseInt in getValue and modify, so they
    // must be the column indices as strings.
    viewer.initColumnProperties(numberOfColumns);
    viewer.setCellEditors(editors);
    viewer.setCellModifier(new ICellModifier()
    {
      public boolean canModify(Object element, String property)
      {
        return true;
      }
  
      public Object getValue(Object instance, String property)
      {
        ForeignKey fk = (ForeignKey)instance;

        int col = Integer.parseInt(property);
        
        // The combo editor expects an index, so the key's table name is mapped to its position in
        // the list loaded by initPage.
        if ( col == PRIMARY_TABLE_COLUMN )
        {
          return model.indexOfTableName(fk.getSourceTable());
        }
        else if ( col == PRIMARY_COLUMNS_COLUMN )
        {
          return fk.getSourceColumnList();
        }
        else if ( col == FOREIGN_KEY_COLUMNS_COLUMN )
        {
          return fk.getTargetColumnList();
        }
        else
        {
          // NAME_COLUMN, index 0, lands here.
          return fk.getTargetCatalog();
        }
      }
  
      // Turns the editor value into a trimmed string and returns early if it equals the key's
      // current part. Otherwise it updates the matching ForeignKey field, marks the key copied and
      // redraws only the edited cell.
      public void modify(Object item, String property, Object value)
      {
        TableItem ti = null;
        
        if ( item instanceof Item )
        {
          ForeignKey fk = (ForeignKey)((Item)item).getData();

          // Rows with no bound ForeignKey are ignored.
          if ( fk == null )
          {
            return;
          }
          
          int col = Integer.parseInt(property);

          // A null editor value is stored as an empty string.
          String s = ""; //$NON-NLS-1$
           
          if ( value != null )
          {
            if ( col == PRIMARY_TABLE_COLUMN )
            {
              // The combo yields the selected index, so an index of 2 becomes getTableNameAt(2).
              int index = ((Integer)value).intValue();
              
              s = model.getTableNameAt(index);
            }
            else if ( value instanceof String )
            {
              s = (String)value;
            }
            else
            {
              s = value.toString();
            }
          }
          
          if ( s != null )
          {
            s = s.trim();
          }
          
          // If the current part equals the new text, the edit changes nothing; for example, typing
          // " ID " over "ID" returns here without marking the key copied.
          String s2 = fk.getNamePart(col, model.getDatabaseDialect());
          
          if ( s2 != null && s2.equals(s) )
          {
            return;
          }
          
          if ( col == NAME_COLUMN )
          {
            fk.setTargetCatalog(s);
          }
          else if ( col == PRIMARY_COLUMNS_COLUMN )
          {
            fk.setSourceColumnList(s);
          }
          else if ( col == FOREIGN_KEY_COLUMNS_COLUMN )
          {
            fk.setTargetColumnList(s);
          }
          else if ( col == PRIMARY_TABLE_COLUMN )
          {
            fk.setSourceTable(s);
          }
          fk.setCopied(true);
          
          if ( item instanceof TableItem )
          {
            ti = (TableItem)item;
          }
          if ( ti != null )
          {
            // Only this cell's text is updated, rather than refreshing the whole viewer.
            ti.setText(col, s);
          }
        }
      }
    });
  }
  
  public void focusTable()
  {
    viewer.getControl().setFocus();
  }
  
  /**
   * Create controls for the page
   * 
   */
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();

    layout.verticalSpacing = 6;
    layout.numColumns = 1;
    layout.marginWidth = 6;
    layout.marginHeight = 6;
    layout.horizontalSpacing = 6;
    container.setLayout(layout);

    // Sets the container as the page's control before its children are created.
    setControl(container);

    // SINGLE selection, so getSelectionIndex in deleteSelectedRow refers to at most one row.
    table = new Table( container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
    
    GridData data = new GridData(GridData.FILL_BOTH);
    data.verticalAlignment = SWT.TOP;
    data.horizontalSpan = 1;
    data.widthHint = 180;
    data.heightHint = 360;
    table.setLayoutData(data);

    // The viewer must exist before addContextMenu and createColumns run, since both use it.
    viewer = new ScrollingTableViewer(table);
    viewer.setContentProvider(contentProvider);
    viewer.setLabelProvider(new ViewLabelProvider());
    
    addContextMenu();
    createColumns();
    // Marked complete at once, because having no foreign keys is valid.
    setPageComplete(true);
  }

  public boolean performAction(boolean forward)
  {
    if ( forward )
    {
      // Returns the index of the first invalid key, or -1; with index 2, the third row is selected
      // and the model's error is shown, and the wizard stays on this page.
      int index = model.validateForeignKeys();
      
      if ( index > -1 )
      {
        // The index refers to the same foreign-key list the viewer shows, so it matches the row
        // order.
        ForeignKey fk = (ForeignKey)model.getTableModel().getForeignKeys().get(index);
        viewer.setSelection(new StructuredSelection(fk), true);
        ErrorDialogs.showError( getShell(), model.getError() );
        return false;
      }
      
      return runCreation();
    }
    else
    {
    	// Going back clears completion until initPage runs again on forward entry.
    	this.setPageComplete(false);
    }
    return true;
  }
  
  /**
   * Initialize controls with values
   * 
   */
  public boolean initPage(boolean forward)
  {
    if ( forward )
    {
      // The combo is refilled on each forward entry, so it lists the model's table names as they
      // are at that point.
      primaryTableEditor.setItems(model.getTableNames());
      viewer.setInput(model.getTableModel());
      setPageComplete(true);
    }
    return true;
  }

  /**
   * Delete the currently selected row of the table
   * 
   */
  public void deleteSelectedRow()
  {
    // Rows follow the model's list order, so the row index doubles as the list index; -1 means
    // nothing is selected.
    int index = table.getSelectionIndex();
    
    if ( index < 0 )
    {
      return;
    }
    model.removeForeignKey(index);
    // Resetting the input rebuilds all rows from the model after the removal.
    viewer.setInput(model.getTableModel());
  }

  private int countTasks()
  {
    // The first task is creating the table. For a primary key, 2 indexes and 3 foreign keys, the
    // count is 1 + 1 + 2 + 3 = 7.
    int count = 1;
    
    if ( model.getPrimaryKeySql() != null )
    {
      count += 1;
    }
   
    if ( model.getIndexSql() != null )
    {
      count += model.getIndexSql().size();
    }
    
    if ( model.getForeignKeySql() != null )
    {
      count += model.getForeignKeySql().size();
    }
    return count;
  }
  
  private boolean runCreation()
  {
    try
    {
      // The shared flags are cleared first so a previous run's outcome cannot leak into this one.
      cancelled = false;
      errorMessage = null;
      errorDetail = null;
      
      IRunnableWithProgress runnable = new IRunnableWithProgress()
      {
        public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
        {
          try
          {
            createSchemaObjects(monitor);
          }
          catch (Exception ex)
          {
            // Anything that escapes createSchemaObjects is recorded instead of being thrown
            // through dlg.run.
            errorMessage = ex.getMessage();
          }
          finally
          {
            monitor.done();
          }
        }
      };

      ProgressMonitorDialog dlg = new ProgressMonitorDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() );
      
      // fork is true, so the runnable runs off the UI thread, and cancelable is true; run returns
      // only after the runnable finishes.
      dlg.run( true, true, runnable );
      
      // Cancellation is checked before errors and returns false without showing a dialog.
      if ( cancelled )
      {
        return false;
      }
  
      if ( errorMessage != null )
      {
        if ( errorDetail != null )
        {
          SqlMessageDialog.show( getControl().getShell(), "Error", errorMessage, errorDetail, model.getConnection() );
        }
        else
        {
          ErrorDialogs.showError( errorMessage );
        }
        return false;
      }
    }
    catch ( Exception ex )
    {
      ErrorDialogs.showError( ex.getLocalizedMessage() );
      return false;
    }
    
    // The model is marked dirty only after every statement succeeded.
    model.setDirty(true);
    return true;
  }

  private void dropTable( DatabaseConnection conn )
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      
      sb.append("drop table ");
      // The table name is qualified with model.getName() and quoted for the connection's dialect.
      sb.append( IdentifierQuoter.quote(model.getName(), model.getTableName(), conn.getDialect()) );
      
      conn.execute(sb.toString());
    }
    catch ( Exception ex)
    {
    }
  }

  private void createSchemaObjects( final IProgressMonitor monitor )
  {
    DatabaseConnection conn = null;
    
    try
    {
      model.reset();
      // reset and generateScript must run before countTasks, which reads the generated SQL.
      model.generateScript();

      int total = countTasks();
      
      // The monitor's total is one more than the task count; worked(1) is called once per
      // successful statement.
      monitor.beginTask( "Creating table " + model.getTableName() + "...", total+1 );

      // A separate connection is opened for this run and closed in the finally block.
      conn = model.getConnection().openConnection();

      boolean all_created = true;
     
      try
      {
        monitor.setTaskName( "Creating table " + model.getTableName() + "..." );
        conn.execute( model.getCreateTableSql() );
        monitor.worked( 1 );
      }
      catch ( Exception ex )
      {
        // No drop is attempted here, since the table creation itself failed.
        errorMessage = ex.getLocalizedMessage();
        errorDetail = model.getCreateTableSql();
        all_created = false;
      }
      
      if ( !all_created )
      {
        return;
      }
      
      // Cancellation is polled only after the table and after the primary key, not inside the
      // index or foreign-key loops.
      if ( monitor.isCanceled() )
      {
        cancelled = true;
        return;
      }
      
      if ( model.getPrimaryKeySql() != null )
      {
        try
        {
          monitor.setTaskName( "Creating primary key..." );
          conn.execute( model.getPrimaryKeySql() );
          monitor.worked( 1 );
        }
        catch ( Exception ex )
        {
          errorMessage = ex.getLocalizedMessage();
          errorDetail = model.getPrimaryKeySql();
          // From this step on, a failure also tries to drop the newly created table before
          // returning.
          dropTable(conn);
          all_created = false;
        }
        
        if ( !all_created )
        {
          return;
        }

        if ( monitor.isCanceled() )
        {
          cancelled = true;
          return;
        }
      }
      
      List indexes = model.getIndexSql();
      for ( int i = 0; i < indexes.size(); i++ )
      {
        String sql = (String)indexes.get(i);
        
        try
        {
          monitor.setTaskName("Creating index...");
          conn.execute(sql);
          monitor.worked( 1 );
        }
        catch ( Exception ex )
        {
          errorMessage = ex.getLocalizedMessage();
          errorDetail = sql;
          dropTable(conn);
          all_created = false;
          // Stops at the first failing index, so the indexes after it and all foreign keys are
          // never attempted.
          break;
        }
      }
      if ( !all_created )
      {
        return;
      }
      List fkeys = model.getForeignKeySql();
      for ( int i = 0; i < fkeys.size(); i++ )
      {
        String sql = (String)fkeys.get(i);
        
        try
        {
          monitor.setTaskName("Creating foreign key...");
          conn.execute(sql);
          monitor.worked( 1 );
        }
        catch ( Exception ex )
        {
          errorMessage = ex.getLocalizedMessage();
          errorDetail = sql;
          dropTable(conn);
          all_created = false;
          // Stops at the first failing foreign key and skips the rest.
          break;
        }
      }
    }
    catch ( Exception ex )
    {
      // Covers failures in reset, generateScript or opening the connection; errorDetail stays
      // null, so runCreation shows a plain error.
      errorMessage = ex.getLocalizedMessage();
    }
    finally
    {
      if ( conn != null )
      {
        try
        {
          // Close failures are ignored so they cannot replace an earlier error.
          conn.close();
        }
        catch ( Exception ex )
        {
        }
      }
    }
  }
}
