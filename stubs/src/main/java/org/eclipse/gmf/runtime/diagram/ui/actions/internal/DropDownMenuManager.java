// Shared base of the GMF runtime stand-ins AlignMenuManager and SelectMenuManager (not served by any registry).
package org.eclipse.gmf.runtime.diagram.ui.actions.internal;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A menu manager that shows in a tool bar as a drop-down item: the arrow opens the menu, the
 * button runs the first action.
 */
abstract class DropDownMenuManager extends MenuManager {

	DropDownMenuManager(String text) {
		super(text);
	}

	public void fill(final ToolBar parent, int index) {
		final ToolItem item = index >= 0 ? new ToolItem(parent, SWT.DROP_DOWN, index) : new ToolItem(parent, SWT.DROP_DOWN);
		final IAction action = getFirstAction();
		if (action != null && action.getImageDescriptor() != null) {
			item.setImage(action.getImageDescriptor().createImage());
			item.setToolTipText(action.getToolTipText());
		} else {
			item.setText(getMenuText());
		}
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.ARROW || action == null) {
					Menu menu = createContextMenu(parent);
					Rectangle bounds = item.getBounds();
					Point location = parent.toDisplay(bounds.x, bounds.y + bounds.height);
					menu.setLocation(location.x, location.y);
					menu.setVisible(true);
				} else if (action.isEnabled()) {
					action.run();
				}
			}
		});
		item.addListener(SWT.Dispose, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				if (item.getImage() != null)
					item.getImage().dispose();
			}
		});
	}

	private IAction getFirstAction() {
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ActionContributionItem)
				return ((ActionContributionItem) items[i]).getAction();
		}
		return null;
	}
}
