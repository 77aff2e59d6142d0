package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action on the selection of a workbench page. Each selection change refreshes it; running it
 * runs its command.
 */
public abstract class BaseAction extends Action implements ISelectionListener {

	private IWorkbenchPage workbenchPage;

	/** The page's current selection; never null. */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public BaseAction(IWorkbenchPage workbenchPage) {
		this.workbenchPage = workbenchPage;
		workbenchPage.addSelectionListener(this);
	}

	public BaseAction(IWorkbenchPart part) {
		this(part.getSite().getPage());
	}

	public IWorkbenchPage getWorkbenchPage() {
		return workbenchPage;
	}

	/**
	 * Returns the current selection of the workbench page.
	 */
	public IStructuredSelection getSelection() {
		return selection;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection newSelection) {
		selection = newSelection instanceof IStructuredSelection
			? (IStructuredSelection) newSelection : StructuredSelection.EMPTY;
		refresh();
	}

	public abstract void refresh();

	public abstract void runCommand(IProgressMonitor progressMonitor);

	public void run() {
		runCommand(new NullProgressMonitor());
	}

	public void dispose() {
		workbenchPage.removeSelectionListener(this);
	}
}
