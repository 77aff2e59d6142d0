/*
 * Provides the foreign-key step of a create-table wizard: a table viewer lists the model's
 * incoming relations and lets the user edit each one's name, primary table, primary columns and
 * foreign-key columns in place. canAdvance fills the primary-table combo and the viewer input from
 * the model, so createControl must already have run. On confirm, canGoBack validates the rows,
 * then runs the generated create table, primary key, index and foreign key statements in a
 * cancellable progress dialog. The background run reports back through the cancelled, errorMessage
 * and errorStatement fields. The UI thread reads them once the dialog returns.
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

public class ForeignKeyPage extends WizardPage implements ValidatingWizardPage2 {

	/**
	 * Column indexes, used both as cell-editor slots and as the numbers the cell modifier parses
	 * from its property string; COL_FOREIGN_KEY_COLUMNS + 1 gives the column count of 4.
	 */
	private final static int COL_NAME = 0;
	private final static int COL_PRIMARY_TABLE = 1;
	private final static int COL_PRIMARY_COLUMNS = 2;
	private final static int COL_FOREIGN_KEY_COLUMNS = 3;
	
	private TableSchema keyModel;
	
	private ComboBoxCellEditor primaryTableEditor;
	
	private LazyLoadingTableViewer tableViewer;
	public Table table;

	private ViewContentProvider contentProvider = new ViewContentProvider();

	/**
	 * Weights in the same order as columnTitles; createColumns also gives every column a minimum
	 * width of 80 pixels.
	 */
	private static int[] columnWidths = new int[] {30, 20, 30, 30};
	private static String[] columnTitles = new String[] {"Name", "Primary Table", "Primary Columns", "Foreign Key Columns"};

	/**
	 * Written by the runnable on the progress dialog's worker thread and read on the UI thread
	 * after the dialog returns; runCreateTable resets all three before each run.
	 */
	private boolean cancelled = false;
	private String errorMessage = null;
	private String errorStatement = null;
	
	
	public ForeignKeyPage(CreateTableWizard wizard, TableSchema entityModel) {
		super("EnterFK");
		setTitle("Enter foreign keys");
		setDescription("Please enter the foreign keys.");
		this.keyModel = entityModel;
	}
	
	

	/**
	 * Adds a context menu to the table control whose only action, Delete, removes the selected row
	 * through deleteSelectedColumn.
	 */
	private void addDeleteMenu() {
		final MenuManager menuMgr = new MenuManager("OptMenuColumnFK"); 
		 
		Action deleteColumnAction = new Action("Delete") {
			@Override
			public void run() {
				deleteSelectedColumn();
			}
		};
		deleteColumnAction.setId("deletecolumn");
		
		menuMgr.add(deleteColumnAction);
		
	    Menu menu = menuMgr.createContextMenu(tableViewer.getControl());  
	    tableViewer.getControl().setMenu(menu);
	}
	
	/**
	 * Needs tableViewer to exist, because setupCellEditors reads it; adding column data in the
	 * same loop keeps each weight paired with its column.
	 */
	private void createColumns() {
		int size = COL_FOREIGN_KEY_COLUMNS + 1;
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableLayout tl = new TableLayout();
		table.setLayout(tl);
		int i;
		
		for (i = 0; i < size; i++) {
			TableColumn column = new TableColumn(table, SWT.NULL);
			tl.addColumnData(new ColumnWeightData(columnWidths[i], 80, true));
			column.setText(columnTitles[i]);
			column.setAlignment(SWT.LEFT);
			column.setResizable(true);
		}
		
		setupCellEditors();
	}
	
	private void setupCellEditors() {
		int size = COL_FOREIGN_KEY_COLUMNS + 1;

		Table tree = tableViewer.getTable();
		tree.setEnabled(true);

		// set up cell editors
		CellEditor[] editors = new CellEditor[size];
		editors[COL_NAME] = new TextCellEditor(tree);
		// Starts with a single empty item, and canAdvance later sets the real table names; being
		// read-only, the combo's value is an item index, not text.
		primaryTableEditor = new ComboBoxCellEditor(tree, new String[] {""}, SWT.READ_ONLY);
		editors[COL_PRIMARY_TABLE] = primaryTableEditor;
		editors[COL_PRIMARY_COLUMNS] = new ConnectionCellEditor(tree, tableViewer, keyModel);
		editors[COL_FOREIGN_KEY_COLUMNS] = new ConnectionCellEditor(tree, tableViewer, keyModel);

		for (int i = 0; i < size; i++) {
			tableViewer.addTraverseHandling(editors[i]);
		}

		tableViewer.setColumnCount(size);
		tableViewer.setCellEditors(editors);

		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {

				return true;
			}

			public Object getValue(Object element, String property) {
				TableRelation relation = (TableRelation) element;
				int col = Integer.parseInt(property);

				if (col == COL_PRIMARY_TABLE) {
				    // The combo expects an Integer index, so the master table name is mapped to
				    // its position in the model; this matches the combo only because canAdvance
				    // sets the items from getTableNames.
				    return Integer.valueOf(keyModel.indexOfTable(relation.getMasterTable()));
				} else if (col == COL_PRIMARY_COLUMNS) {
				    return relation.getMasterColumnsText();
				} else if (col == COL_FOREIGN_KEY_COLUMNS) {
				    return relation.getForeignColumnsText();
				} else {
					return relation.getAlias();
				}
			}

			// The viewer passes the TableItem, not the relation, so the relation is taken from the
			// item's data, and a row with no data is ignored.
			public void modify(Object element, String property, Object value) {
				if (element instanceof Item) {
					Object data = ((Item) element).getData();
					TableRelation relation = (TableRelation) data;
					if (data == null) return;
					int col = Integer.parseInt(property);

					String text = "";
					if (value != null) {
						if (col == COL_PRIMARY_TABLE) {
							// Turns the combo index back into a name, e.g. choosing the third
							// entry gives value 2 and the name from getTableNameAt(2).
							int i = ((Integer)value).intValue();
							text = keyModel.getTableNameAt(i);
						} else if (value instanceof String) {
							text = (String) value;
						} else {
							text = value.toString();
						}
					}
					if (text != null) text = text.trim();

					// An edit that leaves the column's current value unchanged returns here, so
					// the relation is neither changed nor marked ignored.
					String curValue = relation.getNameAt(col, keyModel.getConnection());
					if (curValue != null && curValue.equals(text)) {
						return;
					}

					if (col == COL_NAME) {
						relation.setAlias(text);
					} else if (col == COL_PRIMARY_COLUMNS) {
						relation.setMasterColumnsText(text);
					} else if (col == COL_FOREIGN_KEY_COLUMNS) {
					    relation.setForeignColumnsText(text);
					} else if (col == COL_PRIMARY_TABLE) {
						relation.setMasterTable(text);
					}
					
					relation.setIgnored(true);
					
					TableItem item = null;
					if (element instanceof TableItem) {
						item = (TableItem) element;
					}

					if (item != null) {
						// Updates the item's text directly, because isLabelProperty returns false
						// and the viewer would not relabel the row on its own.
						item.setText(col, text);
						
					}
				};
			}
		});
	}

	public void focusTable() {
		tableViewer.getControl().setFocus();
	}

	/**
	 * This function will create contents for the dialog.
	 * @param parent the parent composite to contain the dialog area
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		gridLayout.horizontalSpacing = 6;
		container.setLayout(gridLayout);
		setControl(container);

		table = new Table(container, SWT.SINGLE | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalAlignment = SWT.TOP;
		gridData.horizontalSpan = 1;
		gridData.widthHint = 180;
		gridData.heightHint = 360;
		table.setLayoutData(gridData);

		tableViewer = new LazyLoadingTableViewer(table);
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ViewLabelProvider());

		addDeleteMenu();
		
		createColumns();

		// The page counts as complete from the start; validation happens in canGoBack instead.
		setPageComplete(true);
	}

	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Passed to toArray only as a type witness; with length 0, toArray allocates a new
		 * TableRelation array sized to the list on each call.
		 */
		private TableRelation[] cachedRows = new TableRelation[0];

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof DbObject) {
				table.setToolTipText(null);
			}
		}
		
		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			if (parent instanceof DbObject) {
				DbObject source = (DbObject) parent;
				
				// Rows are the input's incoming relations in list order, which lets row indexes be
				// used as list indexes elsewhere.
				return source.getIncoming().toArray(cachedRows);
			}
			return new Object[0];
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(Object obj, int columnIndex) {
			if (obj == null) {
				return "";
			}

			if (obj instanceof TableRelation) {
				TableRelation relation = (TableRelation) obj;
				if (columnIndex == COL_NAME) {
					return relation.getAlias();
				} else if (columnIndex == COL_PRIMARY_TABLE) {
					return relation.getMasterTable();
				} else if (columnIndex == COL_PRIMARY_COLUMNS) {
					return relation.getMasterColumnsText();
				} else {
					return relation.getForeignColumnsText();
				}
			}

			return this.getText(obj);
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
		 *      int)
		 */
		public Image getColumnImage(Object obj, int columnIndex) {
			return getImage(obj);
		}

		@Override
		public Image getImage(Object obj) {
			return null;
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No property change triggers a relabel; the cell modifier refreshes the changed cell
			// itself.
			return false;
		}
	}

	/**
	 * With confirmForward set, validateForeignKeys gives the index of a failing row or -1. A
	 * failing row is selected and revealed, its error is shown and navigation stops; otherwise the
	 * result of running the SQL decides. Without it, the page is marked incomplete and navigation
	 * is allowed.
	 */
	public boolean canGoBack(boolean confirmForward) {
		if (confirmForward) {
			int i = keyModel.validateForeignKeys();
			if (i > -1) {
				// Uses the validation index directly on the incoming list, which is the same list
				// the content provider shows.
				TableRelation tc = (TableRelation) keyModel.getTableModel().getIncoming().get(i);
				tableViewer.setSelection(new StructuredSelection(tc), true);
				ErrorReporter.showError(getShell(), keyModel.getErrorMessage());
				return false;
			} else {
				return runCreateTable();
			}
		}
		else {
			setPageComplete(false);
			return true;
		}
	}

	public boolean canAdvance(boolean confirmForward) {
		if (confirmForward) {
			// Reloads the combo items and the viewer input on each forward entry, so tables or
			// relations changed on earlier pages show up here.
			primaryTableEditor.setItems(keyModel.getTableNames());
			
			tableViewer.setInput(keyModel.getTableModel());
			
			setPageComplete(true);
		}

		return true;
	}
	
	public void deleteSelectedColumn() {
		// The selection index equals the position in the incoming list, because the content
		// provider keeps list order; the input is set again afterwards to refresh the rows.
		int i = table.getSelectionIndex();
		if (i < 0) return;
		
		keyModel.removeForeignKeyRow(i);
		tableViewer.setInput(keyModel.getTableModel());
	}
	
	/**
	 * One unit for create table, one for the primary key statement if present, and one per index
	 * and foreign key statement; e.g. no primary key, no indexes and two foreign keys gives 1 + 0
	 * + 0 + 2 = 3.
	 */
	private int countTasks() {
		int tasks = 1;
		if (keyModel.getAlterTableSql() != null) {
			tasks ++;
		}
		if (keyModel.getCreateIndexSqls() != null) {
			tasks += keyModel.getCreateIndexSqls().size();
		}
		if (keyModel.getForeignKeySqls() != null) {
			tasks += keyModel.getForeignKeySqls().size();
		}
		
		return tasks;
	}
	
	private boolean runCreateTable() {
		try {
			cancelled = false;
			errorMessage = null;
			errorStatement = null;
			
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						createTablesWithProgress(monitor);
					}
					catch (Exception e) {
						// An exception escaping createTablesWithProgress leaves errorStatement
						// null, so it is shown through ErrorReporter rather than the SQL error
						// dialog.
						errorMessage = e.getMessage();
					} finally {
						monitor.done();
					}
				}
			};
			
			// Runs the operation forked and cancellable, so createTablesWithProgress runs off the
			// UI thread and the fields are only read after run returns.
			new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(true, true, op);
			
			// A cancel has already dropped the table, so no error is shown and the page stays.
			if (cancelled) return false;
			
			if (errorMessage != null) {
				if (errorStatement != null) {
					SqlErrorDialog.showDialog(getControl().getShell(), "Error", errorMessage, errorStatement, keyModel.getDatabase());
				} else {
					ErrorReporter.showError(errorMessage);
				}
				
				return false;
			}
			
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return false;
		}
		
		// Reached only when no statement failed and the run was not cancelled.
		keyModel.setModified(true);
		
		return true;
		
	}
	
	private void dropTable(DatabaseSession db) {
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("drop table ");
			// The table name is qualified with the model name and quoted according to the
			// session's settings.
			buf.append(IdentifierQuoter.qualifiedName(keyModel.getTableName(), keyModel.getModelName(), db.getSettings()));
			
			// Exceptions from the drop are swallowed, so a failed cleanup does not replace the
			// error already recorded for the failing statement.
			db.executeStatement(buf.toString());
		} catch (Exception e) {
		}
	}
	
	private void createTablesWithProgress(IProgressMonitor monitor) {
		DatabaseSession db = null;
		
		try {
			// re-generate the script to create table
			keyModel.reset();
			// Regenerating on every run means edits made since the last attempt are reflected in
			// both the statements and the task count.
			keyModel.generateScript();
			int tasks = countTasks();
			
			// The total is countTasks, which already counts the create table step.
			// With a primary key, two indexes and one foreign key, countTasks gives 1 + 1 + 2 + 1
			// = 5, so the monitor expects 5 units.
			monitor.beginTask("Creating table " + keyModel.getModelName() + "...", tasks);
			
			// Opened after beginTask and closed in the finally block on every path, including
			// early returns.
			db = keyModel.getDatabase().openConnection();
			
			try {
				monitor.setTaskName("Creating table " + keyModel.getModelName() + "...");
				db.executeStatement(keyModel.getCreateTableSql());
				monitor.worked(1);
			} catch (Exception e) {
				errorMessage = e.getLocalizedMessage();
				errorStatement = keyModel.getCreateTableSql();
				
				
				// The create statement failed, so there is no table to drop and the method returns
				// straight away.
				return;
			}
			
			// Cancel is only checked after the create table and primary key steps. Returning here
			// drops the created table and makes runCreateTable return false.
			if (monitor.isCanceled()) {
				cancelled = true;
				dropTable(db);
				return;
			}
			
			if (keyModel.getAlterTableSql() != null ) {
				try {
					monitor.setTaskName("Creating primary key...");
					db.executeStatement(keyModel.getAlterTableSql());
					
					monitor.worked(1);
				} catch (Exception e) {
					errorMessage = e.getLocalizedMessage();
					errorStatement = keyModel.getAlterTableSql();
					dropTable(db);
					
					return;
				}
				
				if (monitor.isCanceled()) {
					cancelled = true;
					dropTable(db);
					return;
				}
			}
			
			List<String> sqls = keyModel.getCreateIndexSqls();
			
			// Each index statement is one unit of work; the first failure records that statement,
			// drops the table and skips everything after it.
			for (int i = 0; i < sqls.size(); i ++) {
				String sql = (String)sqls.get(i);
				
				try {
					monitor.setTaskName("Creating index...");
					db.executeStatement(sql);
					monitor.worked(1);
				} catch (Exception e) {
					errorMessage = e.getLocalizedMessage();
					errorStatement = sql;
					dropTable(db);
					
					return;
				}
			}
			
			sqls = keyModel.getForeignKeySqls();
			
			// Foreign keys run last, after every index, and a failure here also drops the newly
			// created table.
			for (int i = 0; i < sqls.size(); i ++) {
				String sql = (String)sqls.get(i);
				
				try {
					monitor.setTaskName("Creating foreign key...");
					db.executeStatement(sql);
					monitor.worked(1);
				} catch(Exception e) {
					errorMessage = e.getLocalizedMessage();
					errorStatement = sql;
					dropTable(db);
					
					return;
				}
			}		
			
			
		} catch (Exception e) {
			// Covers failures outside the per-statement handlers, such as script generation or
			// opening the connection, which leave only a message.
			errorMessage = e.getLocalizedMessage();
		}finally {
			if (db != null) {
				try {
					// Errors while closing are ignored, so they cannot hide the outcome recorded
					// above.
					db.close();
				} catch (Exception e1) {
				}
			}
		}
	}
}
