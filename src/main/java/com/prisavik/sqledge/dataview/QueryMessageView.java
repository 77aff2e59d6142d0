/*
 * Shows the per-statement messages of the last query as a read-only three-column table: status,
 * operation and message. createPartControl builds the table and attaches a lazy-loading viewer
 * with the inner content and label providers. It then adds the columns and cell editors and
 * creates the status images. displayQueryResult and queryResultChanged pass the current DbContext
 * to the viewer through setSource. The providers turn its rows into text, reading column 0 as a
 * Boolean success flag. The two status images belong to this view and are released in dispose.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.ImageRegistry;
import com.prisavik.sqledge.helper.LazyLoadingTableViewer;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.QueryResultHandler;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.ValueDialogCellEditor;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * 包含查询结果的表格view
 */
public class QueryMessageView extends ViewPart implements ResultViewListener,
    QueryResultHandler {
  private Table table;

  private LazyLoadingTableViewer viewer;

  private ViewContentProvider contentProvider = new ViewContentProvider();

  /**
   * The content provider class is responsible for providing objects to the view.
   * It can wrap existing objects in adapters or simply return objects as-is.
   * These objects may be sensitive to the current input of the view, or ignore it
   * and always show the same content (like Task List, for example).
   */
  class ViewContentProvider implements IStructuredContentProvider {
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      // Do nothing.
    }
    public void dispose() {
      // Do nothing.
    }
    /**
     * Rows come only from a DbContext input; any other input, null included, gives an empty table.
     */
    public Object[] getElements(Object parent) {
      if (parent instanceof DbContext) {
        return ((DbContext) parent).getRowArray();
      }
      return new Object[0];
    }
  }
  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
    public String getColumnText(Object obj, int index) {
      if (obj == null) {
        return ""; //$NON-NLS-1$
      } else if (obj instanceof ChangeRecord) {
        ChangeRecord row = (ChangeRecord) obj;
        if (index == 0) {
          // Compared by identity with Boolean.TRUE; null or any other object reads as Failed.
          Boolean val = (Boolean) row.getValue(0);
          return (val == Boolean.TRUE) ? "Succeeded" : "Failed";
        }
        // Other columns show the row's formatted value at the same index.
        return row.getFormattedValue(index);
      }
      return getText(obj);
    }

    public Image getColumnImage(Object obj, int index) {
      // The status icon follows the same success rule as the text, and only column 0 gets one.
      if (index == 0 && obj instanceof ChangeRecord) {
        ChangeRecord row = (ChangeRecord) obj;
        Boolean val = (Boolean) row.getValue(0);
        return (val == Boolean.TRUE) ? imageSuccess : imageFail;
      }
      return getImage(obj);
    }

    public Image getImage(Object obj) {
      return null;
    }
    
    public void dispose() {
      super.dispose();
    }
  }

  private Image imageSuccess;

  private Image imageFail;
  
  /**
   * Inits viewer content provider and other aspects.
   */
  private void createTable(Composite parent) {
    table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
        | SWT.FULL_SELECTION);
    table.setLinesVisible(true);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent) {
    createTable(parent);
    viewer = new LazyLoadingTableViewer(table);
    getSite().setSelectionProvider(viewer);
    viewer.setContentProvider(contentProvider);
    viewer.setLabelProvider(new ViewLabelProvider());
    customizeTableWithColumns();
    // Created after the viewer is set up; these images must be disposed by this view.
    imageSuccess = ImageRegistry.SUCCESS_ICON.createImage();
    imageFail = ImageRegistry.FAIL_ICON.createImage();
  }

  private void customizeTableWithColumns() {
    // Weights 10:30:30 give status about 1/7 of the width and the other two columns about 3/7
    // each, with an 80-pixel minimum per column.
    String[] columns = { "Status", "Operation", "Message" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    int[] columnWidth = { 10, 30, 30 };
    table.clearAll();
    // Turns off the grid lines that createTable switched on.
    table.setLinesVisible(false);
    table.setHeaderVisible(true);
    //create initial columns
    int size = columns.length;
    // The columns must exist first, because the next loop looks each one up by index to set its
    // layout data and header.
    for (int i = 0; i < size; i++) {
      new TableColumn(table, SWT.NONE);
    }
    TableLayout tLayout = new TableLayout();
    table.setLayout(tLayout);
    for (int i = 0; i < size; i++) {
      int w = columnWidth[i];
      tLayout.addColumnData(new ColumnWeightData(w, 80, true));
      TableColumn column = table.getColumn(i);
      column.setText(columns[i]);
      column.setAlignment(SWT.LEFT);
      column.setResizable(true);
    }

    // Editors are built per column index, so this runs only after the columns exist.
    initializeCellEditors(size);
  }

  /**
   * Initializes cell editors and other table aspects.
   */
  private void initializeCellEditors(int columnNumber) {
    final Table table = viewer.getTable();
    table.setEnabled(true);
    CellEditor[] editors = new CellEditor[columnNumber];
    for (int i = 0; i < columnNumber; i++) {
      // Column 0 gets a plain text editor; the others open a value dialog tied to this view.
      if (i == 0) {
        editors[i] = new TextCellEditor(table);
      } else {
        editors[i] = new ValueDialogCellEditor(table, viewer, this);
      }
      viewer.addTraverseHandling(editors[i]);
    }
    viewer.setColumnCount(columnNumber);
    viewer.setCellEditors(editors);
    viewer.setCellModifier(new ICellModifier() {
      public boolean canModify(Object element, String property) {
        // Editing is always allowed so the editors can open and show values, but modify ignores
        // any change, so the data stays as loaded.
        return true;
      }

      public Object getValue(Object element, String property) {
        ChangeRecord row = (ChangeRecord) element;
        // The property string is parsed as the column index; a non-numeric property throws
        // NumberFormatException.
        int index = Integer.parseInt(property);
        if (index == 0) {
          Boolean val = (Boolean) row.getValue(index);
          return (val == Boolean.TRUE) ? "Succeeded" : "Failed";
        }
        return row.getFormattedValue(index);
      }

      public void modify(Object element, String property, Object value) {
        // do nothing, the table is read-only.
      }
    });
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    viewer.getControl().setFocus();
  }

  public void displayQueryResult(final List parameters, DbContext result) {
    // A null result becomes an empty context, so the viewer is never handed null from here.
    m_qresult = (result == null) ? m_emptyQueryResult : result;
    viewer.setSource(m_qresult);
  }

  private DbContext m_emptyQueryResult = new DbContext(""); //$NON-NLS-1$

  private DbContext m_qresult;

  public DbContext getQueryResult() {
    return m_qresult;
  }

  public void deleteRecord() {
    // do nothing
  }

  public void insertRecord() {
    // do nothing
  }

  public void queryResultChanged() {
    // Reloads the viewer from the stored context; before any displayQueryResult call that context
    // is still null.
    viewer.setSource(m_qresult);
  }

  public void beforeHideView() {
    // do nothing
  }

  public void dispose() {
    // The catch covers images that were never created because createPartControl did not run.
    try {
      imageSuccess.dispose();
      imageFail.dispose();
    } catch (Exception e) {
      // ignore
    }
    super.dispose();
  }  
}
