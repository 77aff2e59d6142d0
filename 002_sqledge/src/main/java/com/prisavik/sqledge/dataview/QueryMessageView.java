/*
 * Lists query outcomes in a three-column table of status, operation and message, where the status
 * column shows Succeeded or Failed with a matching icon, based on a Boolean in column 0 of each
 * row. createPartControl builds the table, wraps it in a scrolling viewer, attaches the content
 * and label providers, adds the columns and cell editors, and then creates the two status images
 * that dispose releases. displayQueryResult and queryResultChanged both hand the stored result to
 * the viewer as its model, which the content provider turns into rows.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.ImageManager;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.QueryResultListener;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.ScrollingTableViewer;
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

public class QueryMessageView extends ViewPart implements DetailResultView, QueryResultListener {
	private Table table;  //the query message viewer
	private ScrollingTableViewer viewer;  //manages the query message viewer
	
	private ViewContentProvider contentProvider = new ViewContentProvider();  //Gets content of the table

    /**
	 * Provides dynamic content to the table.
	 */
    class ViewContentProvider implements IStructuredContentProvider {
		public ViewContentProvider() {
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			// Any input other than a QueryResult, including null, yields no rows.
			if (parent instanceof QueryResult) {
				return ((QueryResult) parent).getRows();
			} else {
				return new Object[0];
			}
		}
	}

    /**
	 * Provides labels for the table.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public ViewLabelProvider() {
		}

		public String getColumnText(Object obj, int index) {
			if (obj == null) return "";
			if (obj instanceof ResultRow) {
				ResultRow data = (ResultRow) obj;
				if (index == 0) {
					// Succeeded only when column 0 holds the Boolean.TRUE instance itself, since
					// the comparison is by identity; null or any other Boolean object shows
					// Failed.
					return ((Boolean)data.getValue(0)==Boolean.TRUE?"Succeeded":"Failed");
				} else
					return data.getString(index);
			} else {
				return getText(obj);
			}
		}

		public Image getColumnImage(Object obj, int index) {
			if (index == 0) {
				if (obj instanceof ResultRow) {
					return ((Boolean)((ResultRow) obj).getValue(0)==Boolean.TRUE?imageSuccess:imageFail);
				}
			}
			// Only column 0 carries an image; every other column gets null from getImage.
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			return null;
		}
		
		public void dispose() {
			super.dispose();
		}
		
	}

	private void createTable(Composite parent) {
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setLinesVisible(true);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createTable(parent);
		viewer = new ScrollingTableViewer(table);
		getSite().setSelectionProvider(viewer);

	    viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());
	
		customizeTableWithColumns();
		
		// createImage gives this view its own image objects, which dispose releases.
		imageSuccess = ImageManager.SUCCESS_IMAGE.createImage();
		imageFail = ImageManager.FAIL_IMAGE.createImage();
	}
	
	private Image imageSuccess;
	private Image imageFail;



	private void customizeTableWithColumns() {
		int numCol = 3;  //number of columns
		String[] title = {"Status", "Operation", "Message"};  //names of columns at the top
		// Weights are relative: the three columns share the width in the ratio 10:30:30, about
		// 14%, 43% and 43%, each at least 80 pixels wide.
		int[] width = {10, 30, 30};  //column weights

		table.clearAll();
		// Turns grid lines off, overriding the true set in createTable.
		table.setLinesVisible(false);  //draw lines on grid
		table.setHeaderVisible(true);  //display column headers

		    for (int i = 0; i < numCol; i++) {
			    // The columns must exist before the loop below, which fetches each one by index
			    // with getColumn.
			    new TableColumn(table, SWT.NONE);
		    }
		   
	    TableLayout tableLayout = new TableLayout();
	    table.setLayout(tableLayout);
			    
	    for (int i = 0; i < numCol; i++) {
		    int prefer = width[i];
		    tableLayout.addColumnData(new ColumnWeightData(prefer, 80, true));

		    TableColumn col = table.getColumn(i);
		    col.setText(title[i]);
		    col.setAlignment(SWT.LEFT);
		    col.setResizable(true);
	    }

		initializeCellEditors(numCol);
	}
	
	//populate the cell editors, 
	//make the appropriate value dialog pop up for the specific column
	private void initializeCellEditors(int numCol) {
		Table table = viewer.getTable();
		table.setEnabled(true);

		CellEditor[] editors = new CellEditor[numCol];
		
		for (int i = 0; i < numCol; i++) {  //put appropriate cell editors
			// The status column gets a plain text editor; operation and message get a dialog
			// editor that is given this view.
			if (i == 0) editors[i] = new TextCellEditor(table);
			else {
				editors[i] = new ValueDialogCellEditor(table, viewer, QueryMessageView.this);
			}
			viewer.addTraverseNavigation(editors[i]);
		}
		
		//Give the columnProperties to the TableViewer
		//      Needed by the CellModifer to identify the data
		viewer.initColumnProperties(numCol);
		viewer.setCellEditors(editors);
		
		viewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				// Every cell reports as editable so the editors open, but modify ignores the
				// value, so no edit is kept.
				return true;
			}

			public Object getValue(Object element, String property) {
				ResultRow data = (ResultRow) element;
				Object obj;
				// The property is parsed as a column index, so the names given by
				// initColumnProperties must be numeric strings or this throws
				// NumberFormatException.
				int col = Integer.parseInt(property);
				if (col == 0) {
					obj = ((Boolean)(((ResultRow) element).getValue(0))==Boolean.TRUE?"Succeeded":"Failed");
				} else 
					obj = data.getString(col);
				return obj;
			}

			public void modify(Object element, String property, Object value) {
			}
		});
	}
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	private QueryResult m_emptyQueryResult = new QueryResult("");
	private QueryResult m_qresult;
	
	public void displayQueryResult(List keyColumns, QueryResult result) {
		// A null result is swapped for an empty one, so the viewer always gets a model, with no
		// rows in that case.
		m_qresult = result==null?m_emptyQueryResult:result;
		viewer.setModel(m_qresult);
	}
	
	public QueryResult getQueryResult() {
		return m_qresult;
	}
	
	public void insertRecord() {
	}
	public void deleteRecord() {
	}
	
	public void queryResultChanged() {
		viewer.setModel(m_qresult);
	}
	
	public void beforeHideView() {
	}
	
	public void dispose() {
		// The images are still null if createPartControl never ran; the catch covers that case so
		// super.dispose still runs.
		try {
			imageSuccess.dispose();
			imageFail.dispose();
		} catch (Exception ignored) {}
		super.dispose();
	}
}
