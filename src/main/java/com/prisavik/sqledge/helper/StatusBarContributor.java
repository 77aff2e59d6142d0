package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.util.SQLEditorMessages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.Assert;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

/**
 * This class contributes several status bar fields into the view site. Specially, it provide a
 * general way for each editor to contribute global actions into its view site.
 * 
 */
public class StatusBarContributor {
    /**
     * Global handlers for these IDs are pointed at the active editor's own actions on every
     * attach.
     */
    private final static String actionIds[] = {ITextEditorActionConstants.FIND,
                                               "FindNext", "FindPrevious", "FindIncremental",
                                               "FindIncrementalReverse", "GotoLine", };

    /**
     * Class StatusFieldDef holds enough information to encapsulate a status field definition.
     * 
     */
    private static class StatusFieldDef {
        private String name;

        private String actionId;

        private boolean visible;

        private int width;

        /**
         * Constructor StatusFieldDef
         * 
         * @param theName
         *            the name of the status field.
         * @param theActionId
         *            the action ID string.
         * @param isVisible
         *            set it to true if this status field is visible, otherwise false.
         * @param theWidth
         *            the width of the status field.
         */
        private StatusFieldDef(String theName, String theActionId, boolean isVisible, int theWidth) {
            // The name is required because it is the key in statusFields.
            Assert.isNotNull(theName);
            name = theName;
            actionId = theActionId;
            visible = isVisible;
            width = theWidth;
        }

        /**
         * Method getName
         * 
         * @return the name of the status field.
         */
        public static String getName(StatusFieldDef def) {
            return def.name;
        }

        /**
         * Method isVisible
         * 
         * @return whether the status field is visible.
         */
        public static boolean isVisible(StatusFieldDef def) {
            return def.visible;
        }

        /**
         * Method getWidth
         * 
         * @return the width of the status field.
         */
        public static int getWidth(StatusFieldDef theDef) {
            return theDef.width;
        }

    }

    /**
     * The array order is the order the fields are added to the status line. The find field is
     * hidden and sized to its message length plus 15; for example, a 20-character text gives 35.
     */
    private static final StatusFieldDef[] statusFieldDefs = new StatusFieldDef[] {
            new StatusFieldDef("findField", null, false,
                    SQLEditorMessages.getString("Editor.FindIncremental.reverse.name").length() + 15), //$NON-NLS-1$
            new StatusFieldDef("ElementState", null, true, 14),
            new StatusFieldDef("InputPosition", "GotoLine",
                    true, 14), };

    private SqlEditorBase activeEditor;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StatusBarContributor instance = null;

    /**
     * Method getInstance gets the instance of the status bar contributor.
     * 
     * @return the class instance.
     */
    public static StatusBarContributor getInstance() {
        if (instance == null) {
            instance = new StatusBarContributor();
        }
        return instance;
    }

    /**
     * One StatusFieldItem per definition, keyed by name. Items are built once in the constructor
     * and shared by every editor attached later.
     */
    private Map statusFields = new HashMap(3);

    /**
     * Constructor StatusBarContributor create an instance of status bar contributor.
     * 
     */
    public StatusBarContributor() {
        for (int i = 0; i < statusFieldDefs.length; i++) {
            StatusFieldDef def = statusFieldDefs[i];
            StatusLineContributionItem item = new StatusLineContributionItem(StatusFieldDef.getName(def), StatusFieldDef.isVisible(def),
                    StatusFieldDef.getWidth(def));
            statusFields.put(StatusFieldDef.getName(def), item);
        }
    }

    /**
     * This method adds all global action handlers to the editor.
     */
    private void setActiveEditor(SqlEditorBase editor) {
        // Attaching the same editor again does nothing, so handlers and fields are not added
        // twice.
        if (activeEditor == editor) return;
        activeEditor = editor;

        // Passing null only forgets the editor; handlers and status fields already set on its site
        // are left in place.
        if (activeEditor == null) return;

        IActionBars bars = activeEditor.getViewSite().getActionBars();
        if (bars != null) {
            for (int i = 0; i < actionIds.length; i++) {
                bars.setGlobalActionHandler(actionIds[i], activeEditor.getAction(actionIds[i]));
            }
        }

        addStatusFields(activeEditor.getViewSite());
    }

    /**
     * This API lets the sql editor to attach to the status bar.
     * 
     * @param editor
     *            the editor instance.
     */
    public void attachToEditor(SqlEditorBase editor) {
        setActiveEditor(editor);
    }

    /**
     * Method getStatusFields gets all status bar fields.
     * 
     * @return the status bar fields.
     */
    public Map getStatusFields() {
        return statusFields;
    }

    /**
     * This method add status bar fields to the view site's status bar.
     */
    private void addStatusFields(IViewSite site) {
        IStatusLineManager statusLineManager = site.getActionBars().getStatusLineManager();
        for (int i = 0; i < statusFieldDefs.length; i++) {
            // Items are looked up by definition name, so every name in statusFieldDefs must have a
            // map entry.
            String name = StatusFieldDef.getName(statusFieldDefs[i]);
            if (statusLineManager.find(name) == null) {
                statusLineManager.add((IContributionItem) (statusFields.get(name)));
            }
        }
    }

    /**
     * This API lets the sql editor to detach from the status bar.
     */
    public void detachFromEditor() {
        setActiveEditor(null);
    }

}
