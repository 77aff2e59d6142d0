package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Instances of this class implement a dialog for handling
 * the pages in a wizard.
 */
public class PageWizardDialog extends WizardDialog {
	/**
	 * Create an instance of this class.
	 *
	 */
	public PageWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);	
	}
	
	/**
	 * The current step can refuse the move, and the next step is prepared before the base class
	 * switches pages; nothing happens when there is no next page.
	 */
	public void nextPressed() {
		WizardStep cur = (WizardStep)getCurrentPage();
		if(cur!=null && cur.canLeavePage(true)) {
			WizardStep next = (WizardStep)cur.getNextPage();
			if (next == null)
				return;
			
			next.enterPage(true);	
			
			super.nextPressed();
		}
	}
	
	/**
	 * Same order going back, with false passed to canLeavePage and enterPage.
	 */
	public void backPressed() {
		WizardStep cur = (WizardStep)getCurrentPage();
		if(cur!=null && cur.canLeavePage(false)) {
			WizardStep prev = (WizardStep)cur.getPreviousPage();
			if (prev == null)
				return;
			prev.enterPage(false);				
			
			super.backPressed();	
		}
	}
	
	/**
	 * Returns whether the window may be closed; always true here.
	 */
	public boolean isCloseEnabled() {
		return true;
	}
	
	
	/*
	 * @see Window#getShellListener()
	 */
	public ShellListener getShellListener() {
		return new ShellAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ShellAdapter#shellActivated(org.eclipse.swt.events.ShellEvent)
			 */
			public void shellActivated(ShellEvent e) {
				super.shellActivated(e);
				isCloseEnabled();
			}
			public void shellClosed(ShellEvent e) {
				// Cancels the native close; the dialog closes only through handleShellCloseEvent
				// when canHandleShellCloseEvent allows it.
				e.doit = false;
				
				if (canHandleShellCloseEvent()) {
					handleShellCloseEvent();		
				}
			}
		};
	}
}
