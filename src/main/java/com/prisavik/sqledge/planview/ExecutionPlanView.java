/*
 * Shows an execution plan as a tree with operation, cost and expected rows columns.
 * createPartControl builds the TreeViewer, makes it the site's selection provider, and sets up the
 * columns and text cell editors. displayPlan sets a plan as viewer input and expands every level.
 * Cell text comes from ExecutionPlan.getColumnText with the column index, both for display and
 * when a cell editor opens.
 */
package com.prisavik.sqledge.planview;

import com.prisavik.sqledge.helper.ExecutionPlan;
import com.prisavik.sqledge.helper.PlanListener;
import com.prisavik.sqledge.helper.PlanTreeContentProvider;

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

public class ExecutionPlanView extends ViewPart implements PlanListener
{
	private TreeViewer viewer;
	private PlanTreeContentProvider contentProvider = new PlanTreeContentProvider();

	public ExecutionPlanView()
	{
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent)
	{
		viewer = new TreeViewer(parent, SWT.SINGLE | 
									SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		getSite().setSelectionProvider(viewer);
		viewer.setContentProvider(contentProvider);
		// Add our label provider for the plan tree
		viewer.setLabelProvider(new ViewLabelProvider());
		customizeTableWithColumns();
	}

	private void customizeTableWithColumns()
	{
		Tree tree = viewer.getTree();
		int columns = 3;
		
		String[] columnNames = new String[] { "Operation", "Cost", "Expected Rows" };
		// These are TableLayout weights, not pixels. Of the total 78, the operation column gets
		// 56, about 72 percent of the width, and every column keeps at least 80 pixels.
		int[] widths = new int[] {56, 10, 12};
		
		tree.removeAll();
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		TableLayout tl = new TableLayout();
		tree.setLayout(tl);
		
		for (int i=0; i<columns; i++)
		{
			TreeColumn tc = new TreeColumn(tree, SWT.NONE);
			tc.setText(columnNames[i]);
			int width = widths[i];
			tl.addColumnData(new ColumnWeightData(width, 80, true));
			tc.setAlignment(SWT.LEFT);
			tc.setResizable(true);
		}
		
		initializeCellEditors(columns);
	}
	
	private void initializeCellEditors(int columnCount)
	{
		// Column properties are the column index as a string, which getValue parses back with
		// Integer.parseInt. For example, property "2" returns the expected rows text.
		String[] props = new String[] {"0", "1", "2"};
		Tree tree = viewer.getTree();
		tree.setEnabled(true);
		CellEditor[] editors = new CellEditor[columnCount];
		
		for (int i=0; i<columnCount; i++)
		{
			TextCellEditor colEditor = new TextCellEditor(tree);
			editors[i] = colEditor;
		}
		
		viewer.setColumnProperties(props);
		viewer.setCellEditors(editors);

		viewer.setCellModifier(new ICellModifier()
		{
			public boolean canModify(Object element, String property)
			{
				return true;
			}

			public Object getValue(Object element, String property)
			{
				// Every edited row is cast to ExecutionPlan, so the content provider must return
				// only ExecutionPlan elements.
				ExecutionPlan ep = (ExecutionPlan)element;
				return ep.getColumnText(Integer.parseInt(property));
			}

			public void modify(Object element, String property, Object value)
			{
			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus()
	{
		viewer.getControl().setFocus();
	}
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public String getColumnText(Object obj, int index)
		{
			// Null rows render as empty cells; non-plan elements show the plain LabelProvider text
			// in every column.
			if (obj == null)
			{
				return "";
			}
			
			if (obj instanceof ExecutionPlan)
			{
				return ((ExecutionPlan)obj).getColumnText(index);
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
		
		public void dispose()
		{
			super.dispose();
		}
	}
	
	private ExecutionPlan m_plan = null;
	public void displayPlan(ExecutionPlan plan)
	{
		m_plan = plan;
		// displayPlan must not be called before createPartControl, since viewer is only created
		// there.
		viewer.setInput(m_plan);
		viewer.expandAll();
	}
	
	public void dispose()
	{
		super.dispose();
	}
}
