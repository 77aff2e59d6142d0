package com.prisavik.sqledge.helper;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * Base class for application perspectives
 * that includes some common helpers
 */
public abstract class PerspectiveFactoryBase implements IPerspectiveFactory {

	/**
	 * After this the user cannot close or move the view. viewId must already be in the layout.
	 */
	public void lockView(IPageLayout pageLayout, String viewId) {
		IViewLayout viewLayout = pageLayout.getViewLayout(viewId);
		viewLayout.setCloseable(false);
		viewLayout.setMoveable(false);
	}

}
