package com.prisavik.sqledge.helper;

/**
 * Workbench identifiers for perspectives, views and the data editor. Each is built as the plugin
 * id plus a dotted suffix, for example "com.prisavik.sqledge.dataview.editor". Changing a suffix
 * changes the id used to open or find that part.
 */
public interface ViewIds {

    public static final String PLUGIN_ID = "com.prisavik.sqledge";

    // Data View
    public static final String DATAVIEW_PERSPECTIVE = PLUGIN_ID + ".dataview.perspective";

    public static final String DATAVIEW_EDITOR = PLUGIN_ID + ".dataview.editor";

    public static final String DBTABLE_VIEW = PLUGIN_ID + ".dataview.dbtableview";

    public static final String QUERY_RESULT_VIEW = PLUGIN_ID + ".dataview.queryresultview";

    public static final String QUERY_MESSAGE_VIEW = PLUGIN_ID + ".dataview.querymessageview";

    public static final String QUERY_MESSAGE_TEXT_VIEW = PLUGIN_ID + ".dataview.querymessagetextview";

    // Schema View
    public static final String SCHEMA_PERSPECTIVE = PLUGIN_ID + ".schemaview.perspective";

    public static final String COLUMN_VIEW = PLUGIN_ID + ".schemaview.columnview";

    public static final String SCRIPT_VIEW = PLUGIN_ID + ".schemaview.scriptview";

    public static final String INDEX_VIEW = PLUGIN_ID + ".schemaview.indexview";

    public static final String FKEY_VIEW = PLUGIN_ID + ".schemaview.fkeyview";

    // Relation View
    public static final String RELATION_PERSPECTIVE = PLUGIN_ID + ".relationview.perspective";

    public static final String MASTER_VIEW = PLUGIN_ID + ".relationview.masterview";

    public static final String DETAIL_VIEW = PLUGIN_ID + ".relationview.detailview";

    // Relation Tree View
    public static final String RELATION_TREE_PERSPECTIVE = PLUGIN_ID + ".relationtree.perspective";

    public static final String RELATION_TREE_VIEW = PLUGIN_ID + ".relationtree.relationtreeview";

    public static final String RELATION_TREE_DETAIL_VIEW = PLUGIN_ID + ".relationtree.detailview";

    // Model View
    public static final String MODEL_PERSPECTIVE = PLUGIN_ID + ".modelview.perspective";

    public static final String MODEL_VIEW = PLUGIN_ID + ".modelview.modelview";

    /**
     * This suffix is "modelviewoutline" rather than ending in "view" like the other view ids.
     */
    public static final String MODEL_OUTLINE_VIEW = PLUGIN_ID + ".modelview.modelviewoutline";

    // Plan View
    public static final String PLAN_PERSPECTIVE = PLUGIN_ID + ".planview.perspective";

    public static final String EXECUTION_PLAN_VIEW = PLUGIN_ID + ".planview.executionplanview";

}
