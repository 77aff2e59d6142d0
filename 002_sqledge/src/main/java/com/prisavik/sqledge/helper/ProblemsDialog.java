/*
 * Resizable dialog that lists a ModelNode2 problem tree in Description and File Section columns
 * and offers Continue or Cancel. setProblems must be called before the dialog area is built,
 * because createDialogArea hands the stored root to the viewer as input.
 * ProblemTreeContentProvider supplies the rows and ProblemLabelProvider supplies the text. Text
 * cell editors are attached, and a cell modifier decides per node whether a cell may be edited.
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
	private ModelNode2 problems;

	public ProblemsDialog(Shell parentShell)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public Tree createTree(Composite parent)
	{
		// Multi-row, full-row selection with both scroll bars.
		int style = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION;
		Tree t = new Tree(parent, style);
		t.setLinesVisible(true);

		return t;
	}

	/**
	 * Configures the receiver's columns
	 */
	public void configureColumns(Tree cTree)
	{
		TableLayout layout = new TableLayout();
		cTree.setLayout(layout);
		cTree.setHeaderVisible(true);
		String[] columns = { "Description", "File Section" };
		int[] sizes = { 220, 220 };
		for (int i = 0; i < columns.length; i++)
		{
			// Both columns get weight 220 and a minimum of 80 pixels, so they share the width
			// equally and never shrink below 80.
			layout.addColumnData(new ColumnWeightData(sizes[i], 80, true));
			TreeColumn column = new TreeColumn(cTree, SWT.NONE, i);
			column.setText(columns[i]);
			column.setResizable(true);
			column.setMoveable(true);
			// The column's own index is kept as its data.
			column.setData(new Integer(i));
		}
	}

	private void configureEditors()
	{
		Tree tree = treeViewer.getTree();

		// setup of cell editors
		CellEditor[] cellEditors = new CellEditor[2];
		for (int i = 0; i < 2; i++)
			cellEditors[i] = new TextCellEditor(tree);
		// The property names are column numbers as text; getValue parses them back, so "1" returns
		// getFileSection.
		treeViewer.setColumnProperties(new String[] { "0", "1" });
		treeViewer.setCellEditors(cellEditors);
		treeViewer.setCellModifier(new ICellModifier()
		{
			public boolean canModify(Object element, String property)
			{
				// This assumes every tree element is a ModelNode2; read-only nodes refuse editing.
				ModelNode2 n = (ModelNode2) element;
				return !n.isReadOnly();
			}

			public Object getValue(Object element, String property)
			{
				ModelNode2 n = (ModelNode2) element;
				// property is the column number as a string
				int column = Integer.parseInt(property);
				if (column == 0)
				{
					return n.getDescription();
				}
				return n.getFileSection();
			}

			public void modify(Object element, String property, Object value)
			{
			}

		});

	}

	public Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.verticalSpacing = 6;
		gridLayout1.marginWidth = 6;
		gridLayout1.marginHeight = 6;
		container.setLayout(gridLayout1);
		container.setLayout(gridLayout1);

		GridData gridData1 = new GridData(GridData.FILL_BOTH);

		Tree tree = createTree(container);
		tree.setLayoutData(gridData1);

		this.treeViewer = new TreeViewer(tree);
		configureColumns(this.treeViewer.getTree());
		configureEditors();

		// create content provider
		ProblemTreeContentProvider contentProvider = new ProblemTreeContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new ProblemLabelProvider());

		// The input is whatever setProblems stored, which is null if it was never called.
		this.treeViewer.setInput(this.problems);

		return container;
	}

	public void createButtonsForButtonBar(Composite parent)
	{
		// Continue is created as the default button; the ids double as the return codes of
		// open().
		createButton(parent, 0, "Continue", true);
		// Ids 0 and 1 equal IDialogConstants.OK_ID and CANCEL_ID, so Dialog routes Continue to
		// okPressed and Cancel to cancelPressed.
		createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
	}

	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Problems");
	}

	public void setProblems(ModelNode2 root)
	{
		this.problems = root;
	}

	public Point getInitialSize()
	{
		Point p = super.getInitialSize();
		// Fixed starting size of 480 by 300.
		p.x = 480;
		p.y = 300;
		return p;
	}
}
