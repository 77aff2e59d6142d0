package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The UI preferences.
 *
 */
public class DiagramPreferences {

    // The class of the PageBreaksFigure
    public static Class pageBreaksFigureClass = null;
    /**
     * Open a new window with this model.
     */
    public static PageBreaksDiagramEditPart openDiagramEditor(ModelDiagram diagram,
        PreferencesHint preferencesHint)
    {
        // Open the diagram editor window
        return DiagramCreator.getInstance().createDiagram(diagram,
                                                          new Shell(),
                                                          preferencesHint);
    }
    /**
     * Set the diagram's preferences
     */
    public static boolean applyPreferences(PageBreaksDiagramEditPart diagramEditPart,
        PreferencesHint preferencesHint)
    {
        // Returns true when the store came from the model view or the configuration file, and
        // false when it fell back to the hint's store.
        boolean isModelViewPreference = true;
        DiagramViewer depictionViewer = (DiagramViewer)diagramEditPart.getViewer();
        // Get preference store from model
        IPreferenceStore store = loadPreferenceStore(diagramEditPart);
        // Check store, if null, then we get from hint
        if (store == null) {
            isModelViewPreference = false;
            store = getHintPreferenceStore(preferencesHint);
            if (store instanceof PreferenceStore) {
                DiagramEditor.addDefaultPreferences((PreferenceStore)store, preferencesHint);
            }
        }

        depictionViewer.setPreferenceStore(store);
        // Refresh the diagram root
        diagramEditPart.refreshDiagramRoot();

        return isModelViewPreference;
    }
    /**
     * Load the preference store for this model.
     *
     * @param diagramEditPart the diagram edit part
     * @return the preference store, or null if none is available
     */
    private static IPreferenceStore loadPreferenceStore(PageBreaksDiagramEditPart diagramEditPart) {
        // The model view's workspace store takes precedence. The configuration file is read only
        // when no created model view supplies a store.
        IPreferenceStore store = findModelViewPreferenceStore();
        if (store != null) {
            return store;
        }
        // Get configuration location
        IScopeContext context = new ConfigurationScope();

        IPath location = context.getLocation();
        // Get preference file from the configuration directory
        File preferenceFile = location.append("erd_preference.properties").toFile();
        String preferenceFileName = preferenceFile.getAbsolutePath();
        // The store is bound to erd_preference.properties under the configuration scope location.
        // A missing file or any exception while loading yields null, so the caller falls back to
        // the hint.
        PreferenceStore modelPreferenceStore = new PreferenceStore(preferenceFileName);

        if (preferenceFile.exists() != false) {
            try {
                modelPreferenceStore.load();
            } catch (Exception exc) {
                modelPreferenceStore = null;
            }

        } else {
            modelPreferenceStore = null; // does not exist
        }

        return modelPreferenceStore;
    }

    private static IPreferenceStore findModelViewPreferenceStore() {
        IPreferenceStore store = null;
        // Get model view from workbench by using view ID equals "com.prisavik
        // .sqledge.modelview.modelview"
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

        IWorkbenchPage activePage = window.getActivePage();

        IViewReference[] viewReferences = activePage.getViewReferences();

        if (viewReferences != null) {
            for (int p = 0; p < viewReferences.length; p++) {
                // View ids are matched case-insensitively. getView(false) does not restore a view
                // that has not been created yet, so such a reference yields null and the search
                // continues. The first created model view wins.
                if (viewReferences[p].getId()
                                     .equalsIgnoreCase("com.prisavik.sqledge.modelview.modelview")) {
                    ModelView modelView = (ModelView)viewReferences[p].getView(false);

                    if (modelView != null) {
                        store = modelView.getWorkspaceViewerPreferenceStore();

                        break;
                    }
                }
            }
        }
        return store;
    }
    /**
     * Get Preference Store
     *
     * @param preferencesHint the PreferencesHint
     * @return the IPreferenceStore
     */
    private static IPreferenceStore getHintPreferenceStore(PreferencesHint preferencesHint) {
        return (IPreferenceStore)preferencesHint.getPreferenceStore();
    }

    /**
     * Get the Diagram's Bounds
     *
     * @param diagramEditPart the PageBreaksDiagramEditPart
     * @param isPrintingEmptyPages if printing empty pages
     * @return Rectangle the diagram's boundary
     */
    public static Rectangle getDiagramBounds(PageBreaksDiagramEditPart diagramEditPart,
        boolean isPrintingEmptyPages)
    {
        Rectangle rect = null;
        // Get page breaks bounds of edit part
        // Get preference store to get the page break offset
        DiagramViewer pageViewer = (DiagramViewer)diagramEditPart.getViewer();
        IPreferenceStore store = pageViewer.getPreferenceStore();

        RulerGridEditPart root = (RulerGridEditPart)diagramEditPart.getRoot();
        PageBreaksEditPart pageBreakHelper = root.getPageBreakHelper();

        if (pageBreakHelper != null) {
            Rectangle pagebreaksBounds = diagramEditPart.getPageBreaksBounds();
            // The helper is resized to the current page breaks bounds on every call, whether or
            // not empty pages are printed.
            pageBreakHelper.resizePages(pagebreaksBounds);

            // getInt returns 0 for an absent key, so a missing pagebreak.x or pagebreak.y gives a
            // zero offset on that axis.
            if (isPrintingEmptyPages) {
                // this assumes the print root offset includes margins
                int xOffset =
                    store.getInt("pagebreak.x");
                int yOffset =
                    store.getInt("pagebreak.y");
                // this includes the print margins
                Point newPrintRootOffset = new Point(xOffset, yOffset);

                PageBreaksDiagramEditPart contentEditPart =
                    (PageBreaksDiagramEditPart)root.getContents();
                Class figureClass = null;

                if (pageBreaksFigureClass == null) {
                    try {
                        // The PageBreaksFigure class is looked up by name only while the static
                        // field is null, and is then reused by later calls. A missing class is
                        // rethrown as NoClassDefFoundError, an Error, so callers that catch
                        // Exception do not intercept it.
                        pageBreaksFigureClass =
                            Class.forName("org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }

                figureClass = pageBreaksFigureClass;

                pageBreakHelper.placeBreaks(newPrintRootOffset,  //
                                 PrinterPageUtils.unionBounds(contentEditPart,
                                                              figureClass));
            }

            rect = pageBreakHelper.getFigure()
                                  .getBounds();
        } else {
            // Without a page break helper, the bounds of the edit part's own figure are returned.
            IFigure figure = diagramEditPart.getFigure();

            rect = figure.getBounds();
        }
        return rect;
    }
}
