/*
 * Process-wide holder for the current ModelView, reached through one static instance; every access
 * is synchronized.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

public class ModelViewHolder {
    private ModelView currentView = null;
    private static ModelViewHolder INSTANCE = new ModelViewHolder();

    public static ModelViewHolder getInstance() {
    	return INSTANCE;
    }
    
    public synchronized ModelView getCurrentView() {
    	return this.currentView;
    }

    public synchronized void setCurrentView(ModelView view) {
    	this.currentView = view;
    }
    
    /**
     * Clears only when the given view is still current, so a closing view doesn't erase one set
     * after it.
     */
    public synchronized void clearView(ModelView view) {
    	if (view == this.currentView)
    		this.currentView = null;
    }
    
}
