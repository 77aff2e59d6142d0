/*
 * Wizard step with a read-only combo that picks between read-write and read-only access on a
 * connection model. The combo is filled when the control is built and again on every forward
 * entry, preselected from the model's current mode; leaving forward writes the choice back as an
 * access mode number.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This page lets the user choose one of two modes from a combo box.
 * 
 */
public class ModeSelectionPage extends WizardPage implements WizardStep {
	
	private ConnectionModel settings;
	
	/**
	 * Entry 0 is read-write and entry 1 read-only; onLeaving depends on that order.
	 */
	public  Combo modeCombo;

	public ModeSelectionPage(ConnectionModel settings) {
		super("lpg1");
		setTitle(Messages.MODE_PAGE_TITLE);
		setDescription(Messages.MODE_PAGE_DESCRIPTION);
		
		this.settings = settings;
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);
		
		Label modeLbl = new Label(composite, SWT.NULL);
		modeLbl.setText(Messages.MODE_LABEL);

		this.modeCombo = new Combo(composite, SWT.READ_ONLY);
		this.modeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The page is complete from the start since the combo always gets a preselection;
		// onEntering(true) fills it at once.
		this.setPageComplete(true);
		this.onEntering(true);
	}
	
	private void populateModes(){
		try{

			// Cleared first so repeated forward entries do not append duplicate entries.
			this.modeCombo.removeAll();

			this.modeCombo.add(Messages.READ_WRITE);			
			this.modeCombo.add(Messages.READ_ONLY);	
			
			this.modeCombo.select(this.settings.isReadWrite() ? 0 : 1);

		}catch(Exception ex){
		}
	}
	
	public boolean onLeaving(boolean forward) {
		if(forward){
			int idx = this.modeCombo.getSelectionIndex();
			
			// Index 0 maps to mode 0; any other index, including -1 when nothing is selected, maps
			// to mode 1.
			this.settings.setAccessMode(idx == 0 ? 0 : 1);
		}
		
		return true;
	}

	public boolean onEntering(boolean forward) {
		if(forward){
			this.populateModes();
		}
		return true;
	}
}
