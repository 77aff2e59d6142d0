/*
 * Lets an implementor add its own items to a workbench window's toolbar.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;

public interface ToolBarContributor {

    /**
     * Fills the given toolbar.
     */
    public void fillToolBar(IWorkbenchWindow window, IToolBarManager toolbarManager);

}
