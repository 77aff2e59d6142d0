/*
 * Hosts an entity-relationship diagram of database tables, notes and text in an Eclipse workbench
 * view, using a GEF graphical viewer set inside a ruler composite. createPartControl builds the
 * viewer, configures its root edit part, registers the actions, sets the model as contents and
 * restores zoom, scroll position, ruler, grid and snap settings from a properties file in the
 * configuration area; dispose writes those settings back. Every model edit runs as a command on
 * the edit domain's command stack. Stack events refresh action enablement and the dirty asterisk
 * in the part name, and schedule a connection layout after moves. Diagrams are loaded from XML or
 * text and saved as XML (.erd) or exported as GIF, JPEG, SVG or PNG, with file, name and format
 * held in fields.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.AddTablesAction;
import com.prisavik.sqledge.helper.GuideContainer;
import com.prisavik.sqledge.helper.ArrangeAllAction;
import com.prisavik.sqledge.helper.ZoomAction;
import com.prisavik.sqledge.helper.ModelEditPartFactory;
import com.prisavik.sqledge.helper.NewRelationAction;
import com.prisavik.sqledge.helper.ModelDiagram;
import com.prisavik.sqledge.helper.ShowPropertiesViewAction;
import com.prisavik.sqledge.helper.PrintPreviewAction;
import com.prisavik.sqledge.helper.PageBreaksDiagramEditPart;
import com.prisavik.sqledge.helper.AddTableRelationshipCommand;
import com.prisavik.sqledge.helper.TextModel;
import com.prisavik.sqledge.helper.TableInfoListener;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.RulerGridEditPart;
import com.prisavik.sqledge.helper.ObjectCreationFactory;
import com.prisavik.sqledge.helper.ShowOutlineAction;
import com.prisavik.sqledge.helper.CommandStackHolder;
import com.prisavik.sqledge.helper.ProblemsDialog;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.FieldNode;
import com.prisavik.sqledge.helper.PopupBarListener;
import com.prisavik.sqledge.helper.AddTableCommand;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.NoteModel;
import com.prisavik.sqledge.helper.ModelViewHolder;
import com.prisavik.sqledge.helper.ToggleGridAction;
import com.prisavik.sqledge.helper.BoundsMovable;
import com.prisavik.sqledge.helper.DiagramImageExporter;
import com.prisavik.sqledge.helper.AddNoteAction;
import com.prisavik.sqledge.helper.TreeNode;
import com.prisavik.sqledge.helper.OverviewOutlinePage;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.PageBreaksAction;
import com.prisavik.sqledge.helper.AddAnnotationCommand;
import com.prisavik.sqledge.helper.PrintAction;
import com.prisavik.sqledge.helper.RecalcPageBreaksAction;
import com.prisavik.sqledge.helper.TableRelation;
import com.prisavik.sqledge.helper.AddTablesCommand;
import com.prisavik.sqledge.helper.ErdContextMenuProvider;
import com.prisavik.sqledge.helper.ToggleRulerAction;
import com.prisavik.sqledge.helper.PageSetupAction;
import com.prisavik.sqledge.helper.AddTextAction;
import com.prisavik.sqledge.helper.DiagramViewer;
import com.prisavik.sqledge.helper.ToggleSnapAction;
import com.prisavik.sqledge.helper.ForeignKeyRelation;
import com.prisavik.sqledge.helper.DbSchemaCache;
import com.prisavik.sqledge.helper.EditRelationshipAction;
import com.prisavik.sqledge.helper.TableInfoListener2;
import com.prisavik.sqledge.helper.RelationshipListener;
import com.prisavik.sqledge.helper.DiagramRulerProvider;
import com.prisavik.sqledge.helper.PrinterPageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.DefaultValues;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * The view is its own listener for command stack changes, workbench selection, relationship
 * callbacks from DbSchemaCache, popup bar events and table display requests, so each of those
 * reaches the methods below on this instance.
 */
