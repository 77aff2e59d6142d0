/*
 * Collects sequence settings in a wizard page and applies them to the database. Text fields accept
 * only digit, minus and editing keystrokes, through handleKey and filterNumericKey. Entering
 * forward fills the controls from the SequenceInfo. Leaving forward parses each field into it and
 * runs its script over a connection, staying on the page if parsing or execution fails. Going back
 * marks the page incomplete.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering the properties of a sequence.
 */
public class SequencePropertiesPage extends WizardPage 
					implements WizardStep {

	/**
	 * Read in onPageEntered and written in onPageLeaving; the same object supplies the script and
	 * the connection used for saving.
	 */
	private SequenceInfo sequence;
	/**
	 * The public controls are null until createControl runs.
	 */
	public Text startText;		
    public Text incrementText;
    public Text minText;		
    public Text maxText;		
    public Text cacheText;		
    
    public Button cycleButton;
	/**
	 * Remains null when the sequence does not support order, which onPageLeaving and
	 * loadFromSequence both check.
	 */
	public Button orderButton;
	
	public SequencePropertiesPage(SequenceWizard wizard, SequenceInfo sequence) {
		super("EnterProperty");
		setTitle("Enter sequence properties");
		setDescription("Please enter the properties of the sequence.");
		this.sequence = sequence;

	}

	/**
	 * Requires createControl to have run, or startText is null.
	 */
	public void setInitialFocus() {
		startText.setFocus();
	}
	
	/**
	 * Vetoes a keystroke by clearing doit when the key is not on the allowed list and its
	 * character is not a digit. For example, 'a' fails the list and is above '9', so it is
	 * dropped; '7' passes the digit test; a key whose keyCode is '-' is let through for negative
	 * values. parseLongField still validates the final text.
	 */
	private void filterNumericKey(KeyEvent e) {
		//Only digits and editing keys are accepted
		
		if (e.character != '\r'
				&& e.character != SWT.BS
				&& e.character != SWT.ESC
				&& e.keyCode != 1
				&& e.keyCode != 2

				&& e.keyCode != SWT.ARROW_LEFT
				&& e.keyCode != SWT.ARROW_UP 
				&& e.keyCode != SWT.ARROW_RIGHT
				&& e.keyCode != SWT.ARROW_DOWN
				&& e.keyCode != SWT.DEL
				&& e.keyCode != '-' //Also allow negative value
				
		)
        {
			if (e.character < '0' || e.character > '9')
			{
				e.doit = false;
			}
		}
	}
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		container.setLayout(layout);
		
		// Registers the container with the wizard before the children are added.
		setControl(container);
		
		//Start value
	    Label lbl = new Label(container, SWT.NONE);
		lbl.setText("Start with:");
		lbl.setToolTipText("The first value of the sequence.");

		startText = new Text(container, SWT.BORDER );
		startText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		startText.setText("");		
		// Each field routes key presses through the static handleKey to the same filter.
		startText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				handleKey(SequencePropertiesPage.this, e);
			}
		});	

		
		//Increment value
	    lbl = new Label(container, SWT.NONE);
		lbl.setText("Increment by:");
		lbl.setToolTipText("The interval between consecutive values of the sequence.");

		incrementText = new Text(container, SWT.BORDER );
		incrementText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		incrementText.setText("");	
		incrementText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				handleKey(SequencePropertiesPage.this, e);
			}
		});	

		//Minimum value
	    lbl = new Label(container, SWT.NONE);
		lbl.setText("Minimum value:");
		lbl.setToolTipText("The minimum value of the sequence.");

		minText = new Text(container, SWT.BORDER );
		minText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		minText.setText("");			
		minText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				handleKey(SequencePropertiesPage.this, e);
			}
		});	
		
		
		//Maximum value
	    lbl = new Label(container, SWT.NONE);
		lbl.setText("Maximum value:");
		lbl.setToolTipText("The maximum value of the sequence.");

		maxText = new Text(container, SWT.BORDER );
		maxText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxText.setText("");			
		maxText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				handleKey(SequencePropertiesPage.this, e);
			}
		});	
		
		//cache value
	    lbl = new Label(container, SWT.NONE);
		lbl.setText("Cache:");
		lbl.setToolTipText("The maximum number of sequence values that are preallocated and kept in memory.");

		cacheText = new Text(container, SWT.BORDER );
		cacheText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cacheText.setText("");			
		cacheText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				handleKey(SequencePropertiesPage.this, e);
			}
		});	
		
		//cycle value
	    lbl = new Label(container, SWT.NONE);
		lbl.setText("Cycle:");
		lbl.setToolTipText("Continue generate values of the sequence after the maximum or minimum value has been reached.");

		this.cycleButton = new Button(container, SWT.CHECK);
		cycleButton.setText("");
	    GridData data = new GridData();
	    data.verticalAlignment = SWT.BEGINNING;
	    cycleButton.setLayoutData(data);	
	    
	    //Order value
	    if(sequence.supportsOrder()) {
	    	lbl = new Label(container, SWT.NONE);
	    	lbl.setText("Order:");
	    	lbl.setToolTipText("Generate the sequence value in the order of request.");

	    	this.orderButton = new Button(container, SWT.CHECK);
	    	orderButton.setText("");
	    	data = new GridData();
	    	data.verticalAlignment = SWT.BEGINNING;
	    	orderButton.setLayoutData(data);			
	    }		

	}


	/**
	 * Runs the sequence script on a fresh connection, closing it in finally and ignoring close
	 * errors. On failure it returns false: it shows the script with the error if getScript
	 * succeeded, or a plain error otherwise. On success it marks the sequence dirty.
	 */
	private boolean saveSequence() {
		String errMsg = null;
		String code = null;
		DatabaseConnection con = null;

		
		try {
			code = sequence.getScript();
			con = sequence.getConnectionInfo().getConnection();
			con.executeSql(code);
			
		}
		catch(Exception ex) {
			errMsg = ex.getLocalizedMessage();
		}
		finally {		
			if(con != null) {
				try { con.close(); } catch(Exception ex) {}			
			}
		}
		
		if(errMsg != null) {
			if(code != null) {				
				SqlMessageDialog.show(getControl().getShell(), 
						"Error", errMsg, code, sequence.getConnectionInfo());
			}
			else {				
				ErrorDialogs.showError(errMsg);
			}
			return false;		
		}

		sequence.setDirty(true);	
		return true;
	}
	
	/**
	 * Trims the text and returns null for an optional field that SqlUtil.isEmpty accepts. A
	 * required field in that state, or text that is not a long, gets focus and an exception
	 * carrying the matching message. For example, ' 42 ' gives 42, while '4.2' or a value beyond
	 * the long range gives the invalid message.
	 */
	private Long parseLongField(Text text, boolean required, 
			String requiredUserMessage, String invalidUserMessage) throws Exception {		
		String val = text.getText();
		if(val != null) val = val.trim();
		if(SqlUtil.isEmpty(val)) {
			if(required) {
				text.setFocus();					
				throw new Exception(requiredUserMessage);							
			}
			
			return null;
		}
		
		try {
			return new Long(Long.parseLong(val));
		}
		catch(Exception ex) {
			text.setFocus();
			throw new Exception(invalidUserMessage);			
		}
	}
	
	
	public boolean onPageLeaving(boolean forward) {
		if(forward) {
		
			try {
			 // Fields are parsed and stored one by one, so when a later field fails the earlier
			 // values are already written to the sequence. The error is then shown, and returning
			 // false keeps the wizard on this page.
			 Long startVal = this.parseLongField(startText, true,
						"Please enter the start value of the sequence.",	
						"The start value of the sequence must be an integer.");
			 
			 sequence.setStart(startVal);
			 
			 Long incrValue = this.parseLongField(incrementText, true,
						"Please enter the increment value of the sequence.",	
						"The increment value of the sequence must be an integer.");
			 
			 sequence.setIncrement(incrValue);
			 
			 Long minVal = this.parseLongField(minText, false,
						"Please enter the minimum value of the sequence.",	
						"The minimum value of the sequence must be an integer.");
			 
			 sequence.setMinimum(minVal);
			 
			 Long maxVal = this.parseLongField(maxText, false,
						"Please enter the maximum value of the sequence.",	
						"The maximum value of the sequence must be an integer.");
			 
			 sequence.setMaximum(maxVal);
			 
			 Long cacheVal = this.parseLongField(cacheText, false,
						"Please enter the cache interval of the sequence.",	
						"The cache interval of the sequence must be an integer.");
			 
			 sequence.setCache(cacheVal);
			 
			 sequence.setCycle(this.cycleButton.getSelection());
			 
			 if(this.orderButton != null) {
				 sequence.setOrder(this.orderButton.getSelection());
			 }
			 
			}
			
			catch(Exception ex) {
				ErrorDialogs.showError(this.getShell(), ex.getLocalizedMessage());				
				return false;
			}			
	
			// Leaving forward also depends on the script running successfully.
			return this.saveSequence();
		}
		else {
			// Going back clears completion; onPageEntered sets it again on the next forward entry.
			this.setPageComplete(false);
		}
		
		return true;
	}
	
	
	private void loadFromSequence() {
		startText.setText(sequence.getStart());
		incrementText.setText(sequence.getIncrement());
		minText.setText(sequence.getMinimum());
		maxText.setText(sequence.getMaximum());		
		cacheText.setText(sequence.getCache());
		cycleButton.setSelection(sequence.isCycle());
		if(orderButton != null)
			orderButton.setSelection(sequence.isOrder());		
	}
	
	/**
	 * Only a forward entry reloads the controls, so returning from a later page keeps what the
	 * user typed.
	 */
	public boolean onPageEntered(boolean forward) {
		if(forward) {
			this.loadFromSequence();
						
			//Enter property page can be finished
			this.setPageComplete(true);
		}
		
		return true;
	}
	
	public static void handleKey(SequencePropertiesPage wizPage, KeyEvent e) {
		wizPage.filterNumericKey(e);	
	}
}
