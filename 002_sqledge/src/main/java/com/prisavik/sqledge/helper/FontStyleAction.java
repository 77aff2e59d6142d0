/*
 * Provides toolbar actions that switch bold or italic on the selected diagram elements. The two
 * factory methods fix the property id, and createCommand reads that id to choose the flag. It
 * gathers the model of every selected edit part and wraps them, with that flag and the current
 * property value, in one SetFontSizeCommand.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Style action for turning on / off font bold or italic
 */
public class FontStyleAction 
	extends DiagramStyleAction {

	/**
	 * Private, so instances come only from createBoldAction or createItalicAction.
	 */
	private FontStyleAction(IWorkbenchPage page, String id, String label){
		super(page, id, label);
	}
	
	/* 
	 * Builds the font style command for the models of the selected edit parts.
	 */
	@Override
	public Command createCommand(Request request) {
		
		// Holds model objects, not the edit parts themselves.
		List commands = new ArrayList();
		List<EditPart> editParts = getSelectedEditParts();
		for (EditPart editPart : editParts) 
			commands.add(editPart.getModel());		
		
		// Any property id other than ID_FONTBOLD, such as ID_FONTITALIC, selects ITALIC.
		int whatChanged = (Properties.ID_FONTBOLD.equals(getPropertyId())) ? 
						    SetFontSizeCommand.BOLD : SetFontSizeCommand.ITALIC;
	
		return new SetFontSizeCommand(commands, whatChanged, getPropertyValue());
		
	}
	
	public static FontStyleAction createBoldAction(IWorkbenchPage wbPage) {
		
		FontStyleAction boldAction = new FontStyleAction(wbPage, Properties.ID_FONTBOLD, 
				DiagramUIActionsMessages.PropertyDescriptorFactory_FontStyle_Bold);
		// This action id is separate from the property id given to the constructor; createCommand
		// decides by getPropertyId(), not by this value.
		boldAction.setId("fontBoldAction");
		boldAction.setText(DiagramUIActionsMessages.FontStyleAction_bold_text);
		boldAction.setToolTipText(DiagramUIActionsMessages.FontStyleAction_bold_tooltip);
		boldAction.setImageDescriptor(DiagramUIActionsPluginImages.DESC_BOLD);
		boldAction.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_BOLD_DISABLED);
		
		return boldAction;
	}
	
	public static FontStyleAction createItalicAction(IWorkbenchPage wbPage) {
		
		FontStyleAction italicAction = new FontStyleAction(wbPage, Properties.ID_FONTITALIC, 
				DiagramUIActionsMessages.PropertyDescriptorFactory_FontStyle_Italic);
		italicAction.setId("fontItalicAction");
		italicAction.setText(DiagramUIActionsMessages.FontStyleAction_italic_text);
		italicAction.setToolTipText(DiagramUIActionsMessages.FontStyleAction_italic_tooltip);
		// Italic images come from DiagramUIPluginImages, while the bold ones come from
		// DiagramUIActionsPluginImages.
		italicAction.setImageDescriptor(DiagramUIPluginImages.DESC_ITALIC);
		italicAction.setDisabledImageDescriptor(DiagramUIPluginImages.DESC_ITALIC_DISABLED);
		
		return italicAction;
	}
	
}