public class ModelView extends ViewPart 
    implements CommandStackListener, CommandStackEventListener, ISelectionListener,
    TableInfoListener
    , ISaveablePart, RelationshipListener, PopupBarListener, 
    ITabbedPropertySheetPageContributor, TableInfoListener2
{
    /**
     * Format codes kept in m_fileFormat and returned by getImageFormat. ERD means the XML model
     * format. UNDEFINED is returned for an unknown extension, and both save paths write XML for it
     * just as for ERD. GIF, JPEG, SVG and PNG go through saveImageFile, which maps them to GMF
     * ImageFileFormat values.
     */
    private static final int IMAGE_FORMAT_UNDEFINED = -1;
    private static final int IMAGE_FORMAT_ERD = 0;
    private static final int IMAGE_FORMAT_GIF = 1;
    private static final int IMAGE_FORMAT_JPEG = 2;
    private static final int IMAGE_FORMAT_SVG = 3;
    private static final int IMAGE_FORMAT_PNG = 4;

	/**
	 * Owns the command stack that every model change goes through. It is created in the
	 * constructor, so getCommandStack works before the part control exists.
	 */
	private DefaultEditDomain editDomain;
	private DiagramViewer graphicalViewer;
	private ActionRegistry actionRegistry;
	private SelectionSynchronizer synchronizer;
	
	/**
	 * Action ids refreshed by updateActions when the workbench selection changes.
	 */
	private List selectionActions = new ArrayList();
	/**
	 * Action ids refreshed after every command stack change (undo and redo are added here).
	 */
	private List stackActions = new ArrayList();
	/**
	 * Action ids refreshed whenever firePropertyChange is called.
	 */
	private List propertyActions = new ArrayList();
    /**
     * Kept so that updateCreateRelAction can toggle it and the "addrel" popup event can run it.
     */
    private IAction createRelAction = null;
    /**
     * Kept so that the "addtable" popup event can run it directly.
     */
    private IAction addTablesAction = null;
	
	// data for the view
	private ModelDiagram diagram;
	/**
	 * Created in configureGraphicalViewer. createActions, getZoomManager, the layout methods and
	 * persistViewerSettings all read it, so it must be set before any of them run.
	 */
	private RulerGridEditPart rootEditPart;
    private RulerComposite rulerComp;
    
    /**
     * Marks layout changes made outside the command stack (layoutERDiagram). isDirty then stays
     * true after the stack is flushed, until the next save, open or new diagram clears it.
     */
    private boolean m_layoutDirty = false;
    /**
     * Set only as the last step of dispose, after the superclass has been disposed.
     */
    private boolean m_disposed = false;
	
    /**
     * Shown as the part name, with an asterisk while dirty. It is also the name given to the
     * diagram and the default name in the save dialog.
     */
    public String m_fileName = "Untitled Diagram";
    /**
     * Null until the diagram is opened from or saved to a file; doSave goes to doSaveAs while it
     * is null.
     */
    public File m_file = null;
    /**
     * Format used by doSave. It is set by doSaveAs from the chosen extension and reset to ERD by
     * openFile and setUntitled.
     */
    public int m_fileFormat = IMAGE_FORMAT_ERD;
    
    private OverviewOutlinePage overviewOutlinePage = null;
    
	/**
	 * Created lazily by getWorkspaceViewerPreferenceStore and backed by one properties file, so
	 * every ModelView instance reads and writes the same settings.
	 */
	public PreferenceStore workspaceViewerPreferenceStore = null;
    
	/**
	 * Written by the progress runnable in loadTableInfoWithProgress on the dialog's forked thread,
	 * and read on the UI thread after run returns. Both are reset at the start of each load.
	 */
	private boolean m_bCancelAddTable = false;
	private String m_addTableErrorMessages = null;

	// cached class references used by getAdapter
	private static Class propertySheetPageClassRef;
	private static Class graphicalViewerClassRef;
	private static Class commandStackClassRef;
	private static Class actionRegistryClassRef;
	private static Class editPartClassRef;
	private static Class figureClassRef;
	private static Class contentOutlinePageClassRef;
	private static Class zoomManagerClassRef;
	
    /**
     * Constructor for ModelView.
     */
    public ModelView() {
        // DefaultEditDomain is given no editor part. Both the domain and the model are created
        // here, so the command stack and getModel are usable before the controls are built.
        setEditDomain(new DefaultEditDomain(null));
        diagram = new ModelDiagram();
    }

	/**
	 * Runs on every command stack change. It refreshes undo and redo, then the part name and the
	 * perspective save actions from isDirty, then the relationship action, whose state depends on
	 * how many items the diagram now holds.
	 */
	public void commandStackChanged(EventObject event) {
		updateActions(stackActions);
        updateSaveActionStates(isDirty());
        updateCreateRelAction();
	}
    
    public void updateCreateRelAction()
    {
        if (createRelAction != null)
        {
            List children = diagram.getChildren();
            // Enabled only with at least two diagram children. For example, with one child, size 1
            // > 1 is false, and after a second table is added 2 > 1 enables it. A null child list
            // disables it.
            createRelAction.setEnabled(children != null && children.size() > 1);
        }
    }
    
    /*
     * our graphicalViewer
     */
	public void configureGraphicalViewer() {
		// Runs inside createGraphicalViewer after the viewer is added to the edit domain. The
		// order matters: rootEditPart must exist before initializeActionRegistry, because
		// createActions takes the zoom manager from it.
		getGraphicalViewer().getControl().setBackground(ColorConstants.listBackground);
		
		DiagramViewer viewer = getGraphicalViewer();
		
		((GraphicalViewer) viewer)
				.setEditPartFactory(new ModelEditPartFactory());
        
        rootEditPart = new RulerGridEditPart();
        // The root edit part gets the same "SqlEdgeErd" preferences hint that
        // addDefaultPreferences reads grid and ruler defaults from.
        rootEditPart.setPreferencesHint(this.getPreferencesHint());
	    
        ((DiagramViewer) viewer).setPreferenceStore(this.getWorkspaceViewerPreferenceStore());
		
		// zoom level contributions
        List zoomLevels = new ArrayList(3);
        // Adds the fit-all, fit-width and fit-height modes to the zoom manager's list of levels,
        // alongside the numeric levels.
        zoomLevels.add(ZoomManager.FIT_ALL);
        zoomLevels.add(ZoomManager.FIT_WIDTH);
        zoomLevels.add(ZoomManager.FIT_HEIGHT);
        rootEditPart.getZoomManager().setZoomLevelContributions(zoomLevels);
        
        ((GraphicalViewer) viewer).setRootEditPart(rootEditPart);

		((GraphicalViewer) viewer)
				.setKeyHandler(new GraphicalViewerKeyHandler(viewer));

        // Registers the view for the general change callback (commandStackChanged) and for the
        // detailed pre/post events (stackChanged), and adds it as a workbench selection listener.
        // dispose removes all three.
        getCommandStack().addCommandStackListener(this);
        getCommandStack().addCommandStackEventListener(this);
        getSite().getWorkbenchWindow().getSelectionService()
                .addSelectionListener(this);

		// Builds every action now, so the context menu provider created below can find them in the
		// registry.
		initializeActionRegistry();
        
        // Publishes this view's stack to CommandStackHolder, which stackChanged later uses to
        // forward post-execute, post-undo and post-redo events to its listeners.
        CommandStackHolder.setCommandStack(getCommandStack());

		// configure the context menu provider
		ErdContextMenuProvider provider = new ErdContextMenuProvider(
				viewer, getActionRegistry());
		((GraphicalViewer) viewer).setContextMenu(provider);
		// Registering the menu with the site lets other workbench contributions add items to the
		// viewer's context menu.
		getSite().registerContextMenu(provider, viewer);
    }

	/**
	 * Each action is registered in the ActionRegistry. Ids placed in the stack or selection lists
	 * are updated later by updateActions, and setGlobalActionHandler binds an action to the
	 * matching workbench command (undo, print, delete, zoom, align) while this view is active.
	 * Actions with neither stay in their constructor state until they update themselves.
	 */
	public void createActions() {
		IAction action;
		ActionRegistry registry = getActionRegistry();
		IActionBars bars = getViewSite().getActionBars();

		// add support for UndoAction
        action = new UndoAction(this);
		registry.registerAction(action);
		// Undo and redo depend on the stack, so they go in stackActions and are refreshed on each
		// commandStackChanged.
		getStackActions().add(action.getId());
		bars.setGlobalActionHandler(ITextEditorActionConstants.UNDO, action);

		// add support for RedoAction
        action = new RedoAction(this);
		registry.registerAction(action);
		getStackActions().add(action.getId());
		bars.setGlobalActionHandler(ITextEditorActionConstants.REDO, action);

        // Print, page setup and print preview are bound as global handlers but are in no update
        // list, so nothing here refreshes their enablement.
        PrintAction printAction = new PrintAction(this);
        registry.registerAction(printAction);
        bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
        
        action = new PageSetupAction(this);
        registry.registerAction(action);
        bars.setGlobalActionHandler(action.getId(), action);

        action = new PrintPreviewAction(this);
        registry.registerAction(action);
        bars.setGlobalActionHandler(action.getId(), action);		

		// add support for DeleteAction
        action = new DeleteAction(this);
		registry.registerAction(action);
		// Delete depends on what is selected, so it goes in selectionActions.
		getSelectionActions().add(action.getId());
		bars.setGlobalActionHandler(ITextEditorActionConstants.DELETE,
				action);

		// add support for zoom
        ZoomManager manager = rootEditPart.getZoomManager();
        IWorkbenchWindow window = getSite().getWorkbenchWindow();

        action = new ZoomInAction(manager);
        registry.registerAction(action);
        bars.setGlobalActionHandler(GEFActionConstants.ZOOM_IN,	action);
        action = new ZoomOutAction(manager);
        registry.registerAction(action);
        bars.setGlobalActionHandler(GEFActionConstants.ZOOM_OUT, action);
        
        // Four ZoomAction instances on the same manager, told apart only by the id string passed
        // in.
        registry.registerAction(new ZoomAction(window, manager,
                "ErdZoom100"));
        registry.registerAction(new ZoomAction(window, manager,
                "ErdZoomToFit"));
        registry.registerAction(new ZoomAction(window, manager,
                "FitToWidth"));
        registry.registerAction(new ZoomAction(window, manager,
                "FitToHeight"));
        
		// add support for adding new item
        addTablesAction = new AddTablesAction(getSite()
                .getWorkbenchWindow(), this);
        registry.registerAction(addTablesAction);

        // add support for adding a note
        registry.registerAction(new AddNoteAction(getSite()
                .getWorkbenchWindow(), this));

        // add support for adding a text
        registry.registerAction(new AddTextAction(getSite()
                .getWorkbenchWindow(), this));
        
        // add support for new relationship
        createRelAction = new NewRelationAction(getSite()
                .getWorkbenchWindow(), this);
        registry.registerAction(createRelAction);

        // add support for edit a relationship
        action = new EditRelationshipAction(this);
        // Editing a relationship needs a selected connection, so the action is refreshed with the
        // selection actions.
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

		// add support for base alignment actions
        action = new AlignmentAction(this, PositionConstants.LEFT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		bars.setGlobalActionHandler(GEFActionConstants.ALIGN_LEFT, action);

        action = new AlignmentAction(this, PositionConstants.RIGHT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		bars.setGlobalActionHandler(GEFActionConstants.ALIGN_RIGHT,
				action);

        action = new AlignmentAction(this, PositionConstants.TOP);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		bars.setGlobalActionHandler(GEFActionConstants.ALIGN_TOP, action);

        action = new AlignmentAction(this, PositionConstants.BOTTOM);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		bars.setGlobalActionHandler(GEFActionConstants.ALIGN_BOTTOM,
				action);

         action = new AlignmentAction(this, PositionConstants.CENTER);
         registry.registerAction(action);
         getSelectionActions().add(action.getId());
         bars.setGlobalActionHandler(GEFActionConstants.ALIGN_CENTER, action);
 
         action = new AlignmentAction(this, PositionConstants.MIDDLE);
         registry.registerAction(action);
         getSelectionActions().add(action.getId());
         bars.setGlobalActionHandler(GEFActionConstants.ALIGN_MIDDLE, action);

        // Arrange-all is bound under its own ARRANGE_ALL_ID rather than a GEF constant.
        ArrangeAllAction arrAction = new ArrangeAllAction(window, this);
		registry.registerAction(arrAction);
		bars.setGlobalActionHandler(ArrangeAllAction.ARRANGE_ALL_ID,
				arrAction);

        // The grid, ruler and snap toggles receive the viewer, whose properties initializeContents
        // sets and persistViewerSettings reads back.
        registry.registerAction(new ToggleGridAction(this,
                getGraphicalViewer()));
        registry.registerAction(new ToggleRulerAction(this,
                getGraphicalViewer()));

        registry.registerAction(new ToggleSnapAction(this,
                getGraphicalViewer()));
        
        // page breaks view
        registry.registerAction(new PageBreaksAction(window, this));
        registry.registerAction(new RecalcPageBreaksAction(window, this));

        registry.registerAction(new ShowOutlineAction(window, this));
        registry.registerAction(new ShowPropertiesViewAction(window, this));
	}

	/**
	 * Order of construction: the viewer's control goes inside the ruler composite, the viewer is
	 * added to the edit domain, it is configured (root edit part and actions), it is hooked to
	 * selection, and its contents and ruler properties are set. Only then is the viewer attached
	 * to the ruler composite.
	 */
	public void createGraphicalViewer(Composite parent) {
        rulerComp = new RulerComposite(parent, SWT.NONE);
        DiagramViewer viewer = new DiagramViewer();
		viewer.createControl(rulerComp);      
        this.setGraphicalViewer(viewer);

        configureGraphicalViewer();
		hookGraphicalViewer();   
		
        initializeGraphicalViewer();
        
        // Any exception while registering with DbSchemaCache is swallowed. The view then works but
        // gets no relationshipChanged callbacks.
        try 
        {
            // listen for relationship changes
            DbSchemaCache.getInstance().setListener(this);
        } 
        catch (Exception e) {
        }
	
        // Attached last, after initializeContents has stored the ruler providers and visibility as
        // viewer properties.
        rulerComp.setGraphicalViewer(viewer);
	}
    
    // return the rulerComp control
    public Control getGraphicalControl()
    {
        // Returns the ruler composite that wraps the viewer's canvas, not the canvas itself.
        return rulerComp;
    }

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		// All control creation is delegated to createGraphicalViewer.
		createGraphicalViewer(parent);
	}

    
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
        
        // Settings are saved first, while the viewer, root edit part and viewport still exist;
        // persistViewerSettings reads all three.
        this.persistViewerSettings();
        
		getCommandStack().removeCommandStackListener(this);
        getCommandStack().removeCommandStackEventListener(this);
        
        getSite().getWorkbenchWindow().getSelectionService()
                .removeSelectionListener(this);

		// dispose the ActionRegistry (will dispose all actions)
		getEditDomain().setActiveTool(null);
		getActionRegistry().dispose();
        
        // clear the current view
        ModelViewHolder.getInstance().clearView(this);
        
        try 
        {
            // make sure the relationship library will not call this object anymore
            DbSchemaCache.getInstance().setListener(null);
        } 
        catch (Exception e) {
        }
        
		// important: always call super implementation of dispose
		super.dispose();
        
        // Set after super.dispose, so isModelViewDisposed turns true only once disposal has
        // finished.
        m_disposed = true;
	}
	
    public boolean isModelViewDisposed()
    {
        return m_disposed;
    }
    
	/**
	 * Use to fire "model" property changes.
	 * 
	 * @param propertyId
	 *            the id of the "model" property that changed
	 */
	public void firePropertyChange(int propertyId) {
		// Passes the change to the workbench part, then refreshes the property-based actions.
		super.firePropertyChange(propertyId);
		updateActions(propertyActions);
	}

	/**
	 * Lazily creates and returns the action registry.
	 * 
	 * @return the action registry
	 */
	public ActionRegistry getActionRegistry() {
		// Lazily creates the registry, so createActions can call it before setActionRegistry is
		// ever used.
		if (actionRegistry == null)
			actionRegistry = new ActionRegistry();
		return actionRegistry;
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(Class)
	 */
	
	public Object getAdapter(Class type) {
		// Each known interface is looked up once by name with Class.forName and cached in a static
		// field, then compared with the requested type by identity. The first match wins: property
		// sheet page, graphical viewer, command stack, action registry, root edit part, root
		// figure, outline page, zoom manager. Any other type goes to the superclass.
		Class cl;
		
		cl = propertySheetPageClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
			} catch (ClassNotFoundException ex) {
				// A failed lookup turns the checked ClassNotFoundException into a
				// NoClassDefFoundError, so getAdapter's signature needs no throws clause.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			propertySheetPageClassRef = cl;
		}
        if (type == cl)
        {
            // A GMF tabbed properties page with this view as contributor. Its tabs are found
            // through the id from getContributorId.
            return new PropertiesBrowserPage(this);
        }

		cl = propertySheetPageClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			propertySheetPageClassRef = cl;
		}		
        if (type == cl) {
            PropertySheetPage page = new PropertySheetPage();
            page.setRootEntry(new UndoablePropertySheetEntry(
                    getCommandStack()));
            return page;
        }
        
		cl = graphicalViewerClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.gef.GraphicalViewer");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			graphicalViewerClassRef = cl;
		}
		if (type == cl)
			return getGraphicalViewer();
        
		cl = commandStackClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.gef.commands.CommandStack");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			commandStackClassRef = cl;
		}
        if (type == cl)
			return getCommandStack();

		cl = actionRegistryClassRef;
        if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.gef.ui.actions.ActionRegistry");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			actionRegistryClassRef = cl;
		}
		if (type == cl)
			return getActionRegistry();
        
		cl = editPartClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.gef.EditPart");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			editPartClassRef = cl;
		}		
		// Before createPartControl the viewer is null, so edit part and figure requests fall
		// through to the checks below.
		if (type == cl && getGraphicalViewer() != null)
			return getGraphicalViewer().getRootEditPart();
        
		cl = figureClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.draw2d.IFigure");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			figureClassRef = cl;
		}
		// Returns the root edit part's figure, which saveImageFile1 also paints.
		if (type == cl && getGraphicalViewer() != null)
			return ((GraphicalEditPart) getGraphicalViewer()
					.getRootEditPart()).getFigure();
        
		cl = contentOutlinePageClassRef;
		if (cl == null) {
			try {
				cl = Class
						.forName("org.eclipse.ui.views.contentoutline.IContentOutlinePage");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			contentOutlinePageClassRef = cl;
		}		
        // The outline page is created once and reused until setOverviewOutlinePageNull clears it.
        if (type == cl)
			return getOverviewOutlinePage();

		cl = zoomManagerClassRef;
		if (cl == null) {
			try {
				cl = Class.forName("org.eclipse.gef.editparts.ZoomManager");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			zoomManagerClassRef = cl;
		}		
		// The zoom manager is read from a viewer property whose key is the text of the ZoomManager
		// Class's toString, "class " followed by the full class name. The result is whatever the
		// viewer stores under that key.
		if (type == cl)
			return ((DiagramViewer) getGraphicalViewer())
					.getProperty(zoomManagerClassRef.toString());		

		return super.getAdapter(type);
	}

	public CommandStack getCommandStack() {
		// The stack always comes from the edit domain, so replacing the domain with setEditDomain
		// also changes the stack every caller sees.
		return getEditDomain().getCommandStack();
	}

	/**
	 * Returns the <code>EditDomain</code> for this view.
	 * 
	 * @return the edit domain
	 */
	public DefaultEditDomain getEditDomain() {
		return editDomain;
	}

	/**
	 * Returns the <code>GraphicalViewer</code> of this view.
	 * 
	 * @return the graphical viewer
	 */
	public DiagramViewer getGraphicalViewer() {
		return graphicalViewer;
	}

	/**
	 * Returns property-based actions.
	 * 
	 * @return the property-based actions
	 */
	public List getPropertyActions() {
		return propertyActions;
	}

	/**
	 * Returns selection-based actions.
	 * 
	 * @return the selection-based actions
	 */
	public List getSelectionActions() {
		return selectionActions;
	}

	public SelectionSynchronizer getSelectionSynchronizer() {
		// Created lazily on first use by hookGraphicalViewer.
		if (synchronizer == null)
			synchronizer = new SelectionSynchronizer();
		return synchronizer;
	}

	public List getStackActions() {
		return stackActions;
	}

	public void hookGraphicalViewer() {
		// With the viewer as the site's selection provider, edit-part selections reach workbench
		// selection listeners, including this view's selectionChanged and the properties page.
		getSelectionSynchronizer().addViewer(getGraphicalViewer());
		getSite().setSelectionProvider(getGraphicalViewer());
	}

    /**
     * Registers the same stack and selection listeners as configureGraphicalViewer and builds the
     * actions. Because createActions reads rootEditPart's zoom manager, rootEditPart must already
     * be set when this is called.
     */
    public void init(IEditorInput input) throws PartInitException {
        getCommandStack().addCommandStackListener(this);
        getSite().getWorkbenchWindow().getSelectionService()
                .addSelectionListener(this);
        initializeActionRegistry();
    }

	/**
	 * Initializes the ActionRegistry. This registry may be used by
	 * ActionBarContributors and/or ContextMenuProviders.
	 */
	public void initializeActionRegistry() {
		// Creates every action, then refreshes the property and stack actions once so they start
		// out enabled correctly. Selection actions wait for the first selection change.
		createActions();
		updateActions(propertyActions);
		updateActions(stackActions);
	}

    public void initializeGraphicalViewer() {
		// Contents first, so the drop listener is added to a viewer that already shows the
		// diagram.
		initializeGraphicalViewerContents();
        graphicalViewer.addDropTargetListener(createTransferDropTargetListener());		
	}
	
	public void initializeGraphicalViewerContents() {
		// setContents builds the edit parts through ModelEditPartFactory. initializeContents then
		// expects the contents part to be a PageBreaksDiagramEditPart.
		graphicalViewer.setContents(getModel());
        this.initializeContents(getDiagramEditPart());
	}

	public PageBreaksDiagramEditPart getDiagramEditPart()
	{
        // The cast throws a ClassCastException if the factory made another kind of contents part
        // for the model.
        return (PageBreaksDiagramEditPart) getGraphicalViewer().getContents();
	}
	
    /**
     * Creates and returns a new drop target listener for this view.
     */
    private TransferDropTargetListener createTransferDropTargetListener() {
        return new TemplateTransferDropTargetListener(getGraphicalViewer()) {
            // Every dropped template is cast to DbObject, so only DbObject templates can be
            // dropped. The ObjectCreationFactory built from it provides the new object for the
            // creation request.
            public CreationFactory getFactory(Object template) {
                return new ObjectCreationFactory((DbObject) template);
            }
        };
    }
 
    public ZoomManager getZoomManager()
    {
        // Requires rootEditPart, so it is valid only after configureGraphicalViewer.
        return rootEditPart.getZoomManager();
    }
    
    /**
     * Restores the saved viewer state in order: popup bar handler, zoom, Ctrl or Command
     * mouse-wheel zoom, page breaks, a root refresh, scroll position, rulers, grid and snap flags,
     * grid origin, then zoom once more. All values come from the workspace preference store,
     * filled with defaults on first use.
     */
    private void initializeContents(PageBreaksDiagramEditPart pageBreakContents) 
    {
        // set popup bar handler
        pageBreakContents.setPopupBarHandler(this);
        
        PreferenceStore store = getWorkspaceViewerPreferenceStore();

        // read viewer properties back from preference store
        getZoomManager().setZoom(store.getDouble("zoom"));
        
        // MOD1 is Ctrl on most platforms and Command on macOS. With it held, the mouse wheel zooms
        // instead of scrolling.
        graphicalViewer.setProperty(MouseWheelHandler.KeyGenerator.getKey(
                SWT.MOD1), MouseWheelZoomHandler.SINGLETON);
        
        // When page breaks are shown, the figure is invalidated and validated so the page breaks
        // are recalculated before the viewport is positioned.
        if (store.getBoolean("viewpagebreaks"))
        {
            // recalculate the page breaks now
            pageBreakContents.getFigure().invalidate();
            pageBreakContents.getFigure().validate();
        }       
        
        // make sure everything is refreshed
        pageBreakContents.refreshDiagramRoot();
        
        // calculate the position of the viewport       
        pageBreakContents.getViewport().validate();        
        // Set the viewport to where it was last saved to.
		int viewport_x = store.getInt("viewport.x");
		int viewport_y = store.getInt("viewport.y");
		pageBreakContents.getViewport().getHorizontalRangeModel().setValue(viewport_x);
		pageBreakContents.getViewport().getVerticalRangeModel().setValue(viewport_y);
        
        // set up the rulers with the saved ruler unit
        int rulerUnit = store.getInt("rulergrid.rulerunit");
        GuideContainer guide = diagram.getMainLayer();
        guide.setUnits(rulerUnit);
        DiagramRulerProvider vRuler = new DiagramRulerProvider(guide);
        graphicalViewer.setProperty(RulerProvider.PROPERTY_VERTICAL_RULER, vRuler);
        
        GuideContainer guide2 = diagram.getSecondaryLayer();
        guide2.setUnits(rulerUnit);
        DiagramRulerProvider hRuler = new DiagramRulerProvider(guide2);
        graphicalViewer.setProperty(RulerProvider.PROPERTY_HORIZONTAL_RULER,
        		hRuler);
        
        graphicalViewer.setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, new Boolean(
                store.getBoolean("rulergrid.viewrulers")));
        // Snapping follows "rulergrid.snaptogrid", while grid enabled and grid visible both follow
        // "rulergrid.viewgrid". persistViewerSettings saves from the visible flag and the snap
        // flag.
        graphicalViewer.setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, new Boolean(
                store.getBoolean("rulergrid.snaptogrid")));
        graphicalViewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, new Boolean(
                store.getBoolean("rulergrid.viewgrid")));
        graphicalViewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE,
        		new Boolean(store.getBoolean("rulergrid.viewgrid")));
        
        // An empty Point is (0, 0), so the grid always starts at the diagram origin.
        Point gridOrigin = new Point();
        
        graphicalViewer.setProperty(SnapToGrid.PROPERTY_GRID_ORIGIN, gridOrigin);
        
        // re-apply the current zoom level
        double zoomLevel = rootEditPart.getZoomManager().getZoom();
        rootEditPart.getZoomManager().setZoom(zoomLevel);            
    }
    
	/**
	 * Returns the diagram model presented in the view.
	 * 
	 * @return the model
	 */
	public ModelDiagram getModel() 
    {
		return diagram;
	}

	/**
	 * Updates SELECTION-based actions.
	 * 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(IWorkbenchPart,
	 *      ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Any workbench selection, from this or any other part, refreshes the selection-based
		// actions.
		updateActions(selectionActions);
	}

	public void setActionRegistry(ActionRegistry registry) {
		actionRegistry = registry;
	}

	/**
	 * Sets the edit domain.
	 * 
	 * @param domain
	 *            the edit domain
	 */
	public void setEditDomain(DefaultEditDomain domain) {
		editDomain = domain;
	}
    
    public String getFileName()
    {
        return m_fileName;
    }
    
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Besides focusing the canvas, it refreshes the view's action bars, the relationship
		// action and the part name. It then registers this view as current in ModelViewHolder,
		// which dispose clears again.
		getGraphicalViewer().getControl().setFocus();
        
        // refresh the action bars of this view
        getViewSite().getActionBars().updateActionBars();
        
        this.updateCreateRelAction();
        this.updatePartName();
        
        ModelViewHolder.getInstance().setCurrentView(this);
	}

	public void setGraphicalViewer(DiagramViewer viewer) {
        // The viewer is added to the edit domain before it is stored, so the domain's tools can
        // reach it from then on.
        getEditDomain().addViewer(viewer);
		graphicalViewer = viewer;       
	}
	
    /**
     * Looks up each id in the registry. Only actions that implement UpdateAction are refreshed;
     * ids with no registered action give null and are skipped.
     */
    public void updateActions(List actionIds) {
        IAction action;

        ActionRegistry registry = getActionRegistry();
        Iterator ids = actionIds.iterator();
        
        Object obj;

        while (ids.hasNext()) {
        
            obj = registry.getAction(ids.next());

            if (obj instanceof IAction)
            {
                action = (IAction)obj;
                
                if (action instanceof UpdateAction)
                    ((UpdateAction) action).update();
            }
        }
    }
    
    // display the table in the current model view
    public void displayTableInfo(DbObject obj)
    {
        // The table key is made from connection id, schema (null when the object has no schema),
        // name and kind. hasDuplicateTable compares keys built this same way in both
        // displayTableInfo methods and in addTables.
        String schemaName = null;
        if (obj.hasSchema())
            schemaName = obj.getSchemaName();
        FieldNode tbl = new FieldNode(obj.getConnectionId(), 
                schemaName, obj.getName(), obj.getKind());
        
        // if the table is already in the diagram, inform the user and return
        if (diagram.hasDuplicateTable(tbl))
        {
            String msg = "";

            // The message depends on the kind: 1 names a table, 0 a view, and any other value a
            // synonym.
            if (obj.getKind() == 1)
            {
                msg = new StringBuffer("The table '").append(obj.getQualifiedName()).
                    append("' already exists in the model diagram. Please choose a different table.").toString();
            }
            else if (obj.getKind() == 0)
            {
                msg = new StringBuffer("The view '").append(obj.getQualifiedName()).
                    append("' already exists in the model diagram. Please choose a different view.").toString();
            }
            else
            {
                msg = new StringBuffer("The synonym '").append(obj.getQualifiedName()).
                    append("' already exists in the model diagram. Please choose a different synonym.").toString();
            }
            
            // A duplicate is only reported; no command runs and the diagram is unchanged.
            ErrorReporter.showError(getSite().getShell(), msg);
            return;
        }
        
        // create a new command to add the table
        Rectangle rect = new Rectangle(10, 10, -1, -1);
        AddTableCommand com = new AddTableCommand(tbl, diagram, rect);
        // execute the command
        getCommandStack().execute(com);
    }

    /**
     * Both ends are looked up by connection id, schema and table name. The master table becomes
     * the command's source and the foreign table its target.
     */
    public void displayConnection(TableRelation rlt)
    {
        // find the master / foreign table
        FieldNode prev = diagram.findTable(
            rlt.getTableId(), rlt.getMasterSchema(), rlt.getMasterTable());
        
        FieldNode last = diagram.findTable(
            rlt.getKeyId(), rlt.getForeignSchema(), rlt.getForeignTable());
        
        // If either table is missing from the diagram, nothing happens and no command runs.
        if (prev == null || last == null)
            return;

        // create the command to make the relationship
        AddTableRelationshipCommand cmd = new AddTableRelationshipCommand(prev, rlt, 
            1);
        
        cmd.setTarget(last);
        getCommandStack().execute(cmd);
    }
    
    public Map getTableDescriptors()
    {
        // Delegates to the model's grouping of the table names.
        return this.diagram.groupTableNames();
    }

    public List getRelations()
    {
        return diagram.getTables();
    }

    //
    // set the untitled title
    //
    public void setUntitled(int count)
    {
        // For example, a count of 3 gives "Untitled Diagram 3". The file link is dropped and the
        // format reset to ERD, so the next save asks for a file.
        m_fileName = new StringBuffer("Untitled Diagram ").append(count).toString();
        m_file = null;
        m_fileFormat = IMAGE_FORMAT_ERD;
        updatePartName();
    }
    
    public boolean saveFile()
    {
        // Saves only when dirty, and returns true in every case; doSave reports its own errors.
        if (this.isDirty())
            doSave(null);
        
        return true;
    }
    
    /**
     * XML files are loaded in a forked, cancelable progress dialog, followed by cancel, load error
     * and problems checks. Text files are loaded directly. Only once a load gets past every check
     * are the file fields, layout flag and undo history reset. Any exception, including one
     * wrapped by the progress dialog, is shown to the user.
     */
    public void openFile(final File file)
    {
        try {
            if (diagram.isXmlFile(file)) {
                Shell shell = this.getSite().getShell();
                
                IRunnableWithProgress op = new IRunnableWithProgress(){
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try
                        {
                            // loadFromXml runs on the dialog's worker thread. monitor.done is
                            // called in finally, so the dialog closes even if loading throws.
                            diagram.loadFromXml(file, monitor);
                        }
                        finally
                        {
                            monitor.done();
                        }
                    }};

                new ProgressMonitorDialog(shell).run(true, true, op);
                
                // When isLoadCanceled() reports true, the method returns here, before the file, name and
                // command stack below are taken over.
                if (diagram.isLoadCanceled()) {
                    return;
                }
                
                // A load error is shown and the method returns. The current file name and undo
                // history are kept.
                String error = diagram.getLoadError();
                if (error != null) {
                    ErrorReporter.showError(shell, error);
                    return;
                }
                    
                // With problems reported, the user chooses: Cancel stops the open before
                // finishLoading, and any other answer goes on.
                TreeNode problems = diagram.getProblems();
                if (problems != null) {
                    ProblemsDialog dialog = new ProblemsDialog(shell);
                    dialog.setProblems(problems);
                    if (dialog.open() == Dialog.CANCEL) {
                        return;
                    }
                }
                
                diagram.finishLoading();
            } else {
                diagram.loadFromTextFile(file);
            }
            
            // Reached only after a successful load. Whatever the file holds, the format is set to
            // ERD, so a later doSave writes XML to this file.
            m_file = file;
            m_fileName = file.getName();
            m_fileFormat = IMAGE_FORMAT_ERD;
            diagram.setDiagramName(m_fileName);
            m_layoutDirty = false;
            // Flushing empties the undo and redo stacks and makes the current state the save
            // point, so isDirty returns false right after opening.
            getCommandStack().flush();
        }
        catch (Exception e) {
            ErrorReporter.showError(getSite().getShell(), e.getLocalizedMessage());
        }
    }
    
    public boolean isDirty()
    {        
        // Dirty if the stack has changes since its save point, or if layoutERDiagram changed the
        // layout without a command.
        if (getCommandStack().isDirty() || m_layoutDirty)
            return true;
        else
            return false;
    }
    
    /**
     * The progress monitor argument is ignored. Without a file it goes to doSaveAs. Otherwise the
     * stored format picks between an XML save and an image export.
     */
    public void doSave(IProgressMonitor monitor)
    {
        if (m_file == null)
        {
            doSaveAs();
            return;
        }
        
        try
        {
            if (m_fileFormat == IMAGE_FORMAT_ERD 
                || m_fileFormat == IMAGE_FORMAT_UNDEFINED)
            {
                // save the current information into the file
                diagram.saveAsXml(m_file);
            }
            else
            {              
                saveImageFile(m_file, m_fileFormat);          
            }            
            
            // Reached only if the save did not throw. Flushing the stack and clearing the layout
            // flag make isDirty false. After a failure the error is shown and the view stays
            // dirty.
            diagram.setDiagramName(m_fileName);
            m_layoutDirty = false;
            getCommandStack().flush();
        }
        catch (Exception e)
        {
            ErrorReporter.showError(getSite().getShell(), e.getLocalizedMessage());
        }
    }
    
    public void doSaveAs()
    {
        try
        {
            // Null means the dialog was cancelled or rejected the name. In that case nothing is
            // saved and no field changes.
            File f = createNewInput();
            if (f == null)
                return;
    
            int format = IMAGE_FORMAT_ERD;
            // get the extension
            String fn = f.getName();
            int d = fn.lastIndexOf(".");
            // An extension is used only if the dot is not the first character and at least two
            // characters follow it. For example, "a.erd" gives dot 1, length 5 and 1 < 3, so "erd"
            // is used, while "x.b" gives 1 < 1, which is false, so the format stays ERD.
            if (d > 0 && d < fn.length() - 2)
            {
                format = this.getImageFormat(fn.substring(d + 1));
            } 
            
            // Unknown extensions are written as XML, the same as .erd.
            if (format == IMAGE_FORMAT_ERD || format == IMAGE_FORMAT_UNDEFINED)
            {
                diagram.saveAsXml(f);
            }
            else
            {
                saveImageFile(f, format);
            }
                
            // set the new name of the file for this model view
            m_fileName = f.getName();
            
            m_file = f;
            // The chosen format is remembered, so after "Save As" to a .png file a later plain
            // save exports PNG again instead of writing XML.
            m_fileFormat = format;
            diagram.setDiagramName(m_fileName);
            m_layoutDirty = false;
            getCommandStack().flush();
        }
        catch (Exception e)
        {
            ErrorReporter.showError(getSite().getShell(), e.getLocalizedMessage());
        }
    }
    
    private int getImageFormat(String extension)
    {
        // Case-insensitive. Only "jpg" maps to JPEG, so "jpeg" or any other extension returns
        // UNDEFINED.
        int format = IMAGE_FORMAT_ERD;
        if ("erd".equalsIgnoreCase(extension)) 
        {
            format = IMAGE_FORMAT_ERD;
        }
        else if ("gif".equalsIgnoreCase(extension)) 
        {
            format = IMAGE_FORMAT_GIF;
        }
        else if ("jpg".equalsIgnoreCase(extension)) 
        {
            format = IMAGE_FORMAT_JPEG;
        }
        else if ("svg".equalsIgnoreCase(extension)) 
        {
            format = IMAGE_FORMAT_SVG;
        }
        else if ("png".equalsIgnoreCase(extension)) 
        {
            format = IMAGE_FORMAT_PNG;
        }
        else
            format = IMAGE_FORMAT_UNDEFINED;
        
        return format;
    }

    private File createNewInput()
    {
        // A save dialog with one filter per supported extension, starting from the current file
        // name.
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
        dialog.setText("Save Diagram As");
        dialog.setFileName(m_fileName);
        dialog.setFilterExtensions(new String[] { "*.erd", "*.gif", "*.jpg", "*.svg", "*.png" });
        dialog.setFilterNames(new String[] {
                "SqlEdge Internal Format (*.erd)",
                "Graphics Interchange Format (*.gif)",
                "JPEG File Interchange Format (*.jpg)",
                "Scalable Vector Graphics (*.svg)",
                "Portable Network Graphics (*.png)"});
        
        String filePath = dialog.open();
        if (filePath == null)
        {
            // user cancelled the save operation
            return null;
        }
        
        Path fp = new Path(filePath);
        // Path.getFileExtension returns the text after the last dot of the last segment, or null
        // when there is none. Both null and unrecognised extensions end in the error below.
        String extension = fp.getFileExtension();
        if (extension != null && getImageFormat(extension) != IMAGE_FORMAT_UNDEFINED)
        {
            File f = new File(filePath);
            if (f.exists())
            {
                // confirm file overwriting
                if (!MessageDialog.openQuestion(getSite().getShell(),
                        "Confirm", "The file already exists. Do you want to override it?"))
                return null;
            }                    
            
            return f;
        }

        // Reached when the chosen name has no extension or an unsupported one. The error is shown
        // and null tells doSaveAs to stop.
        ErrorReporter.showError(getSite().getShell(), "The file extension must be 'erd', 'gif', 'jpg', 'svg', 'png'.");

        return null;
    }
    
    public boolean isSaveAsAllowed()
    {
        return true;
    }
    
    public boolean isSaveOnCloseNeeded()
    {
        return true;
    }
    
    private void updatePartName()
    {
        // The asterisk follows isDirty. For example, "Untitled Diagram 2" is shown as "*Untitled
        // Diagram 2" after the first command runs.
        String name = this.m_fileName;
        
        // prefix an asterisk if the content is dirty
        if (this.isDirty())
        {
            name = new StringBuffer("*").append(this.m_fileName).toString();
        }
        
        // update the title of the view
        this.setPartName(name);
        
    }

    /**
     * stackState is the view's isDirty value. The primary perspective action simply follows it.
     * The secondary one is enabled when this view is dirty, or else when any page of the workbench
     * window has a dirty editor.
     */
    private void updateSaveActionStates(boolean stackState) {
        updatePartName();
        PerspectiveActionManager manager = PerspectiveActionManager.getInstance();
        
        // update the perspective actions to reflect the state of the command stack
        IAction paction = manager.getPerspectiveAction();
        
        if (paction != null)
        {
            paction.setEnabled(stackState);
        }
        
        paction = manager.getSecondaryPerspectiveAction();
        
        if (paction != null)
        {
            if (stackState)
                paction.setEnabled(true);
            else
            {
                // otherwise check whether any editor is dirty
                boolean dirtyFound = false;
                IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
                for (int i = 0; i < pages.length; i++)
                {
                    // getDirtyEditors lists the page's editors with unsaved changes. One non-empty
                    // list is enough to enable the secondary action.
                    IEditorPart[] editors = pages[i].getDirtyEditors();
                    
                    if (editors != null && editors.length > 0)
                    {
                        dirtyFound = true;
                    }
                }

                paction.setEnabled(dirtyFound);
            }
        }
    }
    
    public void newDiagram()
    {
        // The model is cleared directly, not through a command, and the stack is then flushed, so
        // the old contents cannot be brought back with undo.
        this.m_fileName = "Untitled Diagram";
        m_file = null;
        
        this.diagram.removeAllChildren();
        this.diagram.setDiagramName(m_fileName);
        m_layoutDirty = false;
        getCommandStack().flush();
        
        this.updatePartName();
    }
    
    /**
     * Callback from DbSchemaCache. Additions create the TableRelationship directly, outside
     * the command stack, so they are not undoable and do not change isDirty(). Removals deactivate
     * the master table's existing connection.
     */
    public void relationshipChanged(TableRelation relation, boolean added)
    {
        // The two tables are looked up the same way as in displayConnection. The relation is
        // skipped unless both are on the diagram.
        if (added) 
        {
            // find the table elements in the diagram, before adding the connection
            FieldNode prev = diagram.findTable(relation.getTableId(), 
                relation.getMasterSchema(), relation.getMasterTable());
            FieldNode last = diagram.findTable(relation.getKeyId(), 
                    relation.getForeignSchema(), relation.getForeignTable());

            if (prev == null || last == null)
                return;
            
            // create the TableRelationship object directly, without a command
            new ForeignKeyRelation(prev, last, relation, true, true);
        } 
        else
        {
            // find the table element that represents the master table
            FieldNode prev = diagram.findTable(relation.getTableId(), 
                relation.getMasterSchema(), relation.getMasterTable());

            // Removal is a no-op when the master table is not on the diagram or holds no
            // connection for this relation.
            if (prev == null)
                return;

            // find the master connection
            ForeignKeyRelation master = prev.findConnectionFor(relation);
            
            if (master == null)
                return;
            
            master.unlink();      
        }
    }
    
    /**
     * Paints the root figure into an image and writes it to the file.
     */
    private void saveImageFile1(File file, int format) throws Exception
    {
        // the root figure should encompass the whole diagram.
        IFigure figure = this.rootEditPart.getFigure();

        // The image is sized to the root figure's bounds, and the graphics are shifted by minus
        // the bounds' origin so the figure's top-left corner lands at pixel (0, 0). For example,
        // bounds (20, 30, 800, 600) give an 800x600 image and translate(-20, -30).
        Display display = ((GraphicalViewer) this.getGraphicalViewer()).getControl().getDisplay();
        
        Rectangle rect = figure.getBounds();
        
        BufferedOutputStream fw = null;
        Image image = null;
        GC gc = null;
        Graphics graphics = null;

        try {
            image = new Image(display, rect.width, rect.height);
            gc = new GC(image);
            graphics = new SWTGraphics(gc);
                
            graphics.translate(rect.x * -1, rect.y * -1);
            figure.paint(graphics);

            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            fw = new BufferedOutputStream(new FileOutputStream(file));
            // The format code is passed straight to ImageLoader.save.
            loader.save(fw, format);        
            fw.close();
            // Closing inside the try and then clearing fw keeps the finally block from closing the
            // stream again. The finally block still closes it if painting or saving throws.
            fw = null;
        } finally {
            if (fw != null)
                fw.close();
            // Graphics, GC and image are disposed in reverse order of creation. Each is checked
            // for null, because an earlier constructor may have failed.
            if (graphics != null)
                graphics.dispose();
            if (gc != null)
                gc.dispose();
            if (image != null)
                image.dispose();
        }
    }
    
    
    /**
     * Searches a compound command for a BoundsMovable command, recursing into nested compounds up
     * to level 2. Starting at level 0, a BoundsMovable inside a compound nested two deep (level 2)
     * is found, but a compound at level 3 returns false at once. Null or empty command lists also
     * return false.
     */
    private boolean needLayoutConnection(CompoundCommand cmd, int level)
    {
        if (level > 2)
            return false;
        
        List commands = cmd.getCommands();
        if (commands == null || commands.isEmpty())
            return false;
        else
        {
            Iterator it = commands.iterator();
            Object obj;
            while (it.hasNext())
            {
                obj = it.next();
                if (obj instanceof BoundsMovable)
                {
                    return true;
                }
                else if (obj instanceof CompoundCommand
                    && needLayoutConnection((CompoundCommand)obj, level + 1))
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    public void stackChanged(CommandStackEvent event) {
        Command cmd = event.getCommand();
        int operationType = event.getDetail();
        // Only post-execute, post-undo and post-redo events are handled. Pre-events return at
        // once, so listeners and layout see the model after the change.
        if (operationType != CommandStack.POST_EXECUTE
                && operationType != CommandStack.POST_UNDO
                && operationType != CommandStack.POST_REDO)
                return;
    
        try {
            // Events go on to CommandStackHolder's listeners. Any exception they throw is
            // swallowed, so the layout check below still runs.
            CommandStackHolder.notifyListeners(event);
        } catch (Exception e) {
        }
        
        // A command that moves bounds, directly or inside a compound, schedules a layout of the
        // relationship links.
        if (cmd instanceof BoundsMovable) {
            layoutConnections();
            return;
        } else if (cmd instanceof CompoundCommand) {
            if (needLayoutConnection((CompoundCommand)cmd, 0))
                layoutConnections();
        }
    }
    
    /**
     * Returns at once before configureGraphicalViewer has made the root edit part.
     */
    private void layoutConnections() {
        if (this.rootEditPart == null)
            return;
        
        // A WorkbenchJob runs later on the UI thread, after the current command event has been
        // handled. It calls runAddNote on the contents part, but only when that part is a
        // PageBreaksDiagramEditPart.
        WorkbenchJob job = new WorkbenchJob("layout relationship links") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                EditPart part = rootEditPart.getContents();
                if (part != null && (part instanceof PageBreaksDiagramEditPart)) {
                    ((PageBreaksDiagramEditPart)part).runAddNote();
                }
                // Always reports OK with the plug-in id "com.prisavik.sqledge".
                return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "layout relationship links", null);
            }
          };
          job.schedule();        
    }
    
    public void layoutERDiagram()
    {
        EditPart part = rootEditPart.getContents();
        if (part != null && (part instanceof PageBreaksDiagramEditPart)) 
        {
            // runAddTable changes the layout outside the command stack. The view is marked dirty
            // through m_layoutDirty, and the stack is flushed, which clears all undo and redo
            // history.
            PageBreaksDiagramEditPart up = (PageBreaksDiagramEditPart) part;
            
            // run the add table
            up.runAddTable();
            
            // indicate that the layout is modified
            m_layoutDirty = true;
            getCommandStack().flush();
        }
    }

    public OverviewOutlinePage getOverviewOutlinePage()
    {
        // Created on first request and reused until setOverviewOutlinePageNull clears it, after
        // which getAdapter builds a new one.
        if (overviewOutlinePage == null)
        {
            overviewOutlinePage = new OverviewOutlinePage(this);
        }
        
        return overviewOutlinePage;
    }
    
    public void setOverviewOutlinePageNull()
    {
        this.overviewOutlinePage = null;
    }
    
    public void showOutlineView()
    {
        IWorkbenchPage wbp = this.getSite().getPage();
        if (wbp != null)
        {
            try
            {
                // Opens the outline view by its id. Any failure, such as an unknown id, is
                // ignored.
                wbp.showView("com.prisavik.sqledge.modelview.modelviewoutline");
            }
            catch (Exception e)
            {
            
            }
        }
    }
    
    // toggle the page break view
    public void togglePageBreaks()
    {
        // Flips "viewpagebreaks" in the root edit part's own preference store. Nothing happens
        // when that store is null.
        IPreferenceStore store = rootEditPart.getPreferenceStore2();
        if (store != null)
        {
            // set the new value for the page break view
            store.setValue("viewpagebreaks", !store.getBoolean("viewpagebreaks"));
        }
    }

    public boolean isPageBreaksOn()
    {
        IPreferenceStore store = rootEditPart.getPreferenceStore2();
        // Reads the same store as togglePageBreaks and reports false when it is null.
        if (store != null  && store.getBoolean("viewpagebreaks"))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Only sets values and never saves the store. Zoom starts at 1.0 and page breaks off. Grid,
     * snap and ruler flags come from the GridRuler keys of the hint's preference store. Print
     * settings come from GMF's page setup defaults, including the page type for the current
     * locale.
     */
    public static void addDefaultPreferences(PreferenceStore store, PreferencesHint hint)
    {
        store.setValue("zoom", 1.0);
        store.setValue("viewpagebreaks", false);
        
        // for the grid / ruler values, we need to get the default values from the PreferencesHint
        IPreferenceStore preferenceStore = (IPreferenceStore)hint.getPreferenceStore();
        // The hint's store is cast to IPreferenceStore, so the hint must have one registered under
        // its id.
        boolean viewGrid = preferenceStore.getBoolean("GridRuler.showGrid");
        boolean snapGrid = preferenceStore.getBoolean("GridRuler.snapToGrid");
        boolean viewRuler = preferenceStore.getBoolean("GridRuler.showRulers");
        store.setValue("rulergrid.viewgrid", viewGrid);
        store.setValue("rulergrid.snaptogrid", snapGrid);
        store.setValue("rulergrid.viewrulers", viewRuler);
        
        // set up the dialog page defaults
        store.setValue("print.useWorkspaceSettings",false);
        store.setValue("print.useDiagramSettings",true);
        store.setValue("print.useInches",DefaultValues.DEFAULT_INCHES);
        store.setValue("print.useMillim",DefaultValues.DEFAULT_MILLIM);
        store.setValue("print.usePortrait",DefaultValues.DEFAULT_PORTRAIT);
        store.setValue("print.useLandscape",DefaultValues.DEFAULT_LANDSCAPE);
        // note that page type will be saved twice, once as a string for identification, once as
        // width and height for reconstruction
        store.setValue("print.page.size", DefaultValues.getLocaleSpecificPageType().getName());
        store.setValue("print.page.width", DefaultValues.getLocaleSpecificPageType().getWidth());
        store.setValue("print.page.height", DefaultValues.getLocaleSpecificPageType().getHeight());
        store.setValue("print.margin.top", DefaultValues.DEFAULT_MARGIN_TOP);
        store.setValue("print.margin.bottom", DefaultValues.DEFAULT_MARGIN_BOTTOM);
        store.setValue("print.margin.left", DefaultValues.DEFAULT_MARGIN_LEFT);
        store.setValue("print.margin.right", DefaultValues.DEFAULT_MARGIN_RIGHT);
    }
    
    /**
     * Created once per view from "erd_preference.properties" in the configuration scope location.
     * Because every view opens the same file, the view disposed last decides the values saved.
     */
    public PreferenceStore getWorkspaceViewerPreferenceStore()
    {
        if (workspaceViewerPreferenceStore != null)
            return workspaceViewerPreferenceStore;

        IPath location = (new ConfigurationScope()).getLocation().append("erd_preference.properties");
        File file = location.toFile();

        String filePath = file.getAbsolutePath();
        
        workspaceViewerPreferenceStore = new PreferenceStore(filePath);
        
        // An existing file is loaded. If loading fails, or there is no file, the defaults are
        // written into the new, empty store instead.
        if (file.exists())
        {
            try {
                workspaceViewerPreferenceStore.load();
            } catch (Exception e) {
                this.addDefaultPreferences();
            }
        }
        else
            // add in the defaults if no preference store was found
            this.addDefaultPreferences();
                        
        return workspaceViewerPreferenceStore;
    }
    
    public void addDefaultPreferences()
    {
        // Uses the field, so it must run after workspaceViewerPreferenceStore has been assigned,
        // as getWorkspaceViewerPreferenceStore does.
        addDefaultPreferences(workspaceViewerPreferenceStore, this.getPreferencesHint());
    }
    
    public PreferencesHint getPreferencesHint()
    {
        // A new hint with the same "SqlEdgeErd" id is built on every call.
        return new PreferencesHint("SqlEdgeErd");
    }
    
    /**
     * Needs the contents part to be a PageBreaksDiagramEditPart, and the ruler, grid and snap
     * properties to be set as Booleans by initializeContents. Otherwise the casts fail.
     */
    public void persistViewerSettings()
    {
        PreferenceStore store = this.getWorkspaceViewerPreferenceStore();
        
        PageBreaksDiagramEditPart pageBreakContents = 
            (PageBreaksDiagramEditPart)rootEditPart.getContents();
        
        Viewport viewport = pageBreakContents.getViewport();		
        // The scroll offsets are saved only when there is a viewport. initializeContents restores
        // them from the same keys.
        if (viewport != null) {		
		    RangeModel hRange = viewport.getHorizontalRangeModel();
		    int viewport_x = hRange.getValue();
		    RangeModel vRange = viewport.getVerticalRangeModel();
		    int viewport_y = vRange.getValue();

			store.setValue("viewport.x", viewport_x);
			store.setValue("viewport.y", viewport_y);
		}
        
		store.setValue("rulergrid.viewrulers", ((Boolean)graphicalViewer.getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY)).booleanValue());
		store.setValue("rulergrid.viewgrid", ((Boolean)graphicalViewer.getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE)).booleanValue());
		store.setValue("rulergrid.snaptogrid", ((Boolean)graphicalViewer.getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED)).booleanValue());
		
        // The store is written only when a value actually changed. An IOException is traced, not
        // thrown, so dispose always goes on.
        store.setValue("zoom", this.getZoomManager().getZoom());
        
        try
        {
            if (store.needsSaving())
                store.save();
        }
        catch (IOException ioe)
        {
            Trace.catching(DiagramUIPlugin.getInstance(),
                DiagramUIDebugOptions.EXCEPTIONS_CATCHING, PrinterPageUtils.class,
				"persistViewerSettings", ioe); //$NON-NLS-1$
        }
    }
    
    public void recalcPageBreaks()
    {
        // Clears the root edit part's page-break helper.
        this.rootEditPart.clearPageBreakHelper();
    }

	/**
	 * Loads the information of the given tables and adds them to the diagram.
	 * 
	 * @param connectionId
	 * @param prompts
	 */
	public void addTables(final int connectionId, final List prompts) {
		// Returns without doing anything for a negative connection id or an empty or null list.
		if (connectionId < 0 || prompts == null || prompts.isEmpty())
			return;
		
		// Table information is read from the database first. A cancel or an error stops the add
		// before any diagram change.
		if (loadTableInfoWithProgress(connectionId, prompts) != true)
			return;

		ArrayList tableList = new ArrayList();
		
		try
        {			
            DatabaseConnection loadedConn = 
                ConnectionRegistry.getLoadedInstance().getConnectionById(connectionId);
                           
            if (loadedConn == null) {
                return;
            }

            DbObject obj;
            String schemaName;
            FieldNode tbl;

            Iterator it = prompts.iterator();
            while (it.hasNext()) {
            	obj = (DbObject)it.next();

                schemaName = null;
                if (obj.hasSchema())
                    schemaName = obj.getSchemaName();
                // Uses the connectionId argument for each key, unlike displayTableInfo(List),
                // which takes each object's own connection id.
                tbl = new FieldNode(connectionId, 
                    schemaName, obj.getName(), obj.getKind());

                // skip tables that are already in the diagram
                if (diagram.hasDuplicateTable(tbl)) {
                    // Duplicates are skipped without a message. For example, three selected
                    // objects with one already on the diagram give a command with two tables.
                    continue;
                }

                tableList.add(tbl);
            }

            if (tableList.isEmpty()) {
                return;
            }
         } catch (Exception e) {
             ErrorReporter.showError(getSite().getShell(), e.getLocalizedMessage());
             return;
         }
		
        // create the command to add the table
        Rectangle rect = new Rectangle(10, 10, -1, -1);
        // One AddTablesCommand for all new tables, so a single undo removes the whole batch.
        AddTablesCommand cmd = new AddTablesCommand(tableList, diagram, rect);
        // execute the command
        getCommandStack().execute(cmd);
	}
	
    // display the table in the current model view
    public void displayTableInfo(final List prompts)
    {
		if (prompts == null || prompts.isEmpty())
			return;

		ArrayList tableList = new ArrayList();
		
		try
        {		
            DbObject obj;
            String schemaName;
            FieldNode tbl;

            Iterator it = prompts.iterator();
            while (it.hasNext()) {
				obj = (DbObject)it.next();

                schemaName = null;
                if (obj.hasSchema())
                    schemaName = obj.getSchemaName();
                tbl = new FieldNode(obj.getConnectionId(), 
                    schemaName, obj.getName(), obj.getKind());

				// skip tables that are already in the diagram
                if (diagram.hasDuplicateTable(tbl)) {
                    continue;
                }

                tableList.add(tbl);
            }

            if (tableList.isEmpty()) {
            	return;
            }
        }
        catch (Exception e)
        {
            ErrorReporter.showError(getSite().getShell(), e.getLocalizedMessage());
            return;
        }
		
        // create the command to add the table
        Rectangle rect = new Rectangle(10, 10, -1, -1);
        AddTablesCommand cmd = new AddTablesCommand(tableList, diagram, rect);
        // execute the command
        getCommandStack().execute(cmd);
    }

    /**
     * Returns false when the user cancels or an error occurs, and true otherwise, including when
     * the connection id finds no loaded connection. The dialog is forked and cancelable, and run
     * blocks until the runnable ends.
     */
    private boolean loadTableInfoWithProgress(final int connectionId, final List tables) {
    	boolean ret = true;
    	
		try {
			m_bCancelAddTable = false;
			m_addTableErrorMessages = null;
			    	
			Shell shell = this.getSite().getShell();
			
			IRunnableWithProgress op = new IRunnableWithProgress(){
			    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			        try {
			        	// Plans one unit per table plus one extra. For example, 4 tables give 5
			        	// units, of which the loop uses 4.
			        	monitor.beginTask("Reading table information...", tables.size() + 1);
			        	
			            DatabaseConnection loadedConn = 
			                ConnectionRegistry.getLoadedInstance().getConnectionById(connectionId);
			                               
			            if (loadedConn == null)
			                return;
			            
			            DbObject obj;

		                Iterator it = tables.iterator();
		                while (it.hasNext()) {

		                    obj = (DbObject)it.next();

		                    // read the table information from the database
		                    loadedConn.registerObject(obj);
	                    
		                    monitor.worked(1);
		                
		                    // Cancel is checked after each object is registered, so the current
		                    // object always finishes before the loop stops.
		                    if (monitor.isCanceled()) {
		                    	m_bCancelAddTable = true;
		                    	break;
		                    }
	                    }
			        } catch (Exception e) {
			        	// Only the message is kept. The outer code shows it after the dialog
			        	// closes.
			        	m_addTableErrorMessages = e.getMessage();
			        } finally { 
			            monitor.done();
			        }
			    }};

			new ProgressMonitorDialog(shell).run(true, true, op);
			
			if (m_bCancelAddTable) {
				ret = false;
			} else if (m_addTableErrorMessages != null) {
				ErrorReporter.showError(shell, m_addTableErrorMessages);
				ret = false;
			}
		} catch (Exception e) { 
			ErrorReporter.showError(this.getSite().getShell(), e.getLocalizedMessage());
			ret = false;
		}

		return ret;
	}
			
    public void addNote()
    {
        // create a new command to add the note
        Rectangle rect = new Rectangle(10, 10, -1, -1);
        NoteModel note = new NoteModel();
        // Notes and text both use AddAnnotationCommand at the default rectangle; notes pass true
        // and text passes false.
        AddAnnotationCommand com = new AddAnnotationCommand(note, diagram, rect, true);
        // execute the command
        getCommandStack().execute(com);
    }
    
    public void addText()
    {
        // create a new command to add the text
        Rectangle rect = new Rectangle(10, 10, -1, -1);
        TextModel note = new TextModel();
        AddAnnotationCommand com = new AddAnnotationCommand(note, diagram, rect, false);
        // execute the command
        getCommandStack().execute(com);
    }

	public List getPopupBarDescriptors() 
    {
		// Returns the shared empty list, which cannot be modified.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Ids are compared exactly. "addrel" runs only while the action is enabled, meaning the
	 * diagram has two or more children. Unknown ids are ignored, and exceptions are shown through
	 * ErrorReporter's shell-less overload.
	 */
	public void handlePopupBarEvent(String eventId) 
    {
		try
        {			
			if ("addtable".equals(eventId))
			{
                if (addTablesAction != null)
                    addTablesAction.run();
			}
            else if ("addnote".equals(eventId))
            {
                addNote();
            }
            else if ("addtext".equals(eventId))
            {
                addText();
            }
            else if ("addrel".equals(eventId))
            {
                if (createRelAction != null && createRelAction.isEnabled())
                    createRelAction.run();
            }
        }
		catch (Exception e)
		{
			ErrorReporter.showError(e.getLocalizedMessage());
		}
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor#getContributorId()
     */
    public String getContributorId() {
        // The contributor id that the tabbed properties page returned by getAdapter uses to find
        // its tabs.
        return "com.prisavik.sqledge.modelview";
    }
    
  	private IRunnableWithProgress createRunnable(final File selectedFile, final ImageFileFormat selectedFilterIndex) {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					// Six work units. One is used here, and the exporter gets the same monitor for
					// the rest. A CoreException from the export is wrapped so the dialog passes it
					// back to saveImageFile.
					monitor.beginTask("", 6); //$NON-NLS-1$
										
					monitor.worked(1);
					monitor.setTaskName("Saving diagram to image file...");
					(new DiagramImageExporter()).exportImage(getDiagramEditPart(), selectedFile, selectedFilterIndex, monitor);
												
				} catch (CoreException t) {
					throw new InvocationTargetException(t);
				} finally {
					monitor.done();
				}
			}
		};
	}
    
	private void saveImageFile(final File file, final int format) throws Exception
    {		
		// GIF, SVG and PNG map to their own GMF formats. Every other code, including JPEG, gives
		// JPEG.
		ImageFileFormat imageFormat = ImageFileFormat.JPEG;
		if(format == IMAGE_FORMAT_GIF) {
			imageFormat = ImageFileFormat.GIF;
		} else if(format == IMAGE_FORMAT_SVG) {
			imageFormat = ImageFileFormat.SVG;
		} else if(format == IMAGE_FORMAT_PNG) {
			imageFormat = ImageFileFormat.PNG;
		} 
			
		IRunnableWithProgress op = createRunnable(file, imageFormat);
		// Display.getCurrent is non-null only on the UI thread, so this must be called there. The
		// runnable is not forked, so the export also runs on the UI thread.
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell()); 
				
		try {
			dlg.run(false, true, op);
		} catch (InvocationTargetException e) {						
			// Export failures are rethrown with a message, so doSave and doSaveAs report them
			// and skip their own bookkeeping.
			if (e.getTargetException() instanceof OutOfMemoryError) {
				// An OutOfMemoryError and an SWTError give the same message. Any other cause is
				// rethrown with its own message.
				throw new Exception("Failed to save the diagram. Out of Memory");
			} else if (e.getTargetException() instanceof SWTError) {
				throw new Exception("Failed to save the diagram. Out of Memory");
			} else {
				throw new Exception(e.getTargetException().getMessage());
			}
		} catch (InterruptedException e) {
			//do nothing
		}
    }
}
