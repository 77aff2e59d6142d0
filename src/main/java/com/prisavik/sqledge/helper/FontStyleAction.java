/*
 * A toggle action that sets bold or italic on the selected diagram parts. Instances come only from
 * the two factory methods. Each factory passes a property id, and buildCommand later uses that id
 * to choose the style. The command covers the model objects of all the selected edit parts.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.ui.IWorkbenchPage;

public class FontStyleAction extends ToggleBooleanAction {

	/**
	 * Private, so the only instances are the bold and italic actions the factories create.
	 */
	private FontStyleAction(IWorkbenchPage workbenchPage, String id, String text) {
		super(workbenchPage, id, text);
	}
	
	/**
	 * Gathers the model objects of the selected edit parts in selection order and wraps them in
	 * one FontChangeCommand with the toggled value from computeValue().
	 */
	public Command buildCommand(Request request) {
		List list = new ArrayList();
		for(Iterator it = getEditParts().iterator(); it.hasNext();)
			list.add(((EditPart)it.next()).getModel());
		// this needs to be done for BOLD and ITALIC only
		int l = Properties.ID_FONTBOLD.equals(getValue()) ? FontChangeCommand.BOLD : FontChangeCommand.ITALIC;			
		
		return new FontChangeCommand(list, l, computeValue());
	}
	
	/**
	 * Uses ID_FONTBOLD as the property id, so buildCommand picks BOLD. It then replaces the id,
	 * text and tooltip given to the constructor with the bold-specific ones.
	 */
	public static FontStyleAction createBoldAction(IWorkbenchPage workbenchPage) {
		FontStyleAction action = new FontStyleAction(workbenchPage, Properties.ID_FONTBOLD,
				DiagramUIActionsMessages.PropertyDescriptorFactory_FontStyle_Bold);
		action.setId("fontBoldAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.FontStyleAction_bold_text);
		action.setToolTipText(DiagramUIActionsMessages.FontStyleAction_bold_tooltip);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_BOLD);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_BOLD_DISABLED);
		return action;		
	}
	
	/**
	 * Italic counterpart of createBoldAction. Its property id sends buildCommand to the ITALIC
	 * branch.
	 */
	public static FontStyleAction createItalicAction(IWorkbenchPage workbenchPage) {
		FontStyleAction action = new FontStyleAction(workbenchPage, Properties.ID_FONTITALIC,
				DiagramUIActionsMessages.PropertyDescriptorFactory_FontStyle_Italic);
		action.setId("fontItalicAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.FontStyleAction_italic_text);
		action.setToolTipText(DiagramUIActionsMessages.FontStyleAction_italic_tooltip);
		action.setImageDescriptor(DiagramUIPluginImages.DESC_ITALIC);
		action.setDisabledImageDescriptor(DiagramUIPluginImages.DESC_ITALIC_DISABLED);
		return action;
	}

}
