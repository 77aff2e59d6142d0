/*
 * Wizard page that shows a read-only script taken from the ConnectionModel and offers two radio
 * options that exclude each other. The script text is reloaded from the model each time the page
 * is entered going forward. Moving forward off the page is blocked with a warning until the copy
 * option is selected, and going back is never blocked.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OptionsPage extends WizardPage implements WizardStep{
	private ConnectionModel model;
	public Text scriptText;
	public Button copyOption;
	public Button dropOption;

	/**
	 * Constructor.
	 */
	public OptionsPage(ConnectionModel model){
		super("lpg2");
		this.setTitle(Messages.optionsTitle);
		this.setDescription(Messages.optionsDescription);
		this.model = model;
	}

	/**
	 * create controls
	 */
	public void createControl(Composite parent){
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		layout.verticalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 10;
		
		container.setLayout(layout);
		setControl(container);
		
		// Read-only multi-line area whose text is set in onPageEntered; heightHint 150 fixes its
		// height while it stretches horizontally.
		this.scriptText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		this.scriptText.setEditable(false); 
		this.scriptText.setBackground(ColorManager.getInstance().getColor(ColorManager.WHITE));

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 150;
		this.scriptText.setLayoutData(data);   
		
		this.copyOption = new Button(container, SWT.RADIO);
		this.copyOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.copyOption.setText(Messages.copyOptionText);
		this.copyOption.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent evt){
					// Each listener clears the other button when its own becomes selected, so at
					// most one option stays selected.
					if (OptionsPage.this.copyOption.getSelection()){
						OptionsPage.this.dropOption.setSelection(false);
					}
				}
			}
		);

		
		this.dropOption = new Button(container, SWT.RADIO);
		this.dropOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.dropOption.setText(Messages.dropOptionText);
		this.dropOption.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent evt){
					if (OptionsPage.this.dropOption.getSelection()){
						OptionsPage.this.copyOption.setSelection(false);
					}
				}
			}
		);
		
		// Marked complete from the start; the real check happens in leavePage.
		this.setPageComplete( true );
	}


	public boolean onPageEntered(boolean flipForward){
		// Entering backward keeps the current text. Only forward entry reloads the script, so the
		// model's script must be ready before this page is reached.
		if (!flipForward) return true;
		this.scriptText.setText(this.model.getScriptText());
		this.setPageComplete(true);
		return true;
	}



	public boolean leavePage(boolean flipForward){
		if (flipForward){
			// Only copyOption lets the user proceed. With dropOption or neither selected, a
			// warning repeating the page description appears and the page stays.
			if (!this.copyOption.getSelection()){
				MessageDialog.openWarning(this.getShell(), "Warning", Messages.optionsDescription);
				return false;
			}
		}
		return true;
	}




}
