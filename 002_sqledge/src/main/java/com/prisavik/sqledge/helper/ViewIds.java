package com.prisavik.sqledge.helper;

/**
 * The list of view IDs.
 */
public interface ViewIds {
	/**
	 * Every id is PLUGIN_ID plus a dotted suffix, e.g. DBTABLEVIEW_ID is
	 * "com.prisavik.sqledge.dataview.dbtableview". Changing PLUGIN_ID changes all of them at
	 * once.
	 */
	String PLUGIN_ID = "com.prisavik.sqledge"; 			//$NON-NLS-1$
	
	String DATAVIEW_PERSPECTIVE_ID = PLUGIN_ID + ".dataview.perspective"; 	//$NON-NLS-1$
	String DATAVIEW_EDITOR_ID = PLUGIN_ID + ".dataview.editor"; 		//$NON-NLS-1$
	String DBTABLEVIEW_ID = PLUGIN_ID + ".dataview.dbtableview"; 			//$NON-NLS-1$
	String QUERYRESULTVIEW_ID = PLUGIN_ID + ".dataview.queryresultview";	//$NON-NLS-1$
	String QUERYMESSAGEVIEW_ID = PLUGIN_ID + ".dataview.querymessageview";	//$NON-NLS-1$
	String QUERYMESSAGETEXTVIEW_ID = PLUGIN_ID + ".dataview.querymessagetextview";	//$NON-NLS-1$
	
	String SCHEMAVIEW_PERSPECTIVE_ID = PLUGIN_ID + ".schemaview.perspective"; 	//$NON-NLS-1$
	String COLUMNVIEW_ID = PLUGIN_ID + ".schemaview.columnview"; 		//$NON-NLS-1$
	String SCRIPTVIEW_ID = PLUGIN_ID + ".schemaview.scriptview"; 		//$NON-NLS-1$
	String INDEXVIEW_ID = PLUGIN_ID + ".schemaview.indexview"; 			//$NON-NLS-1$
	String FKEYVIEW_ID = PLUGIN_ID + ".schemaview.fkeyview"; 			//$NON-NLS-1$
	
	String RELATIONVIEW_PERSPECTIVE_ID = PLUGIN_ID + ".relationview.perspective";//$NON-NLS-1$
	/**
	 * The suffix groups each id under its perspective segment, here "relationview".
	 */
	String MASTERVIEW_ID = PLUGIN_ID + ".relationview.masterview";
	String RELATIONVIEW_DETAILVIEW_ID = PLUGIN_ID + ".relationview.detailview";
	
	String RELATIONTREE_PERSPECTIVE_ID = PLUGIN_ID + ".relationtree.perspective";	//$NON-NLS-1$
	String RELATIONTREEVIEW_ID = PLUGIN_ID + ".relationtree.relationtreeview";		//$NON-NLS-1$
	String RELATIONTREE_DETAILVIEW_ID = PLUGIN_ID + ".relationtree.detailview";		//$NON-NLS-1$

	String MODELVIEW_PERSPECTIVE_ID = PLUGIN_ID + ".modelview.perspective";			//$NON-NLS-1$
	String MODELVIEW_ID = PLUGIN_ID + ".modelview.modelview";						//$NON-NLS-1$
	String MODELVIEW_OUTLINE_ID = PLUGIN_ID + ".modelview.modelviewoutline";		//$NON-NLS-1$
	
	String PLANVIEW_PERSPECTIVE_ID = PLUGIN_ID + ".planview.perspective";			//$NON-NLS-1$
	String EXECUTIONPLANVIEW_ID = PLUGIN_ID + ".planview.executionplanview";			//$NON-NLS-1$
}
