/*
 * Shows the column definitions held by a TableDesigner model as an editable seven-column table on
 * a wizard page. createControl builds the table and its viewer, then adds the delete menu, the
 * columns and one cell editor per column. The anonymous cell modifier turns each editor value into
 * a call on the matching ColumnDefinition setter and marks the row as changed. refreshPage and
 * deleteSelectedColumn reload the rows from columnModel.getTableModel(). validatePage asks the
 * model to check its columns and selects the first column that fails.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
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

public class ColumnEntryPage extends WizardPage implements WizardStep {

    /**
     * These indexes are used both as table positions and as the cell-modifier property (getValue
     * and modify parse the property string into one of them), so they must match the order of
     * columnWeights and columnHeaders.
     */
    private static final int NAME_COLUMN     = 0;
    private static final int TYPE_COLUMN     = 1;
    private static final int SIZE_COLUMN     = 2;
    private static final int DECIMALS_COLUMN = 3;
    private static final int NULLABLE_COLUMN = 4;
    private static final int DEFAULT_COLUMN  = 5;
    private static final int EXTRA_COLUMN    = 6;
    
    /**
     * Supplies the type names shown in the type combo, the column list itself, validation and
     * deletion.
     */
    private TableDesigner columnModel;
    private ScrollingTableViewer tableViewer;    
    private ViewContentProvider contentProvider = new ViewContentProvider();
    public Table columnTable;
    /**
     * configureColumns loops over this array's length and indexes columnHeaders with the same
     * counter, so the two arrays must have equal length; each weight also gets a minimum width of
     * 80.
     */
    private static int columnWeights[] = new int[] { 20, 16, 8, 8, 8, 10, 20 };
    private static String[] columnHeaders = new String[] { "Name", "Type", "Size", "Decimal Digits", "Nullable", "Default","Extra Properties"};
    
    /**
     * Creates the column entry page.
     */
    public ColumnEntryPage(CreateTableWizard wizard, TableDesigner columnModel) {
        // The page name is "EnterColumns"; the page starts incomplete (see createControl) until
        // refreshPage(true) is called.
        super("EnterColumns");
        setTitle("Enter column information");
        setDescription("Please enter the column information.");
        this.columnModel = columnModel;
    }

    /**
     * Must run after tableViewer is created, because the context menu is attached to the viewer's
     * control; "Delete" removes the row selected in the table.
     */
    private void createColumnMenu(){
        // Create the action to delete a column
        MenuManager delColumnMgr = new MenuManager("OptMenuColumn");
       
        // Create the action
        Action deleteColumnAction = new Action("Delete"){
            {
                setId("deletecolumn");
            }
            public void run(){
                deleteSelectedColumn();
            }
        };
        delColumnMgr.add(deleteColumnAction);
        
        // Create the context menu
        Menu menu = delColumnMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
    }

    /**
     * Adds one left-aligned, resizable SWT column per weight, with the layout sharing the width by
     * weight, and then installs the cell editors.
     */
    private void configureColumns() {
        
        int numColumns = columnWeights.length;
        columnTable.setLinesVisible(true);
        columnTable.setHeaderVisible(true);
        TableLayout layout = new TableLayout();
        columnTable.setLayout(layout);
        
        for (int i = 0; i < numColumns; i++) {
            final TableColumn column = new TableColumn(columnTable, SWT.NONE);
            layout.addColumnData(new ColumnWeightData(columnWeights[i], 80,
                true));
            column.setText(columnHeaders[i]);
            column.setAlignment(SWT.LEFT);
            column.setResizable(true);
        }

        // configure cell editors.
        configureCellEditors();
    }
    
    /**
     * Each editor sits at its column's index. The type combo lists columnModel.getColumnNames(),
     * and the nullable combo holds "No" at index 0 and "Yes" at index 1; getValue and modify
     * convert between these indexes and the model's values.
     */
    private void configureCellEditors() {
        // Configure Editor for Object Column.
        int numColumns = columnWeights.length;
        Table table = tableViewer.getTable();
            
        table.setEnabled(true);
        CellEditor[] cellEditors = new CellEditor[numColumns];
        cellEditors[NAME_COLUMN] = new TextCellEditor(table);
        
        cellEditors[TYPE_COLUMN] = new ComboBoxCellEditor(table, columnModel.getColumnNames(), SWT.READ_ONLY);        
        cellEditors[SIZE_COLUMN] = new IntegerCellEditor(table);
        cellEditors[DECIMALS_COLUMN] = new IntegerCellEditor(table);
        cellEditors[NULLABLE_COLUMN] = new ComboBoxCellEditor(table, new String[]{"No","Yes"}, SWT.READ_ONLY);
        cellEditors[DEFAULT_COLUMN] = new TextCellEditor(table);
        cellEditors[EXTRA_COLUMN] = new TextCellEditor(table);
 
        // allows tab traversal between cell editors         
        for (int i = 0; i < cellEditors.length; i++)
        {
            // Every editor, including the combos, is registered, so tabbing moves through all
            // seven cells of a row.
            tableViewer.addTraverseNavigation(cellEditors[i]);
        }
            
        tableViewer.initColumnProperties(numColumns);
        tableViewer.setCellEditors(cellEditors);
        tableViewer.setCellModifier(new ICellModifier()
        {
            public boolean canModify(Object obj, String str)
            {
                
                return true;
            }

            // Returns what each editor expects: a combo index for type and nullable, an Integer
            // for size and decimals, and the column's string value for everything else.
            public Object getValue(Object el, String property)
            {
                ColumnDefinition column = (ColumnDefinition) el;
                
                // property will be column number.
                int columnIndex = Integer.parseInt(property);
                
                if (columnIndex == TYPE_COLUMN) {
                    // Return the column type.
                    return getColumnModel(ColumnEntryPage.this).indexOfColumn(column.getTypeName());
                } else if (columnIndex == SIZE_COLUMN) {
                    // A negative size reaches the integer editor as -1, which stands for "no
                    // size".
                    int size = column.getSize();
                    if (size < 0){
                        // Use another value instead of empty string.
                        return new Integer(-1);
                    }
                    return new Integer(size);
                } else if (columnIndex == DECIMALS_COLUMN) {
                    int scale = column.getScale();
                    // Unlike size, a scale of 0 is also sent to the editor as -1.
                    if (scale <= 0) {
                        // Use another value instead of empty string.
                        return new Integer(-1);
                    }
                    return new Integer(scale);
                } else if (columnIndex == NULLABLE_COLUMN) {
                    // Combo box index.
                    return column.isNullable() ? new Integer(1):new Integer(0);
                }
                
                // Return the value.
                return (Object) column.valueAt(columnIndex);
            }

            // Turns an editor value into a string, skips the update when it matches the current
            // string, writes it through the matching setter, marks the column and rewrites only
            // that cell's text.
            public void modify(Object element, String property, Object value)
            {
                // Obtain the select table row.
                if (element == null || !(element instanceof Item))
                    return;
                
                // The viewer passes the table Item, not the model object; the ColumnDefinition is
                // attached as the item's data.
                ColumnDefinition column = (ColumnDefinition)((Item) element).getData();

                if (column == null) {
                    return;
                }
                
                // get column index.
                int columnIndex = Integer.parseInt(property);
                
                // Update new value to model row.
                String newValue = "";
                // Stays -1 unless the type column is edited; only the type branch passes it to
                // setJdbcType.
                int newType = -1;
                if (value != null) {
                    if (columnIndex == TYPE_COLUMN) {
                        // The combo value is an index into the model's type list, which is
                        // converted back into both the type name and the JDBC type code.
                        int index = (Integer) value;
                        
                        newValue = getColumnModel(ColumnEntryPage.this).getColumnName(index);
                        newType = getColumnModel(ColumnEntryPage.this).getColumnType(index);
                    } else if (columnIndex == SIZE_COLUMN) {
                        if (!(value instanceof Integer)) {
                            ErrorDialogs.showError("Column size must be a integer.");
                            return;
                        }
                        newValue = value.toString();
                    } else if (columnIndex == DECIMALS_COLUMN) {
                        if (!(value instanceof Integer)) {
                            ErrorDialogs.showError("Number of decimal digits must be a integer.");
                            return;
                        }
                        newValue = value.toString();
                    } else if (columnIndex == NULLABLE_COLUMN) {
                        // Combo index 0 maps to "No" and any other index maps to "Yes", matching
                        // the order of the nullable editor's items.
                        newValue = ((Integer) value).intValue() == 0 ? "No":"Yes";
                    } else {
                        if (value instanceof String) {
                            newValue = (String) value;
                        } else {
                            newValue = value.toString();
                        }
                    }
                }
                // Trimming means that " x " compared with an old value of "x" counts as unchanged,
                // and the stored name, default or comment never keeps surrounding blanks.
                newValue = (newValue == null) ? newValue : newValue.trim();

                // Get the old value;
                String oldValue = column.valueAt(columnIndex);
                // An unchanged value returns before setMarked, so the row's marked state and its
                // nullable display stay as they were.
                if (oldValue != null && oldValue.equals(newValue)){
                    // nothing changed.
                    return;
                }

                // Assign the new value of the selected column.
                if (columnIndex == NAME_COLUMN) {
                    column.setName(newValue);
                } else if (columnIndex == TYPE_COLUMN) {
                    column.setTypeName(newValue);
                    column.setJdbcType(newType);
                } else if (columnIndex == SIZE_COLUMN || columnIndex == DECIMALS_COLUMN) {
                    // An empty string becomes -1 before Integer.valueOf is reached, so clearing
                    // the cell stores "no size" instead of failing. For example, "" gives -1, the
                    // value stored is -1 and the cell then shows "".
                    int numValue = SqlUtil.isEmpty(newValue) ? -1 :
                        Integer.valueOf(newValue).intValue();
                    
                    if (columnIndex == SIZE_COLUMN) {
                        column.setSize(numValue); 
                    } else {
                        column.setScale(numValue);
                    }
                    
                    if (numValue < 0)
                        newValue = "";
                } else if (columnIndex == NULLABLE_COLUMN) {
                    // Only "No", in any letter case, makes the column non-nullable; every other
                    // string sets nullable to true.
                    boolean nullable = (newValue != null && "No".equalsIgnoreCase(newValue)) ? false :true;
                    column.setNullable(nullable);
                } else if (columnIndex == DEFAULT_COLUMN) {
                    column.setDefaultValue(newValue);
                } else if (columnIndex == EXTRA_COLUMN) {
                    column.setComment(newValue);
                }
                
                // Set the content modified status.
                column.setMarked(true);
                
                // Refresh the content
                TableItem selectedRow = (element instanceof TableItem) ?
                    (TableItem) element : null;
                if (selectedRow != null) {
                    // Only the edited cell of the row is redrawn; for size and decimals a negative
                    // number is written as "".
                    selectedRow.setText(columnIndex, newValue);
                }
            }
        });
    }

    /**
     * Only works after createControl, since tableViewer is created there.
     */
    public void setFocusOnTable() {
        tableViewer.getControl().setFocus();
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite mainPanel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 6;
        layout.numColumns = 1;
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.horizontalSpacing = 6;
        mainPanel.setLayout(layout);
        setControl(mainPanel);
        
        // Create the column table.
        int tableStyle = SWT.SINGLE | SWT.BORDER
        | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
        // SWT.SINGLE allows one selected row, which deleteSelectedColumn relies on when it reads a
        // single selection index.
        columnTable = new Table(mainPanel, tableStyle);
        
        // Configure Grid Data for the window.
        GridData grdata = new GridData(GridData.FILL_BOTH);
        grdata.verticalAlignment = SWT.TOP;
        grdata.horizontalSpan = 1;
        grdata.widthHint = 180;
        grdata.heightHint = 360;
        columnTable.setLayoutData(grdata);

        // Create table viewer.
        tableViewer = new ScrollingTableViewer(columnTable);
        
        tableViewer.setContentProvider(contentProvider);
        tableViewer.setLabelProvider(new ViewLabelProvider());
        
        createColumnMenu();
        
        // configure the columns
        configureColumns();
        // Stays incomplete until refreshPage(true) is called.
        setPageComplete(false);
    }
    
    /**
     * With showMessage, validateColumns returns the index of the failing column or -1; that index
     * selects the column in the viewer before the model's error text is shown. Without
     * showMessage, the page is only marked incomplete and true is returned.
     */
    public boolean validatePage(boolean showMessage){
        if (showMessage) {
            int error = columnModel.validateColumns();
            if (error > -1){
                ColumnDefinition column = (ColumnDefinition)
                    columnModel.getTableModel().getColumns().get(error);
                tableViewer.setSelection(new StructuredSelection(column), true);
                ErrorDialogs.showErrorDialog(getShell(), columnModel.getError());
                return false;
            }
        } else{
            setPageComplete(false);
        }
        return true;
    }

    class ViewContentProvider implements IStructuredContentProvider {

        /**
         * A zero-length typed array, so toArray returns a ColumnDefinition[] of the list's size.
         */
        private ColumnDefinition[] cachedColumns = new ColumnDefinition[0];
        
        public ViewContentProvider() {
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            // Any new TableInfo input clears the table's tooltip.
            if (newInput instanceof TableInfo) {
                columnTable.setToolTipText(null);
            }
        }

        public void dispose() {}

        /**
         * Rows come out in the order of TableInfo.getColumns(), which is why a table selection
         * index can be used as a model index; any other input gives no rows.
         */
        public Object[] getElements(Object parent) {
            if (parent instanceof TableInfo){
                return ((TableInfo) parent).getColumns().toArray(cachedColumns);
            }
            return new Object[0];
        }
    }
    
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        public String getColumnText(Object obj, int index) {
            if (obj == null) {
                return "";
            }
            
            if (obj instanceof ColumnDefinition) {
                ColumnDefinition col = (ColumnDefinition) obj;
                // Negative size and scale show as blank cells, matching the -1 convention used in
                // getValue and modify.
                if (index == SIZE_COLUMN) {
                    // Convert -1 to an empty string
                    if (col.getSize() < 0) {
                        return "";
                    }
                } else if (index == DECIMALS_COLUMN) {
                    // Convert -1 to an empty string
                    if (col.getScale() < 0)
                        return "";
                } else if (index == NULLABLE_COLUMN) {
                    // Marked rows show "Yes" or "No"; unmarked rows show only "No", leaving
                    // nullable columns blank.
                    if (col.isMarked()) {
                        return col.isNullable() ? "Yes" : "No";
                    }
                    
                    return col.isNullable() ? "" : "No";
                }
                return col.valueAt(index);
            } else {
                return getText(obj);
            }
        }

        public Image getColumnImage(Object obj, int index) {
            return getImage(obj);
        }

        public Image getImage(Object obj) {
            return null;
        }

        public boolean isLabelProperty(Object element, String property) {
          return false;
        }
      }
    
    /**
     * Deletes the selected column.
     */
    public void deleteSelectedColumn() {
        // The table row index doubles as the model index because the content provider keeps the
        // model's order; with nothing selected nothing is removed.
        int index = columnTable.getSelectionIndex();
        if (index < 0) {
            return;
        }
        // Setting the input again rebuilds every row from the model after removal.
        columnModel.removeColumn(index);
        // Reselect the table input.
        tableViewer.setInput(columnModel.getTableModel());
    }

    /**
     * Reloads all rows from the model; with showMessage the page is also marked complete. It
     * always returns true.
     */
    public boolean refreshPage(boolean showMessage) {
        tableViewer.setInput(columnModel.getTableModel());
        
        if (showMessage) {
            setPageComplete(true);
        }
        
        return true;
    }

    /**
     * Lets the anonymous cell modifier reach columnModel through ColumnEntryPage.this.
     */
    public static TableDesigner getColumnModel(ColumnEntryPage page) {
        return page.columnModel;
    }    
}
