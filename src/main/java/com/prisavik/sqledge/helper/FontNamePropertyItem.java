/*
 * Supplies a read-only font-name drop-down for a diagram toolbar and applies the chosen font to
 * every selected part. Picking an entry calls handleEvent, which records the name and runs a
 * FontChangeCommand built over the models of all current edit parts. refresh2 moves the combo back
 * to the value shown by the selected parts. computeValue feeds the command, so the stored name
 * must be set before buildCommand runs.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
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

public class FontNamePropertyItem extends PropertyValueAction implements Listener {
    private String fontName;

    public FontNamePropertyItem(IWorkbenchPage workbenchPage) {
        super(workbenchPage,
            "fontNameContributionItem", Properties.ID_FONTNAME, DiagramUIActionsMessages.PropertyDescriptorFactory_FontName); //$NON-NLS-1$
        setToolTipText(DiagramUIActionsMessages.FontNameContributionItem_tooltip);
    }

    /**
     * The font name applies to all selected parts.
     */
    public boolean supportsMultipleParts() {
        return true;
    }

    public Control createControl(Composite parent) {
        String[] fontList = FontHelper.getFontNames();
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);

        combo.setVisibleItemCount(20);
        combo.setItems(fontList);
        combo.addListener(SWT.Selection, this);
        // Arial is preselected when it is present; otherwise the first font in the list is shown.
        int index = combo.indexOf("Arial"); //$NON-NLS-1$
        if (index < 0)
            index = 0;
        combo.select(index);
        return combo;
    }

    /**
     * Returns the selected font name, or Arial if no font has been selected.
     * 
     * @return The current font name
     */
    public Object computeValue() { 
        return fontName == null 
            ? "Arial" : fontName; //$NON-NLS-1$
    }

    public Command buildCommand(Request request) {
        // The request argument is not read; handleEvent passes null.
        List children = new ArrayList();
        for (Iterator it = getEditParts().iterator(); it.hasNext();)
            children.add(((EditPart)it.next()).getModel());
        return new FontChangeCommand(children, FontChangeCommand.FONT_NAME, computeValue());
    }

    /**
     * Update the current font name selection.
     */
    public void refresh2() {
        Combo combo = (Combo) getControl();
        // This local shadows the field, so refreshing the display never changes the name that
        // computeValue returns.
        String fontName = (String) getSelectedPropertyValue(getValueText());
        // A name absent from the font list gives indexOf -1, which SWT's select ignores, so the
        // previous selection stays.
        if (fontName != null)
            combo.select(combo.indexOf(fontName));
        else
            combo.clearSelection();

        super.refresh2();
    }

    /**
     * When the font name changes run the command to change font name.
     */
    public void handleEvent(Event event) {
        Combo contributionItem = (Combo)getControl();
        // The field is set first so that buildCommand, through computeValue, carries the newly
        // chosen name.
        fontName = contributionItem.getItem(contributionItem.getSelectionIndex());
        runCommand(buildCommand((Request) null), null);
    }

}
