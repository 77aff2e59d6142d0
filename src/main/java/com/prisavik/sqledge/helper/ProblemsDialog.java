/*
 * Resizable dialog that lists problems from a TreeNode tree in two columns, Description and File
 * Section, with Continue and Cancel buttons. setProblems must be called before the dialog area is
 * built, because createDialogArea hands the stored root to the viewer once. createDialogArea
 * builds the tree, its columns and cell editors, then attaches the content and label providers
 * before setting the input.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class ProblemsDialog extends Dialog
{
	private TreeViewer treeViewer;
	private TreeNode problems;

	public ProblemsDialog(Shell shell)
	{
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public Tree createTree(Composite parent)
	{
		Tree tree = new Tree(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setLinesVisible(true);
		return tree;
	}
	
	public void configureColumns(Tree tree)
	{
		TableLayout layout = new TableLayout();
		// The TableLayout applies the column weights added in the loop below.
		tree.setLayout(layout);
		tree.setHeaderVisible(true);
		
		String[] cols = new String[] {"Description", "File Section"};
		// Equal weights of 220 split the width evenly between the two columns, each at least 80
		// pixels wide.
		int[] widths = new int[] {220, 220};
		for (int i=0; i<cols.length; i++) {
			layout.addColumnData(new ColumnWeightData(widths[i], 80, true));
			TreeColumn col = new TreeColumn(tree, SWT.NONE, i);
			col.setText(cols[i]);
			col.setResizable(true);
			col.setMoveable(true);
			col.setData(new Integer(i));
		}
	}

	private void configureCellEditors()
	{
		Tree tree = treeViewer.getTree();
		CellEditor[] cellEditors = new CellEditor[2];
		for (int i=0; i<2; i++) {
			cellEditors[i] = new TextCellEditor(tree);
		}

		// Property names '0' and '1' are the column indexes as text, parsed back by getValue.
		treeViewer.setColumnProperties(new String[] {"0", "1"});
		treeViewer.setCellEditors(cellEditors);
		treeViewer.setCellModifier(new ICellModifier()
		{
			public boolean canModify(Object element, String property)
			{
				TreeNode n = (TreeNode)element;
				// Flagged nodes cannot be edited; any other node opens a text editor.
				return !n.isFlagged();
			}
			public Object getValue(Object element, String property)
			{
				TreeNode n = (TreeNode)element;
				Object ret = null;
				int propertyIndex = Integer.parseInt(property);
				switch (propertyIndex) {
					case 0: ret = n.getName(); break;
					// Column 0 shows the node name, any other column its value.
					default: ret = n.getValue(); break;
				}
				return ret;
			}
			public void modify(Object element, String property, Object value)
			{
			}
		});
	}
	
	public Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 6;
		gl.marginWidth = 6;
		gl.marginHeight = 6;
		composite.setLayout(gl);
		composite.setLayout(gl);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		
		Tree problemTree = createTree(composite);
		problemTree.setLayoutData(gd);
		treeViewer = new TreeViewer(problemTree);
		
		Tree tree = treeViewer.getTree();
		configureColumns(tree);
		configureCellEditors();
		ObjectTreeContentProvider oc = new ObjectTreeContentProvider();
		treeViewer.setContentProvider(oc);
		treeViewer.setLabelProvider(new EntryLabelProvider());
		treeViewer.setInput(problems);
		
		return composite;
	}
	
	public void createButtonsForButtonBar(Composite parent)
	{
		// Continue is the default button and returns OK_ID, while Cancel returns CANCEL_ID.
		super.createButton(parent, IDialogConstants.OK_ID, "Continue", true);
		super.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Problems");
	}
	
	public void setProblems(TreeNode rootNode)
	{
		this.problems = rootNode;
	}
	
    /**
     * Always opens at 480 by 300, discarding the size the base dialog computed.
     */
    public Point getInitialSize() {
        Point pt = super.getInitialSize();
        pt.x = 480;
        pt.y = 300;
        return pt;
    }
}
