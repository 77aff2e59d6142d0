/*
 * Wizard page for the sequence's numeric options plus its cycle and order flags. createControl
 * builds numeric text fields whose keystrokes are filtered, a cycle checkbox, and an order
 * checkbox only when model.isSupported(). canGoBack(true) parses every field into the shared
 * model. It then builds the create statement and executes it on a new connection from the model's
 * owner, and any error stops the page. canAdvance(true) refills the controls from the model, and
 * canGoBack(false) marks the page incomplete.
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

public class SequencePropertiesPage extends WizardPage
                                    implements ValidatingWizardPage2 {

    private SequenceDefinition model;

    public Text startField;
    public Text incrementField;
    public Text minField;
    public Text maxField;
    public Text cacheField;
    /**
     * orderButton stays null unless the model reports support, so each use below checks for null
     * first.
     */
    public Button cycleButton;
    public Button orderButton;

    public SequencePropertiesPage(SequenceWizard wizard,
                                  SequenceDefinition model) {
        super("EnterProperty");
        setTitle("Enter sequence properties");
        setDescription("Please enter the properties of the sequence.");
        this.model = model;
    }

    /**
     * Needs createControl to have run first; before that startField is null.
     */
    public void focusFirstField() {
        startField.setFocus();
    }

    /**
     * Vetoes the keystroke by clearing doit unless it is a digit, minus, Enter, Backspace, Esc, an
     * arrow, Delete or one of the listed key codes. Minus is accepted anywhere, so "5-3" passes
     * this filter and is later rejected by Long.parseLong in parseValue.
     */
    private void filterKey(KeyEvent event) {
        if (event.character == SWT.CR ||
                event.character == SWT.BS ||
                event.character == SWT.ESC ||
                event.keyCode == SWT.ARROW_LEFT ||
                event.keyCode == SWT.ARROW_RIGHT ||
                event.keyCode == SWT.ARROW_UP ||
                event.keyCode == SWT.ARROW_DOWN ||
                event.keyCode == 1 ||
                event.keyCode == 2 ||
                event.keyCode == SWT.DEL ||
                event.keyCode == '-' ||
                (event.character >= '0' && event.character <= '9')) {
            // key is allowed in a numeric field
        } else {
            event.doit = false;
        }
    }

    public void createControl(Composite parent) {
        Composite entryArea = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 6;
        gl.numColumns = 2;
        gl.marginWidth = 6;
        gl.marginHeight = 6;
        gl.horizontalSpacing = 6;
        entryArea.setLayout(gl);
        setControl(entryArea);
        Label l1 = new Label(entryArea, SWT.NONE);
        l1.setText("Start with:");
        l1.setToolTipText("The first value of the sequence.");
        startField = new Text(entryArea, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        startField.setLayoutData(gd);
        startField.setText("");
        // Each numeric field gets the same filter through its own listener.
        startField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                filterKey(event);
            }
        });
        Label l2 = new Label(entryArea, SWT.NONE);
        l2.setText("Increment by:");
        l2.setToolTipText("The interval between consecutive values of the sequence.");
        incrementField = new Text(entryArea, SWT.BORDER); 
        gd = new GridData(GridData.FILL_HORIZONTAL);
        incrementField.setLayoutData(gd);
        incrementField.setText("");
        incrementField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                filterKey(event);
            }
        });
        Label l3 = new Label(entryArea, SWT.NONE);
        l3.setText("Minimum value:");
        l3.setToolTipText("The minimum value of the sequence.");
        minField = new Text(entryArea, SWT.BORDER); 
        gd = new GridData(GridData.FILL_HORIZONTAL);
        minField.setLayoutData(gd);
        minField.setText("");
        minField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                filterKey(event);
            }
        });
        Label l4 = new Label(entryArea, SWT.NONE);
        l4.setText("Maximum value:");
        l4.setToolTipText("The maximum value of the sequence.");
        maxField = new Text(entryArea, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        maxField.setLayoutData(gd);
        maxField.setText("");
        maxField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                filterKey(event);
            }
        });
        Label l5 = new Label(entryArea, SWT.NONE);
        l5.setText("Cache:");
        l5.setToolTipText("The maximum number of sequence values that are preallocated and kept in memory.");
        cacheField = new Text(entryArea, SWT.BORDER); 
        gd = new GridData(GridData.FILL_HORIZONTAL);
        cacheField.setLayoutData(gd);
        cacheField.setText("");
        cacheField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                filterKey(event);
            }
        });
        Label l6 = new Label(entryArea, SWT.NONE);
        l6.setText("Cycle:");
        l6.setToolTipText("Continue generate values of the sequence after the maximum or minimum value has been reached.");
        // The cycle checkbox is always created, so canGoBack and loadValues read it without a null
        // check.
        cycleButton = new Button(entryArea, SWT.CHECK);
        cycleButton.setText("");
        gd = new GridData();
        gd.verticalAlignment = SWT.BEGINNING;
        cycleButton.setLayoutData(gd);
        // The order row exists only for supported models; otherwise orderButton is left null.
        if (model.isSupported()) {
            Label os = new Label(entryArea, SWT.NONE);
            os.setText("Order:");
            os.setToolTipText("Generate the sequence value in the order of request.");
            orderButton = new Button(entryArea, SWT.CHECK);
            orderButton.setText("");
            gd = new GridData();
            gd.verticalAlignment = SWT.BEGINNING;
            orderButton.setLayoutData(gd);
        }
    }

    /**
     * Builds the create statement from the model and executes it on a newly opened owner
     * connection. Any exception's message becomes msg. On success the model is marked
     * schema-qualified and true is returned.
     */
    private boolean validateSequence() {
        String msg = null;
        String sql = null;
        DatabaseSession connection = null;
        try {
            sql = model.buildCreateSql();
            connection = model.getOwner().openConnection();
            connection.executeStatement(sql);
        } catch (Exception e) {
            msg = e.getLocalizedMessage();
        } finally {
            // A failure while closing is ignored, so it cannot replace the message from a failed
            // statement.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {}
            }
        }
        if (msg != null) {
            // A non-null sql means building succeeded and the failure came later, so the dialog
            // can show the statement. A null sql means buildCreateSql itself threw, and only the
            // message is shown.
            if (sql != null) {
                SqlErrorDialog.showDialog(getControl().getShell(), "Error", msg, sql, model.getOwner());
            } else {
                ErrorReporter.showError(msg);
            }
            return false;
        }
        model.setSchemaQualified(true);
        return true;
    }

    /**
     * Trims the text and returns null for an empty optional field. An empty required field throws
     * emptyMsg, and text that is not a long throws invalidMsg; both move focus to the field first.
     * For example, " 42 " gives 42, and "9223372036854775808" overflows a long and throws
     * invalidMsg.
     */
    private Long parseValue(Text field, boolean isRequired, String emptyMsg, String invalidMsg) throws Exception {
        String text = field.getText();
        if (text != null) {
            text = text.trim();
        }
        Long value = null;
        if (!SqlStrings.isEmpty(text)) {
            try {
                value = new Long(Long.parseLong(text));
            } catch (Exception e) {
                field.setFocus();
                throw new Exception(invalidMsg);
            }
        } else {
            if (isRequired) {
                field.setFocus();
                throw new Exception(emptyMsg);
            }
        }
        return value;
    }
    /**
     * Fields are parsed in order: start and increment are required, and min, max and cache are
     * optional. Each value goes into the model as soon as it parses, so when max is invalid,
     * start, increment and min are already set. The first failure shows its message and returns
     * false.
     */
    public boolean canGoBack(boolean fromControl) {
        if (fromControl) {
            try {
                Long value = parseValue(startField, true,
                    "Please enter the start value of the sequence.",
                    "The start value of the sequence must be an integer.");
                model.setStart(value);
                value = parseValue(incrementField, true,
                    "Please enter the increment value of the sequence.", 
                    "The increment value of the sequence must be an integer.");
                model.setIncrement(value);
                value = parseValue(minField, false,
                    "Please enter the minimum value of the sequence.", 
                    "The minimum value of the sequence must be an integer.");
                model.setMinValue(value);
                value = parseValue(maxField, false,
                    "Please enter the maximum value of the sequence.", 
                    "The maximum value of the sequence must be an integer.");
                model.setMaxValue(value);
                value = parseValue(cacheField, false,
                    "Please enter the cache interval of the sequence.", 
                    "The cache interval of the sequence must be an integer.");
                model.setCache(value);
                // Checkbox states cannot fail to parse, so they are copied once every text field
                // has passed.
                model.setCycle(cycleButton.getSelection());
                if (orderButton != null) {
                    model.setOrdered(orderButton.getSelection());
                }
            } catch (Exception e) {
                ErrorReporter.showError(getShell(), e.getLocalizedMessage());
                return false;
            }
            // The page can leave only if the generated statement also executes without error.
            return validateSequence();
        } else {
            // Leaving with false marks the page incomplete, and canAdvance(true) marks it complete
            // again.
            setPageComplete(false);
        }
        return true;
    }

    /**
     * Fills the controls from the model's text getters so values stored by canGoBack show up
     * again; the order flag is loaded only when its button exists.
     */
    private void loadValues() {
        startField.setText(model.getStartText());
        incrementField.setText(model.getIncrementText());
        minField.setText(model.getMinValueText());
        maxField.setText(model.getMaxValueText());
        cacheField.setText(model.getCacheText());
        cycleButton.setSelection(model.isCycle());
        if (orderButton != null) {
            orderButton.setSelection(model.isOrdered());
        }
    }
    /**
     * With false nothing is reloaded and the page's completion state is left as it was.
     */
    public boolean canAdvance(boolean fromControl) {
        if (fromControl) {
            loadValues();
            setPageComplete(true);
        }
        return true;
    }

}
