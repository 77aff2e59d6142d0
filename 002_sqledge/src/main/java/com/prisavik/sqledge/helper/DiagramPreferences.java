/*
 * Picks the preference store that drives a diagram viewer's display, and computes page-break
 * bounds for a diagram edit part. applyPreferences first looks for a store in an open model view,
 * then in a properties file under the configuration scope location. Failing both, it uses the
 * store carried by the PreferencesHint, seeding it with DiagramEditor defaults when it is a
 * PreferenceStore. The chosen store is set on the viewer before the diagram refreshes, and
 * getPageBreakBounds later reads its page-break origin keys from that same viewer store.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Preferences to be used on the diagram editor.
 * 
 *
 */
public class DiagramPreferences
{
    public static DiagramEditPart createEditor(DiagramModel diagram, PreferencesHint hints)
    {
        // Each call creates a new SWT Shell and hands it to the factory as the parent of the edit
        // part.
        return DiagramEditorFactory.getInstance().createEditPart(diagram, new Shell(), hints);
    }

    public static boolean applyPreferences(DiagramEditPart editor, PreferencesHint hints)
    {
        // Apply the display preferences from the view.
        DiagramViewer viewer = (DiagramViewer)editor.getViewer();

        // Stays true when the store came from the view or the properties file; the return value
        // lets callers tell that the hint fallback was not needed.
        boolean hasViewPreferences = true;
        IPreferenceStore preferenceStore = findPreferenceStore(editor);
        if (preferenceStore == null)
        {
            hasViewPreferences = false;
            preferenceStore = getHintPreferenceStore(hints);
            if (preferenceStore instanceof PreferenceStore)
            {
                // Defaults are added only to a concrete PreferenceStore; any other
                // IPreferenceStore implementation from the hint is used as it is.
                DiagramEditor.addDefaultPreferences((PreferenceStore)preferenceStore, hints);
            }
        }
        // The store must be set before refreshDiagram so the refresh draws with these preferences.
        viewer.setWorkspacePreferences(preferenceStore);
        editor.refreshDiagram();
        
        return hasViewPreferences;
    }
    
    private static IPreferenceStore findPreferenceStore(DiagramEditPart editor)
    {
        // First look to see if the file is open in an ERD diagram window.
        IPreferenceStore preferenceStore = getViewPreferenceStore();
        if (preferenceStore != null)
        {
            return preferenceStore;
        }
        
        IScopeContext configScope = new ConfigurationScope();
    	IPath workspacePath = configScope.getLocation();
    	// Resolves to "erd_preference.properties" inside the configuration scope's location
    	// directory.
    	IPath propertiesPath = workspacePath.append("erd_preference.properties");
    	File propertiesFile = propertiesPath.toFile();
    	String propertiesFileLocation = propertiesFile.getAbsolutePath();
    	// The store object is created even when the file is absent, but it is returned only after
    	// a successful load; a missing or unreadable file gives null, so the caller falls back to
    	// the hint store.
    	preferenceStore = new PreferenceStore(propertiesFileLocation);
    	
    	if (propertiesFile.exists())
    	{
    		try
    		{
    			((PreferenceStore)preferenceStore).load();
    			
    			return preferenceStore;
    		}
    		catch (Exception ex)
    		{
    			return null;
    		}
    	}
    	
        return null;
    }
    
    private static IPreferenceStore getViewPreferenceStore()
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        IViewReference[] viewReferences = page.getViewReferences();
        if (viewReferences != null)
        {
            for (int i = 0; i < viewReferences.length; i++)
            {
                // Ids match case-insensitively. getView(false) does not restore a view that has
                // not been created yet, so such a view yields null and the scan moves on.
                if (viewReferences[i].getId().equalsIgnoreCase("com.prisavik.sqledge.modelview.modelview"))
                {
                    ModelView view = (ModelView)viewReferences[i].getView(false);
                    if (view != null)
                    {
                        return view.getWorkspaceViewerPreferenceStore();
                    }
                }
            }
        }
        return null;
    }
    private static IPreferenceStore getHintPreferenceStore(PreferencesHint hints)
    {
        return (IPreferenceStore)hints.getPreferenceStore();
    }
    
    public static Rectangle getPageBreakBounds(DiagramEditPart editPart, boolean updateBounds)
    {
        Rectangle pageBounds = null;
        
        DiagramViewer viewer = (DiagramViewer)editPart.getViewer();
        IPreferenceStore preferenceStore = viewer.getWorkspacePreferences();

        DiagramRootEditPart rootEditPart = (DiagramRootEditPart) editPart.getRoot();
        PageBreaksEditPart pageBreakEditPart = rootEditPart.getPageBreakController();

        if (pageBreakEditPart != null)
        {
            // Pages are resized to the current diagram bounds first, so the bounds read below
            // reflect the diagram's present content.
            pageBreakEditPart.resizePages(editPart.getDiagramBounds());
                
            if (updateBounds)
            {
                // The origin comes from the keys pagebreak.x and pagebreak.y;
                // IPreferenceStore.getInt returns 0 for a key that has no value, giving origin (0,
                // 0).
                Point organizePoint = new Point(preferenceStore.getInt("pagebreak.x"),
                        preferenceStore.getInt("pagebreak.y"));
                
                DiagramEditPart printPageEp = (DiagramEditPart)rootEditPart.getContents();
                pageBreakEditPart.placeBreaks(organizePoint,
                        FigureUtil.findFigure(printPageEp, PageBreaksFigure.class));
            }
                
            IFigure pageFigure = pageBreakEditPart.getFigure();
            pageBounds = pageFigure.getBounds();
        }
        else
        {
            // Without a page-break controller the result is just the edit part's own figure
            // bounds.
            pageBounds = editPart.getFigure().getBounds();
        }
    
        return pageBounds;
    }
}
