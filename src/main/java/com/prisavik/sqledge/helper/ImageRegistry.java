/*
 * Central store of the application's icons. Each static ImageDescriptor constant is resolved once
 * from the plugin bundle when the class initializes, and this creates no operating-system image.
 * The single shared instance turns descriptors into SWT Images on demand and caches each by its
 * descriptor, so repeated requests return the same Image. Images handed out by getImage belong to
 * the registry. Callers should not dispose them, and they must not be used after disposeImages
 * frees them all and empties the cache; a later getImage simply creates fresh ones.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageRegistry {

    /**
     * These constants are declared without initializers and assigned in the static block below.
     * Java requires each blank static final to be assigned exactly once there, so a new icon needs
     * both a declaration here and an assignment there.
     */
    public static final ImageDescriptor CONNECT_ICON;
    public static final ImageDescriptor DISCONNECT_ICON;
    public static final ImageDescriptor OPEN_FILE_ICON;
    public static final ImageDescriptor RUN_ICON;
    public static final ImageDescriptor STOP_ICON;
    public static final ImageDescriptor BUSY_ICON;
    public static final ImageDescriptor QUERY_VIEW_ICON;
    public static final ImageDescriptor SCHEMA_VIEW_ICON;
    public static final ImageDescriptor RELATION_VIEW_ICON;
    public static final ImageDescriptor RELATION_TREE_ICON;
    public static final ImageDescriptor MODEL_VIEW_ICON;
    public static final ImageDescriptor PLAN_VIEW_ICON;
    public static final ImageDescriptor CONNECTIONS_ICON;
    public static final ImageDescriptor CONNECTION_ICON;
    public static final ImageDescriptor DATABASES_ICON;
    public static final ImageDescriptor DATABASE_ICON;
    public static final ImageDescriptor SCHEMA_ICON;
    public static final ImageDescriptor TABLES_ICON;
    public static final ImageDescriptor TABLE_ICON;
    public static final ImageDescriptor COLUMN_ICON;
    public static final ImageDescriptor INDEX_ICON;
    public static final ImageDescriptor PK_COLUMN_ICON;
    public static final ImageDescriptor PRIMARY_KEY_ICON;
    public static final ImageDescriptor SEQUENCE_ICON;
    public static final ImageDescriptor PROCEDURE_ICON;
    public static final ImageDescriptor TRIGGER_ICON;
    public static final ImageDescriptor PROCEDURE_ERROR_ICON;
    public static final ImageDescriptor TRIGGER_ERROR_ICON;
    public static final ImageDescriptor PACKAGE_ICON;
    public static final ImageDescriptor ELEMENTS_ICON;
    public static final ImageDescriptor ELEMENT_ICON;
    public static final ImageDescriptor ARROW_UP_ICON;
    public static final ImageDescriptor ARROW_DOWN_ICON;
    public static final ImageDescriptor ARROW_RIGHT_ICON;
    public static final ImageDescriptor ARROW_LEFT_ICON;
    public static final ImageDescriptor ARROW2_RIGHT_ICON;
    public static final ImageDescriptor ARROW2_LEFT_ICON;
    public static final ImageDescriptor SQL_FILE_ICON;
    public static final ImageDescriptor WIZARD_ICON;
    public static final ImageDescriptor NEW_QUERY_ICON;
    public static final ImageDescriptor NEW_CONNECT_ICON;
    public static final ImageDescriptor TABLE_FIGURE_ICON;
    public static final ImageDescriptor COLUMN_FIGURE_ICON;
    public static final ImageDescriptor REQUIRED_COLUMN_FIGURE_ICON;
    public static final ImageDescriptor CELL_EDITOR_ICON;
    public static final ImageDescriptor SUCCESS_ICON;
    public static final ImageDescriptor FAIL_ICON;
    public static final ImageDescriptor OUTLINE_CONTENTS_ICON;
    public static final ImageDescriptor OUTLINE_TREE_ICON;
    public static final ImageDescriptor OUTLINE_TABLE_ICON;
    public static final ImageDescriptor VIEW_PAGE_BREAKS_ICON;
    public static final ImageDescriptor VIEW_PAGE_BREAKS1_ICON;
    public static final ImageDescriptor RECALC_PAGE_BREAKS_ICON;
    public static final ImageDescriptor RECALC_PAGE_BREAKS1_ICON;
    public static final ImageDescriptor ARRANGE_ALL_ICON;
    public static final ImageDescriptor ZOOM_PLUS_ICON;
    public static final ImageDescriptor ZOOM_100_ICON;
    public static final ImageDescriptor ZOOM_TO_FIT_ICON;
    public static final ImageDescriptor NOTE_ICON;
    public static final ImageDescriptor TEXT_ICON;
    public static final ImageDescriptor RELATIONSHIP_ICON;
    public static final ImageDescriptor HIERARCHY_TASK_ICON;
    public static final ImageDescriptor INFO_TASK_ICON;
    public static final ImageDescriptor WARN_TASK_ICON;
    public static final ImageDescriptor ERROR_TASK_ICON;
    public static final ImageDescriptor ERD_PK_COLUMN_ICON;
    public static final ImageDescriptor ERD_COLUMN_ICON;
	/**
	 * Cache from ImageDescriptor to the Image created from it, looked up by the descriptor's
	 * equals and hashCode, so each shared constant maps to one Image. The initial capacity of 10
	 * only sizes the first table; the map grows as more descriptors are requested.
	 */
	public Map images = new HashMap(10);
	/**
	 * Built during class initialization before the static block runs; the constructor only creates
	 * the empty map, so the descriptors being unset at that moment does no harm.
	 */
	private static ImageRegistry instance = new ImageRegistry();

	/**
	 * Resolves the path inside the com.prisavik.sqledge bundle. The bundle id is fixed, so icons
	 * from other bundles cannot be loaded through this method.
	 */
	public static ImageDescriptor loadDescriptor(String iconFile) {
		// Paths are relative to the bundle root, for example icons/table.gif or
		// icons/wizard/wizard.gif; the returned descriptor is what getImage later uses as its
		// cache key.
		return AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.prisavik.sqledge", iconFile);
	}
	
	public void disposeImages() {
		// Each image is disposed on its own and any exception it throws is swallowed, so one
		// failure does not stop the rest from being freed.
		for (Iterator iter = images.values().iterator(); iter.hasNext();) {
			try {
				((Image) iter.next()).dispose();
			} catch (Exception ex) {
			}
		}
		
		// Clearing the map after disposing means a later getImage creates a new Image from the
		// descriptor instead of returning a disposed one.
		images.clear();
	}

	/**
	 * @return the shared registry instance
	 */
	public static ImageRegistry getInstance() {
		return instance;
	}

	public Image getImage(ImageDescriptor imageDescriptor) {
		
        // The first request for a descriptor creates and stores the Image, and later requests
        // return the stored instance. A null descriptor passes the map lookup but then fails at
        // createImage with NullPointerException.
        Image image = (Image) images.get(imageDescriptor);
        if (image == null) {
            image = imageDescriptor.createImage();
            images.put(imageDescriptor, image);
        }
        return image;
		
	}
	
	static {
        // Runs once, on first use of the class, after the instance above has been created; the
        // assignments may come in any order, since none reads another.
        DATABASES_ICON = loadDescriptor("icons/databases.gif");
        DATABASE_ICON = loadDescriptor("icons/database.gif");
        SCHEMA_ICON = loadDescriptor("icons/schema.gif");
        TABLES_ICON = loadDescriptor("icons/tables.gif");
        TABLE_ICON = loadDescriptor("icons/table.gif");
        COLUMN_ICON = loadDescriptor("icons/column.gif");
        INDEX_ICON = loadDescriptor("icons/index.gif");
        PK_COLUMN_ICON = loadDescriptor("icons/pkcolumn.gif");
        PRIMARY_KEY_ICON = loadDescriptor("icons/primarykey.gif");
        SEQUENCE_ICON = loadDescriptor("icons/sequence.gif");
        PROCEDURE_ICON = loadDescriptor("icons/procedure.gif");
        TRIGGER_ICON = loadDescriptor("icons/trigger.gif");
        PROCEDURE_ERROR_ICON = loadDescriptor("icons/procerror.gif");
        TRIGGER_ERROR_ICON = loadDescriptor("icons/trgerror.gif");
        PACKAGE_ICON = loadDescriptor("icons/package.gif"); 
        ELEMENTS_ICON = loadDescriptor("icons/elements.gif");
        ELEMENT_ICON = loadDescriptor("icons/element.gif");  
        CONNECTIONS_ICON = loadDescriptor("icons/connections.gif");
        CONNECTION_ICON = loadDescriptor("icons/connection.gif");
        CONNECT_ICON = loadDescriptor("icons/connect.gif");
        DISCONNECT_ICON = loadDescriptor("icons/disconnect.gif");       
        ARROW_UP_ICON = loadDescriptor("icons/arrow_up.gif");
        ARROW_DOWN_ICON = loadDescriptor("icons/arrow_down.gif");
        ARROW_RIGHT_ICON = loadDescriptor("icons/arrow_right.gif");
        ARROW_LEFT_ICON = loadDescriptor("icons/arrow_left.gif");
        ARROW2_RIGHT_ICON = loadDescriptor("icons/arrow2_right.gif");
        ARROW2_LEFT_ICON = loadDescriptor("icons/arrow2_left.gif");
        OPEN_FILE_ICON = loadDescriptor("icons/open_file.gif");        
        // RUN_ICON and STOP_ICON are the images of the Execute and Stop retarget actions in
        // SqlEdgeActionBarAdvisor, and OPEN_FILE_ICON is the image of its Open File action.
        RUN_ICON = loadDescriptor("icons/run.gif");
        STOP_ICON = loadDescriptor("icons/stop.gif");
        BUSY_ICON = loadDescriptor("icons/busy.gif");
        SQL_FILE_ICON = loadDescriptor("icons/sql_file.gif");
        // The three wizard images come from the icons/wizard subfolder rather than from icons
        // directly.
        WIZARD_ICON = loadDescriptor("icons/wizard/wizard.gif");
        NEW_QUERY_ICON = loadDescriptor("icons/wizard/newquery.gif");
        NEW_CONNECT_ICON = loadDescriptor("icons/wizard/newconnect.gif");
	    // QUERY_VIEW_ICON through PLAN_VIEW_ICON are the images of the perspective-switch actions
	    // built in SqlEdgeActionBarAdvisor.
	    QUERY_VIEW_ICON = loadDescriptor("icons/queryview.gif");
	    SCHEMA_VIEW_ICON = loadDescriptor("icons/schemaview.gif");
	    RELATION_VIEW_ICON = loadDescriptor("icons/relationview.gif");
	    RELATION_TREE_ICON = loadDescriptor("icons/relationtree.gif");
	    MODEL_VIEW_ICON = loadDescriptor("icons/modelview.gif");
	    PLAN_VIEW_ICON = loadDescriptor("icons/planview.gif");
	    TABLE_FIGURE_ICON = loadDescriptor("icons/tbl_fig.gif");
	    COLUMN_FIGURE_ICON = loadDescriptor("icons/col_fig.gif");
	    REQUIRED_COLUMN_FIGURE_ICON = loadDescriptor("icons/colreq_fig.gif");
	    CELL_EDITOR_ICON = loadDescriptor("icons/celleditor.gif");
       	SUCCESS_ICON = loadDescriptor("icons/success.gif");
       	FAIL_ICON = loadDescriptor("icons/fail.gif");
        OUTLINE_CONTENTS_ICON = loadDescriptor("icons/outline_co.gif");
        OUTLINE_TREE_ICON = loadDescriptor("icons/outline_tr.gif");
        OUTLINE_TABLE_ICON = loadDescriptor("icons/outline_tm.gif");
        VIEW_PAGE_BREAKS_ICON = loadDescriptor("icons/viewpgbreaks.gif");
        VIEW_PAGE_BREAKS1_ICON = loadDescriptor("icons/viewpgbreaks1.gif");
        RECALC_PAGE_BREAKS_ICON = loadDescriptor("icons/recalcpgbreaks.gif");
        RECALC_PAGE_BREAKS1_ICON = loadDescriptor("icons/recalcpgbreaks1.gif");
        ARRANGE_ALL_ICON = loadDescriptor("icons/arrangeall.gif");
        ZOOM_PLUS_ICON = loadDescriptor("icons/zoomplus.gif");
        ZOOM_100_ICON = loadDescriptor("icons/zoom100.gif");
        ZOOM_TO_FIT_ICON = loadDescriptor("icons/zoomtofit.gif");
       	NOTE_ICON = loadDescriptor("icons/note.gif");
       	TEXT_ICON = loadDescriptor("icons/text.gif");
       	RELATIONSHIP_ICON = loadDescriptor("icons/relationship.gif");
       	HIERARCHY_TASK_ICON = loadDescriptor("icons/hierarch_tsk.gif");
       	INFO_TASK_ICON = loadDescriptor("icons/info_tsk.gif");
       	WARN_TASK_ICON = loadDescriptor("icons/warn_tsk.gif");
       	ERROR_TASK_ICON = loadDescriptor("icons/error_tsk.gif");
	    ERD_PK_COLUMN_ICON = loadDescriptor("icons/erd_pkcol.gif");
	    ERD_COLUMN_ICON = loadDescriptor("icons/erd_col.gif"); 
	}
}
