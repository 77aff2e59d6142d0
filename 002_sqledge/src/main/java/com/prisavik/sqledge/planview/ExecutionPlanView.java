/*
 * Shows an ExecutionPlan as a three-column tree (operation, cost, expected rows) inside a
 * workbench view. displayPlan is the entry point: it hands the plan to the TreeViewer, whose
 * NodeContentProvider supplies the node hierarchy, while ViewLabelProvider asks each ExecutionPlan
 * for the text of a column index. createPartControl must run before displayPlan, because it
 * creates the viewer that displayPlan and setFocus use.
 */
package com.prisavik.sqledge.planview;

import com.prisavik.sqledge.helper.ExecutionPlan;
import com.prisavik.sqledge.helper.ExecutionPlanDisplay;
import com.prisavik.sqledge.helper.NodeContentProvider;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;

public class ExecutionPlanView extends ViewPart implements ExecutionPlanDisplay {
	private TreeViewer viewer;
	private NodeContentProvider contentProvider = new NodeContentProvider();

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * A null element gives an empty cell. ExecutionPlan nodes supply their own text per column
		 * index. Any other element falls back to LabelProvider.getText, so it shows the same text
		 * in every column.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj == null) {
				return "";
			}

			if (obj instanceof ExecutionPlan) {
				return ((ExecutionPlan) obj).getColumnText(index);
			}

			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		/**
		 * Returning null means no column shows an icon.
		 */
		public Image getImage(Object obj) {
			return null;
		}

		public void dispose() {
			super.dispose();
		}
	}

	public void createPartControl(Composite parent) {
		// SINGLE allows one selected node, and FULL_SELECTION highlights the whole row across all
		// three columns.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Registering the viewer as the site's selection provider lets other workbench parts see
		// which plan node is selected.
		getSite().setSelectionProvider(viewer);

		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());

		customizeTableWithColumns();
	}

	private void customizeTableWithColumns() {
		Tree table = viewer.getTree();
		// The column count must match the lengths of columnNames, the weight array and the editor
		// property names, or the loops index past an array.
		int nColCount = 3;

		String[] columnNames = new String[] { "Operation", "Cost", "Expected Rows" };
		// These are relative weights out of 56 + 10 + 12 = 78, so the Operation column gets about
		// 72% of the width.
		int[] indents = new int[] { 56, 10, 12 };

		// remove all existing items
		table.removeAll();
		table.setLinesVisible(true);
		// Set the table's header visible attribute
		table.setHeaderVisible(true);

		// Specify the layout of the columns
		TableLayout layout = new TableLayout();
		int i;
		table.setLayout(layout);

		TreeColumn column = null;

		for (i = 0; i < nColCount; i++) {
			column = new TreeColumn(table, SWT.NONE);

			column.setText(columnNames[i]);
			int dwInitCol = indents[i];
			// Column data is matched to columns by creation order, each with a minimum width of 80
			// pixels.
			layout.addColumnData(new ColumnWeightData(dwInitCol, 80, true));

			column.setAlignment(SWT.LEFT);

			// The column can be resized
			column.setResizable(true);
		}

		initializeCellEditors(nColCount);
	}

	/**
	 * Initialize the properties of CellEditor
	 * 
	 * @param nColCount
	 *            int how many columns there are
	 */
	private void initializeCellEditors(int nColCount) {
		// Property names are the column indices written as strings, so getValue can turn a
		// property back into a column index with Integer.parseInt.
		String[] cellEditorNames = new String[] { "0", "1", "2" };

		Tree table = viewer.getTree();
		table.setEnabled(true);

		CellEditor[] editors = new CellEditor[nColCount];

		for (int i = 0; i < nColCount; i++) {
			editors[i] = new TextCellEditor(table);
		}

		viewer.setColumnProperties(cellEditorNames);
		viewer.setCellEditors(editors);

		viewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				ExecutionPlan execPlan = (ExecutionPlan) element;
				// The property "1" becomes index 1, which is the Cost column text.
				return execPlan.getColumnText(Integer.parseInt(property));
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

	private ExecutionPlan m_plan = null;
	
	public void displayPlan(ExecutionPlan plan) {
		m_plan = plan;
		viewer.setInput(m_plan);
		
		// expand all execution plan by default.
		viewer.expandAll();
	}


	public void dispose() {
		super.dispose();
	}
}
