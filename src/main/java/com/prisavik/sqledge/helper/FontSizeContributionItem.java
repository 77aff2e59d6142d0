/*
 * Supplies a read-only font size drop-down whose choice is applied to the models of the current
 * edit parts. handleEvent stores the parsed size, and buildCommand wraps every edit part model in
 * one FontChangeCommand carrying that size. refresh2 moves the combo to the size read from the
 * selection, or clears it when none comes back.
 */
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

public class FontSizeContributionItem extends PropertyValueAction implements
        Listener {
    /**
     * Constructs a FontSizeContributionItem object.
     * 
     * @param part
     *            the workbench page.
     */
    public FontSizeContributionItem(IWorkbenchPage part) {
        super(part, "fontSizeContributionItem", //$NON-NLS-1$
                Properties.ID_FONTSIZE,
                DiagramUIActionsMessages.PropertyDescriptorFactory_FontSize);
        setToolTipText(DiagramUIActionsMessages.FontSizeContributionItem_tooltip);
    }

    public Control createControl(Composite parent) {
        Combo sizes = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        sizes.setVisibleItemCount(20);
        sizes.setItems(FontHelper.getFontSizes());
        sizes.addListener(SWT.Selection, this);
        // The items come from FontHelper; "8" is preselected when it is among them, otherwise the
        // first entry.
        int index = sizes.indexOf("8"); //$NON-NLS-1$
        if (index < 0) {
            index = 0;
        }

        sizes.select(index);
        return sizes;
    }

    /**
     * Null until the first pick in the combo, because handleEvent is the only place that sets
     * fontSize.
     */
    public Object computeValue() {
        return fontSize;
    }

    /**
     * The request is not used; handleEvent passes null.
     */
    public Command buildCommand(Request request) {
        List descriptorList = new ArrayList();
        for (EditPart editPart : (List<EditPart>) getEditParts()) {
            descriptorList.add(editPart.getModel());
        }
        return new FontChangeCommand(descriptorList,
                FontChangeCommand.FONT_SIZE, computeValue());
    }

    public void refresh2() {
        Combo combo = (Combo) getControl();

        // When this returns null the combo shows no size instead of a stale one.
        Integer fontSize = (Integer) getSelectedPropertyValue(getValueText());
        if (fontSize != null) {
            combo.select(combo.indexOf(Integer.toString(fontSize.intValue())));
        } else
            combo.clearSelection();
        super.refresh2();
    }

    public boolean isDynamic() {
        return true;
    }

    public void handleEvent(Event event) {
        Combo combo = (Combo) getControl();
        // Items are the size strings themselves, so item "12" parses to 12, which is stored before
        // the command is built so computeValue returns it.
        int size = Integer.parseInt(combo.getItem(combo.getSelectionIndex()));
        fontSize = new Integer(size);
        runCommand(buildCommand(null), null);
    }

    private Integer fontSize;
}
