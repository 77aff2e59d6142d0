package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.gmf.runtime.diagram.ui.internal.util.FontHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Toolbar combo that applies the chosen font size to the models of the target edit parts.
 */
public class FontSizeComboItem extends PropertyChangeAction implements Listener {
	/**
	 * The currently selected font size when the combo box fires
	 * an event.
	 */
	private Integer selectedFontSize;

	/**
	 * Constructor 
	 * @param workbenchPage the workbench page associated with this
	 * item
	 */
	public FontSizeComboItem(IWorkbenchPage workbenchPage) {
		super(workbenchPage, "fontSizeContributionItem", Properties.ID_FONTSIZE, DiagramUIActionsMessages.PropertyDescriptorFactory_FontSize);
		setToolTipText(DiagramUIActionsMessages.FontSizeContributionItem_tooltip);
	}

	/**
	 * Creates the combo box used by the contribution item and fills it with
	 * the available font sizes.
	 */
	@Override
	public Control createControl(Composite theComposite) {
		int style = SWT.DROP_DOWN | SWT.READ_ONLY;
		Combo myCombo = new Combo(theComposite, style);
		
		// Shows 20 sizes before scrolling.
		myCombo.setVisibleItemCount(20);
		myCombo.setItems(FontHelper.getFontSizes());
		myCombo.addListener(SWT.Selection, this);

		// Starts at size 8 if the list has it, otherwise at the first entry.
		int nInitialIndex = myCombo.indexOf("8");
		if (nInitialIndex < 0){
			nInitialIndex = 0;
		}
		myCombo.select(nInitialIndex);
		return myCombo;
	}

	/**
	 * Returns the value the combo box wants the to be its new value once it detects
	 * that the selection has changed.
	 */
	@Override
	public Object getNewValue() {
		return selectedFontSize;
	}

	/**
	 * Builds the command that changes the font size of the models of the
	 * target editparts.
	 */
	@Override
	public Command buildCommand(Request theRequest) {
		List newChildrenList = new ArrayList();

		for (EditPart editPart : (List<EditPart>)this.getTargetEditParts() ) {
			newChildrenList.add(editPart.getModel());
		}

		// The request is not used, so handleEvent() can pass null.
		return new SetFontSizeCommand(newChildrenList, SetFontSizeCommand.FONT_SIZE, this.getNewValue());
	}

	/**
	 * Called to update the contents of the combo box when a different editpart is
	 * selected.
	 */
	@Override
	public void refreshControl() {
		Combo myCombo = (Combo) getControl();
		Integer nCurrentFontSizeValue = (Integer) getTargetPropertyValue(getValue());
		
		if (nCurrentFontSizeValue != null) {
			// A size not in the list gives -1. SWT ignores out-of-range indices, so the previous
			// selection stays.
			myCombo.select(myCombo.indexOf(Integer.toString(nCurrentFontSizeValue.intValue())));
		} else {
			myCombo.clearSelection();
		}
		super.refreshControl();
	}

	/**
	 * Reads the current selection from the combo box, sets it to be the new
	 * value and executes the command that applies it.
	 */
	public void handleEvent(Event event) {
		Combo myCombo = (Combo) getControl();
		int nSelectIndex = myCombo.getSelectionIndex();
		// The combo is read-only and filled from FontHelper.getFontSizes(), so items are expected
		// to parse as integers.
		int nSelected = Integer.parseInt(myCombo.getItem(nSelectIndex));
		
		this.selectedFontSize = new Integer(nSelected);

		executeCommand(buildCommand((Request) null), null);
	}

	/**
	 * Always enabled for selection.
	 */
	@Override
	public boolean isEnabledForSelection() {
		return true;
	}
}
