package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A tool bar item holding a control (a combo, a button) that acts on the selection of the
 * workbench page. Each selection change refreshes it.
 */
public abstract class WorkbenchSelectionAction extends ContributionItem implements ISelectionListener {

	private IWorkbenchPage workbenchPage;

	private Control control;

	private String toolTipText;

	/** The page's current selection; never null. */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public WorkbenchSelectionAction(IWorkbenchPage workbenchPage, String id) {
		super(id);
		this.workbenchPage = workbenchPage;
		workbenchPage.addSelectionListener(this);
	}

	/**
	 * Creates the control shown in the tool bar.
	 */
	public abstract Control createControl(Composite parent);

	public Control getControl() {
		return control;
	}

	public void setToolTipText(String text) {
		toolTipText = text;
		if (control != null && !control.isDisposed())
			control.setToolTipText(text);
	}

	public void fill(ToolBar parent, int index) {
		ToolItem toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
		control = createControl(parent);
		control.setToolTipText(toolTipText);
		toolItem.setWidth(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		toolItem.setControl(control);
		refresh();
	}

	/**
	 * Returns the current selection of the workbench page.
	 */
	public IStructuredSelection getViewer2() {
		return selection;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection newSelection) {
		selection = newSelection instanceof IStructuredSelection
			? (IStructuredSelection) newSelection : StructuredSelection.EMPTY;
		refresh();
	}

	public void refresh() {
		refresh2();
	}

	/**
	 * Updates the control: it is enabled while something is selected.
	 */
	public void refresh2() {
		if (control != null && !control.isDisposed())
			control.setEnabled(!selection.isEmpty());
	}

	public void dispose() {
		workbenchPage.removeSelectionListener(this);
		if (control != null && !control.isDisposed())
			control.dispose();
		control = null;
		super.dispose();
	}
}
