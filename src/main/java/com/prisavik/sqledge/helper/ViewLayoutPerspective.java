/*
 * Base for perspective factories, whose configureView makes the view with the given id in a page
 * layout neither closeable nor movable.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public abstract class ViewLayoutPerspective implements IPerspectiveFactory  {

	public void configureView(IPageLayout layout, String id) {
		IViewLayout vl = layout.getViewLayout(id);
		vl.setCloseable(false);
		vl.setMoveable(false);
	}
	
}
