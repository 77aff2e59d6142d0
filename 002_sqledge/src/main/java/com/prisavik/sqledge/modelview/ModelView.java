/*
 * Hosts an entity-relationship diagram of database tables inside a workbench view, built on a GEF
 * edit domain, viewer and command stack. createPartControl builds a ruler composite and a viewer.
 * configureGraphicalViewer then wires the edit part factory, root part, listeners and actions, and
 * initializeGraphicalViewer sets the DiagramModel as contents and restores zoom, scroll, ruler and
 * grid settings from a properties file. Table, relationship, note and text additions run as
 * commands on the stack, whose listeners refresh actions, the dirty marker and the save actions,
 * and lay out relationship links after popup-bar commands. Save and load write or read the model
 * file or export an image chosen by extension.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.ActivationTracker;
import com.prisavik.sqledge.helper.AddNoteOrTextCommand;
import com.prisavik.sqledge.helper.AddTableCommand;
import com.prisavik.sqledge.helper.AddTablesAction;
import com.prisavik.sqledge.helper.AddTablesCommand;
import com.prisavik.sqledge.helper.AddTextAction;
import com.prisavik.sqledge.helper.AddRelationshipCommand;
import com.prisavik.sqledge.helper.ArrangeAllAction;
import com.prisavik.sqledge.helper.ChildCollection;
import com.prisavik.sqledge.helper.CommandStackRegistry;
import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.CreateTableAction;
import com.prisavik.sqledge.helper.DescriptionElement;
import com.prisavik.sqledge.helper.DiagramContextMenuProvider;
import com.prisavik.sqledge.helper.DiagramEditPart;
import com.prisavik.sqledge.helper.DiagramListener;
import com.prisavik.sqledge.helper.DiagramLogger;
import com.prisavik.sqledge.helper.DiagramModel;
import com.prisavik.sqledge.helper.DiagramPart;
import com.prisavik.sqledge.helper.DiagramRootPart;
import com.prisavik.sqledge.helper.DiagramViewer;
import com.prisavik.sqledge.helper.EditRelationshipAction;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.ForeignKey;
import com.prisavik.sqledge.helper.ForeignKeyRelation;
import com.prisavik.sqledge.helper.GridAction;
import com.prisavik.sqledge.helper.ImageExporter;
import com.prisavik.sqledge.helper.ModelChangeListener;
import com.prisavik.sqledge.helper.ModelEditPartFactory;
import com.prisavik.sqledge.helper.ModelNode2;
import com.prisavik.sqledge.helper.NewTableRelationshipAction;
import com.prisavik.sqledge.helper.NoteModel;
import com.prisavik.sqledge.helper.OverviewOutlinePage;
import com.prisavik.sqledge.helper.PageSetupAction;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.PopupBarListener;
import com.prisavik.sqledge.helper.PrintAction;
import com.prisavik.sqledge.helper.PrintPreviewAction;
import com.prisavik.sqledge.helper.ProblemsDialog;
import com.prisavik.sqledge.helper.RecalcPageBreaksAction;
import com.prisavik.sqledge.helper.RelationshipRegistry;
import com.prisavik.sqledge.helper.RulerProvider;
import com.prisavik.sqledge.helper.ShowDiagramAction;
import com.prisavik.sqledge.helper.ShowOutlineAction;
import com.prisavik.sqledge.helper.ShowPropertiesAction;
import com.prisavik.sqledge.helper.TableCreationFactory;
import com.prisavik.sqledge.helper.TableElement;
import com.prisavik.sqledge.helper.TableInfo;
import com.prisavik.sqledge.helper.TableInfoView;
import com.prisavik.sqledge.helper.ToggleRulerAction;
import com.prisavik.sqledge.helper.ZoomFitAction;
import com.prisavik.sqledge.helper.ZoomPresetAction;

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
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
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
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.requests.CreationFactory;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class ModelView extends ViewPart implements CommandStackListener, CommandStackEventListener, ISelectionListener, DiagramListener, ISaveablePart, ModelChangeListener, DiagramPart, ITabbedPropertySheetPageContributor, TableInfoView
{
    /** This is the root of the editor's GUI. */
    private DefaultEditDomain editDomain;

    /** The main viewer */
    private DiagramViewer graphicalViewer;

    /** The ActionRegistry holds global actions for the editor. */
    private ActionRegistry actionRegistry;

    /** The selectionActions is a List of Strings that are Object IDs for actions that should be updated on selection changes. */
    private List selectionActions = new ArrayList();

    /** The stackActions is a List of Strings that are Object IDs for actions that should be updated on CommandStack changes. */
    private List stackActions = new ArrayList();

    /** The propertyActions is a List of Strings that are Object IDs for actions that should be updated on property changes. */
    private List propertyActions = new ArrayList();

    /**
     * Kept in a field so updateCreateRelAction can enable it only with two or more tables and
     * handlePopupBarEvent can run it; null until createActions has run.
     */
    private IAction createRelAction = null;
    /**
     * Kept in a field so handlePopupBarEvent can run it for the addtable event; null until
     * createActions has run.
     */
    private IAction addTablesAction = null;

    /** Used to manage synchronization between the EditParts in each viewer. */
    private SelectionSynchronizer synchronizer;

    /** The diagram model shown in this view. */
    private DiagramModel diagram;

    /** The GraphicalRootEditPart */
    private DiagramRootPart rootEditPart; 
    
    /** The GEF canvas */
    private RulerComposite rulerComp;

	/** True if the layout has been changed (and needs saving). */
	private boolean m_layoutDirty = false;

    /**
     * Creates the view with a new edit domain and an empty diagram model.
     */
    
    public ModelView() 
	{
		super();
		
    	// The edit domain exists before any viewer because setGraphicalViewer and getCommandStack
    	// reach the stack through it; the model exists early so initializeGraphicalViewerContents
    	// can set it as viewer contents.
    	setEditDomain (new DefaultEditDomain (null));
        diagram = new DiagramModel();
	}
 
	/**
	 * We must update the state of all actions
	 * whenever a command is added, undone, redone, or flushed.
	 */
	public void commandStackChanged(EventObject event) 
	{
		// We may need to update some actions when the command
		// stack changes. The action has to implement UpdateAction
		// for this to work.
		updateActions(stackActions);  
		
		// Update save action
		updateSaveActionStates(isDirty());  
		
		// Executing, undoing or redoing can change how many tables the diagram holds, so the
		// relationship action is re-evaluated on every stack change as well.
		updateCreateRelAction();
	}
		
	/**
	 * Enables the create relationship action only
	 * when there are 2 or more table elements.
	 */	
	public void updateCreateRelAction()
	{
		// createRelAction stays null until createActions has run, so calls made before then change
		// nothing.
		if (createRelAction != null)
		{
			List list = diagram.getTableElements();
			// A relationship needs two tables: with a null list, 0 or 1 table elements the action
			// is disabled, and with 2 or more it is enabled.
			if (list != null && list.size() > 1)
				createRelAction.setEnabled(true);
			else
				createRelAction.setEnabled(false);
		}
	}
	
	/**
	 * Configure the graphical viewer before it receives input.
	 */
	public void configureGraphicalViewer()
	{
		 // Reads the viewer's control, so this must follow setGraphicalViewer in
		 // createGraphicalViewer, where the control has already been created.
		 getGraphicalViewer().getControl().setBackground
	       (ColorConstants.listBackground);

		 // set the edit part factory of the viewer
		 DiagramViewer viewer = getGraphicalViewer();
		 ( (GraphicalViewer) viewer).setEditPartFactory
	         (new ModelEditPartFactory());

		 // The ROOT EditPart holds the zoom manager.
		 rootEditPart = new DiagramRootPart();
		 // The root part gets a hint for the SqlEdgeErd id, the same id getPreferencesHint uses
		 // for the default grid and ruler settings.
		 rootEditPart.setPreferencesHint(getPreferencesHint());

		 // The first call to getWorkspaceViewerPreferenceStore loads or creates the cached store,
		 // so initializeContents and persistViewerSettings later work on this same instance.
		 viewer.setWorkspacePreferenceStore(getWorkspaceViewerPreferenceStore());
		 
		 // Adds the fit-all, fit-width and fit-height choices to the zoom manager next to its
		 // numeric zoom levels.
		 List<String> zoomLevels   = new ArrayList<String> (3);
		 zoomLevels.add(ZoomManager.FIT_ALL);
		 zoomLevels.add(ZoomManager.FIT_WIDTH);
		 zoomLevels.add(ZoomManager.FIT_HEIGHT);
		 rootEditPart.getZoomManager().setZoomLevelContributions(zoomLevels);

		  ( (GraphicalViewer) viewer).setRootEditPart(rootEditPart);
	      ( (GraphicalViewer) viewer).setKeyHandler
	         (new GraphicalViewerKeyHandler(viewer));

	      // commandStackChanged refreshes actions and the dirty state after any change, while
	      // stackChanged receives the event detail needed to decide on relationship layout.
	      getCommandStack().addCommandStackListener(this);
	      getCommandStack().addCommandStackEventListener(this);

	      // Selection changes anywhere in the window reach selectionChanged, which re-evaluates
	      // the selection-dependent actions.
	      getSite().getWorkbenchWindow().getSelectionService().
	         addSelectionListener(this);

	      // Actions are built here, after rootEditPart has been assigned, because createActions
	      // takes the zoom manager from it and would fail on a null root part.
	      initializeActionRegistry();

	      // Publishes this view's stack through a static registry, which stackChanged notifies
	      // after execute, undo and redo.
	      CommandStackRegistry.setStack(getCommandStack()); 

	      // configure the context menu provider
	      DiagramContextMenuProvider cmProvider = 
	         new DiagramContextMenuProvider
	            (viewer,  getActionRegistry());

	      ((GraphicalViewer) viewer).setContextMenu(cmProvider);

	      // Registering the provider with the site lets the workbench add its own contributions to
	      // the diagram's context menu.
	      getSite().registerContextMenu(cmProvider, viewer);

	 }

	/**
	 * Create various actions and add them to the action registry.
	 */
	public void createActions() 
	{
	      ActionRegistry registry = getActionRegistry();

	      // Global handlers on the view's action bars let the workbench's undo, redo, print,
	      // delete, zoom and align commands run these actions while the view is active.
	      IActionBars bars = getViewSite().getActionBars();

	      // create the undo action
	      IAction undo = new UndoAction(this);
	      registry.registerAction(undo);
	      // Ids in the stack list are refreshed by commandStackChanged, so undo and redo follow
	      // the state of the command stack.
	      getStackActions().add(undo.getId());
	      bars.setGlobalActionHandler
	         (ITextEditorActionConstants.UNDO, undo);

	      // create the redo action  
	      IAction redo = new RedoAction(this);
	      registry.registerAction(redo);
	      getStackActions().add(redo.getId());
	      bars.setGlobalActionHandler
	         (ITextEditorActionConstants.REDO, redo);        

	      // create the print action
	      IAction print = new PrintAction(this);
	      registry.registerAction(print);
	      bars.setGlobalActionHandler
	         (ActionFactory.PRINT.getId(), print);     

	      // sAction is reused for the print preview action below; each is registered under its own
	      // id and bound as a global handler with that id.
	      IAction sAction = new PageSetupAction(this);
	      registry.registerAction(sAction);
	      bars.setGlobalActionHandler(sAction.getId(), 
	            sAction);     

	      sAction = new PrintPreviewAction(this);
	      registry.registerAction(sAction);
	      bars.setGlobalActionHandler(sAction.getId(),
	            sAction);     

	      
	      // create delete action
	      IAction delete = new DeleteAction(this);
	      registry.registerAction(delete);
	      // Ids in the selection list are refreshed by selectionChanged, so delete follows the
	      // current diagram selection.
	      getSelectionActions().add(delete.getId());
	      bars.setGlobalActionHandler
	         (ITextEditorActionConstants.DELETE, delete);
 
	      // create the zoom actions
	      ZoomManager zoomManager = rootEditPart.getZoomManager();
	      IWorkbenchWindow window = getSite().getWorkbenchWindow();

	      IAction action = new ZoomInAction(zoomManager);
	      registry.registerAction(action);
	      bars.setGlobalActionHandler(GEFActionConstants.ZOOM_IN, action);

	      action = new ZoomOutAction(zoomManager);
	      registry.registerAction(action);
	      bars.setGlobalActionHandler(GEFActionConstants.ZOOM_OUT, action);

	      // The four preset actions share the window and zoom manager and differ by the id string
	      // passed in.
	      registry.registerAction (new ZoomPresetAction 
	         (window, zoomManager, "ErdZoom100"));
	      registry.registerAction (new ZoomPresetAction 
	         (window, zoomManager, "ErdZoomToFit"));
	      registry.registerAction (new ZoomPresetAction 
	         (window, zoomManager, "FitToWidth"));
	      registry.registerAction (new ZoomPresetAction 
	         (window, zoomManager, "FitToHeight"));


	      // Table and text actions
	      addTablesAction = new AddTablesAction(getSite().getWorkbenchWindow(), this);		
	      // Registered here and also kept in addTablesAction so the popup bar can run it directly.
	      registry.registerAction(addTablesAction);
	      action = new CreateTableAction  (getSite().getWorkbenchWindow(), this);      
	      registry.registerAction(action);
	      action = new AddTextAction(getSite().getWorkbenchWindow(), this);
	      registry.registerAction(action);

	      // Connection actions
	      createRelAction = new NewTableRelationshipAction  (getSite().getWorkbenchWindow(), this);
	      // Not put on any update list; its enabled state is set by updateCreateRelAction from the
	      // table count instead.
	      registry.registerAction(createRelAction);
	      action = new EditRelationshipAction (this);
	      registry.registerAction(action);
	      // The edit action depends on the selected relationship, so it is refreshed on selection
	      // changes, unlike the create action above.
	      getSelectionActions().add(action.getId());

	      // Alignment actions.
	      action = new AlignmentAction(this,
	            PositionConstants.LEFT);
	      // Each alignment action is registered, refreshed on selection changes and bound to the
	      // matching GEF align handler; the six differ by their PositionConstants value.
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_LEFT,
	         action);
	      
	      action = new AlignmentAction(this,
	         PositionConstants.RIGHT);
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_RIGHT,
	         action);        
	      
	      action = new AlignmentAction(this,
	         PositionConstants.TOP);
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_TOP,
	         action);        
	      
	      action = new AlignmentAction(this,
	            PositionConstants.BOTTOM);
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_BOTTOM,
	            action);        
	      
	      action = new AlignmentAction(this,
	         PositionConstants.CENTER);
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_CENTER,
	            action);   
	      
	      action = new AlignmentAction(this,
	            PositionConstants.MIDDLE);
	      registry.registerAction(action);
	      getSelectionActions().add(action.getId());
	      bars.setGlobalActionHandler(GEFActionConstants.ALIGN_MIDDLE,
	            action);        

	      // Arrange-all gets a global handler under the id defined by ArrangeAllAction itself.
	      action = new ArrangeAllAction(window, this);
	      registry.registerAction(action);
	      bars.setGlobalActionHandler(ArrangeAllAction.arrangeActionId, action);
	      
	      // view zoom fit to page action
	      ZoomFitAction zFit = new ZoomFitAction(this, getGraphicalViewer());
	      // The zoom-fit, ruler, grid, show-diagram, page-break, outline and properties actions
	      // below are only registered, so they are reached by id through the registry rather than
	      // through global handlers.
	      registry.registerAction(zFit);      
	      
	      ToggleRulerAction ruler = new ToggleRulerAction(this, getGraphicalViewer());
	      registry.registerAction(ruler);
	      GridAction grid = new GridAction(this, getGraphicalViewer());
	      registry.registerAction(grid);
	      
	      ShowDiagramAction showDiagram = new ShowDiagramAction(window, this);
	      registry.registerAction(showDiagram);
	      RecalcPageBreaksAction recalcPageBreaks = new RecalcPageBreaksAction(window, this);
	      registry.registerAction(recalcPageBreaks);
	      
	      ShowOutlineAction sOutline = new ShowOutlineAction(window, this);
	      registry.registerAction(sOutline);
	      
	      ShowPropertiesAction sAction1 = new ShowPropertiesAction(window, this);
	      registry.registerAction(sAction1);	      
	}
	
	/**
	 * Create and set up the graphical viewer.
	 */	
	public void createGraphicalViewer(Composite parent)
	{ 
	      // The ruler composite is the parent of the viewer's control and is what
	      // getGraphicalControl returns to callers.
	      rulerComp = new RulerComposite(parent, SWT.NONE);
	      
	      // add DiagramViewer 
	      DiagramViewer viewer = new DiagramViewer();
	      viewer.createControl(rulerComp);
	      // setGraphicalViewer adds the viewer to the edit domain before the configure steps below
	      // use the domain's command stack.
	      setGraphicalViewer(viewer);
	      
	      // Order matters: configure sets the factory and root part, hook makes the viewer the
	      // selection provider, and initialize sets the contents, which needs factory and root
	      // part already in place.
	      configureGraphicalViewer();
	      hookGraphicalViewer();
	      initializeGraphicalViewer();
	      
	      try
	      {
	      	// Makes this view receive relationshipChanged callbacks; an exception here is caught,
	      	// and the view still opens without that listener.
	      	RelationshipRegistry.getInstance().setListener(this);
	      }
	      catch (Exception err)
	      {

	      }
	      
	      // Links the rulers to the viewer after initializeContents has set the ruler providers
	      // and ruler visibility properties.
	      rulerComp.setGraphicalViewer (viewer);
	}
	
	public Control getGraphicalControl()
	{ 
		return rulerComp;
	}
	
	/*
	 * (non-JavaDoc)   
	 * Method declared in IWorkbenchPart.
	 */
	public void createPartControl(Composite parent)
	{
      createGraphicalViewer(parent);

	}

	/**
	 * Set at the very end of dispose and reported by isModelViewDisposed.
	 */
	private boolean m_disposed = false;
	
	/*
	 * This gets called when the view gets closed
	 */
	public void dispose()
	{
		// Settings are saved first, while the root part's contents and the viewer properties they
		// are read from still exist.
		persistViewerSettings();
		
		getCommandStack().removeCommandStackListener(this);
		getCommandStack().removeCommandStackEventListener(this);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);

		// deactivate the active tool
		getEditDomain().setActiveTool(null);

		// Disposing the registry also disposes its actions that support disposal.
		getActionRegistry().dispose();
		
		// Pairs with the activate call in setFocus, so the tracker does not keep a closed view as
		// active.
		ActivationTracker.getInstance().deactivate(this);
		
		try
		{
			// Clears the listener set in createGraphicalViewer so the registry stops calling
			// relationshipChanged on a closed view.
			RelationshipRegistry.getInstance().setListener(null);
		}
		catch (Exception ex)
		{

		}
		super.dispose();
		m_disposed = true;
	}

	public boolean isModelViewDisposed()
	{
		return m_disposed;
	}
	
	/**
	 * Besides notifying workbench listeners, refreshes the actions whose ids are in
	 * propertyActions.
	 */
	public void firePropertyChange(int property)
	{
		super.firePropertyChange(property);
		updateActions(propertyActions);
	}
	/**
	 * Returns the ActionRegistry associated with this editor.
	 */
	public ActionRegistry getActionRegistry()
	{
		// Created lazily so whichever method reaches the registry first, createActions or
		// getAdapter, gets the same instance.
		if (actionRegistry == null)
		{
			actionRegistry = new ActionRegistry();

		}
		return actionRegistry;
	}
    
	/**
	 * Gets an adapter for this ModelView.
	 */
	public Object getAdapter(Class type) 
	{
		// Property sheet requests receive a tabbed PropertiesBrowserPage with this view as
		// contributor, matched by the id from getContributorId.
		if (type == IPropertySheetPage.class) {
	         return new PropertiesBrowserPage(this);
	    }
		if (type == IPropertySheetPage.class) 
		{
			PropertySheetPage page = new PropertySheetPage();
			page.setRootEntry(
					new UndoablePropertySheetEntry(getCommandStack()));
			return page;
		}
		if (type == GraphicalViewer.class) 
		{
			return getGraphicalViewer();
		}
		if (type == CommandStack.class) 
		{
			return getCommandStack();
		}
		if (type == ActionRegistry.class) 
		{
			return getActionRegistry();
		}
		// EditPart and IFigure requests fall through to the superclass when the viewer has not
		// been created yet.
		if (type == EditPart.class 
				&& getGraphicalViewer() != null) 
		{
			return getGraphicalViewer().getRootEditPart();
		}
		
		if (type == IFigure.class 
				&& getGraphicalViewer() != null) 
		{
			return ((GraphicalEditPart)getGraphicalViewer()
					.getRootEditPart()).getFigure();
		}
		
		if (type == IContentOutlinePage.class)
			return getOverviewOutlinePage();
		
		// Returns the viewer property stored under the string form of ZoomManager's class, the key
		// GEF root parts use for their zoom manager.
		if (type == ZoomManager.class)
            return getGraphicalViewer().getProperty(ZoomManager.class.toString());

		
		return super.getAdapter(type);
	}	
	
	/**
	 * Returns the CommandStack of this editor's EditDomain.
	 */
	public CommandStack getCommandStack() 
	{
		// Every undoable change goes through this stack; its dirty flag, together with
		// m_layoutDirty, is what isDirty reports.
		return getEditDomain().getCommandStack();
	}
	
	/**
	 * Returns the EditDomain.
	 */
	public DefaultEditDomain getEditDomain() 
	{    
		return editDomain;  
	}

	/**
	 * Returns the GraphicalViewer of this editor.
	 */
	public DiagramViewer getGraphicalViewer()
	{ 
		return graphicalViewer;  
	}

	/**
	 * Returns the Properties Actions list.
	 */
	public List getPropertyActions() 
	{
		return propertyActions;
	}
	
	/**
	 * Returns the Selection Actions list.
	 */
	public List getSelectionActions()
	{
		return selectionActions;
	}
	/**
	 * Returns the SelectionSynchronizer for this editor.
	 */
	public SelectionSynchronizer getSelectionSynchronizer()
	{
		// Created on first use, so hookGraphicalViewer and any later caller share one
		// synchronizer.
		if (synchronizer == null)
			synchronizer = new SelectionSynchronizer();
		return synchronizer;
	}

	/**
	 * Returns the Stack Actions list.
	 */
	public List getStackActions()
	{
		return stackActions;
	}

	/**
	 * Add the graphical viewer to the selection synchronizer.
	 */
	public void hookGraphicalViewer()
	{
		getSelectionSynchronizer().addViewer(getGraphicalViewer());
		// Making the viewer the site's selection provider lets other workbench parts, such as the
		// properties page, see the diagram selection.
		getSite().setSelectionProvider(getGraphicalViewer());
	}

    public void init(IEditorInput input) throws PartInitException 
    {
        // initializeActionRegistry calls createActions, which reads the zoom manager from
        // rootEditPart, so this may only run after configureGraphicalViewer has created the root
        // part.
        getCommandStack().addCommandStackListener(this);
        getSite().getWorkbenchWindow().getSelectionService().
        addSelectionListener(this);
        
        initializeActionRegistry();
    }
    
	/**
	 * Initialize the ActionRegistry by populating it with actions.
	 */
	public void initializeActionRegistry()
	{
		// create actions and add them to the action registry
		createActions(); 
		
		// update actions dependent on property changes
		updateActions(propertyActions);

		// update actions dependent on stack changes
		updateActions(stackActions);
		
	}

	/**
	 * Fill in the properties of the GraphicalViewer now that we can assume it has been created.
	 * Also initialize the GraphicalViewer contents now so EditParts exist.
	 */
	public void initializeGraphicalViewer()
	{
		// create the Graphical Parts
		initializeGraphicalViewerContents();
	    
	    // add the drop target listener for table templates
	    graphicalViewer.addDropTargetListener 
	      (createTransferDropTargetListener());
	}
	
	/**
	 * Set the contents of the GraphicalViewer.
	 */
	public void initializeGraphicalViewerContents()
	{
		// set our Model as the contents of this GraphicalViewer instance
		graphicalViewer.setContents(getModel());
		// getDiagramEditPart reads the edit part that the factory created for the model, so it
		// must follow setContents.
		initializeContents(getDiagramEditPart());
	}
    
	/**
	 * @return Returns the topmost model <code>EditPart</code>.
	 */
	public DiagramEditPart getDiagramEditPart(){
		// The cast assumes ModelEditPartFactory maps the DiagramModel to a DiagramEditPart; any
		// other contents type would throw ClassCastException.
		return  (DiagramEditPart)getGraphicalViewer().getContents();
	}
	
	/**
	 * Creates and returns a <code>TransferDropTargetListener</code> to support a template
	 * drop feature.
	 * 
	 * @return <code>TransferDropTargetListener</code>
	 */
	private TransferDropTargetListener createTransferDropTargetListener() 
	{
		// Templates dropped on the viewer must be TableInfo objects; each is wrapped in a
		// TableCreationFactory to build the creation request.
		return new TemplateTransferDropTargetListener(getGraphicalViewer()) 
		{
			public CreationFactory getFactory(Object template) 
			{
				return new TableCreationFactory((TableInfo) template);
			}
		};
	}
	
	public ZoomManager getZoomManager()
	{
		// Valid only after configureGraphicalViewer has created rootEditPart; before that this
		// throws NullPointerException.
		return rootEditPart.getZoomManager();
	}
	
	/**
	 * Init this diagram
	 * 
	 * @param diagramEP the diagram edit part that has just been set as contents.
	 */
	private void initializeContents (final DiagramEditPart diagramEP){
		// Gives the diagram edit part a reference back to this view before layout and ruler setup.
		diagramEP.setModelView(this);
		PreferenceStore wPreferenceStore = (PreferenceStore) getWorkspaceViewerPreferenceStore();

		// Restores the saved zoom; addDefaultPreferences stores 1.0, that is 100 percent, when the
		// file is new or could not be loaded.
		getZoomManager().setZoom(wPreferenceStore.getDouble (
				  "zoom")); //$NON-NLS-1$
	      
		// Holding the platform's primary modifier (Ctrl, or Command on macOS) while turning the
		// mouse wheel zooms the diagram.
		graphicalViewer.setProperty(
				  MouseWheelHandler.KeyGenerator.getKey(
		                  SWT.MOD1), MouseWheelZoomHandler.SINGLETON);

		// With page breaks shown, the figure is invalidated and validated so its layout is
		// recomputed before the diagram layout runs.
		if (wPreferenceStore.getBoolean("viewpagebreaks"))   //$NON-NLS-1$
		{
			diagramEP.getFigure().invalidate();
			diagramEP.getFigure().validate();
		}

		// Layout and viewport validation come before scrolling, so the range models have their
		// extents when the saved offsets are applied.
		diagramEP.initializeLayout();
		diagramEP.getViewport().validate();

		// Restores the scroll position; a store without these keys returns 0, which scrolls to the
		// top-left corner.
		final int vpX = wPreferenceStore.getInt ("viewport.x"); //$NON-NLS-1$
		final int vpY = wPreferenceStore.getInt ("viewport.y"); //$NON-NLS-1$
		diagramEP.getViewport().getHorizontalRangeModel().setValue(vpX);
		diagramEP.getViewport().getVerticalRangeModel().setValue(vpY);		
		
		// set up grid for rulers
		int nRulerUnit = wPreferenceStore.getInt ("rulergrid.rulerunit");  //$NON-NLS-1$
		// Both rulers take the same unit from the store and get a RulerProvider under the viewer
		// property names for vertical and horizontal rulers.
		ChildCollection vUnits = diagram.getVerticalRuler();
		vUnits.setUnits(nRulerUnit);
		
		RulerProvider prov = new RulerProvider (vUnits);
		graphicalViewer.setProperty("vertical ruler",   //$NON-NLS-1$
				prov);
		vUnits = diagram.getHorizontalRuler();
		vUnits.setUnits(nRulerUnit);
	      prov = new RulerProvider (vUnits);
	      graphicalViewer.setProperty("horizontal ruler",   //$NON-NLS-1$
	    		  prov);
	      
	      boolean bViewRuler = wPreferenceStore.getBoolean ("rulergrid.viewrulers"); //$NON-NLS-1$
	      // Values are stored as Boolean objects because persistViewerSettings reads these
	      // properties back with a Boolean cast.
	      graphicalViewer.setProperty("ruler$visibility",   //$NON-NLS-1$
	  				Boolean.valueOf(bViewRuler));
	      
	      // The stored snaptogrid flag drives SnapToGeometry, and viewgrid drives both grid
	      // snapping and grid visibility; persistViewerSettings writes each back from the same
	      // property.
	      bViewRuler = wPreferenceStore.getBoolean ("rulergrid.snaptogrid"); //$NON-NLS-1$
	      graphicalViewer.setProperty("SnapToGeometry.isEnabled",  //$NON-NLS-1$
	    		  Boolean.valueOf(bViewRuler));
	      bViewRuler = wPreferenceStore.getBoolean ("rulergrid.viewgrid"); //$NON-NLS-1$
	      graphicalViewer.setProperty("SnapToGrid.isEnabled",  //$NON-NLS-1$
	    		  Boolean.valueOf(bViewRuler));
	      graphicalViewer.setProperty("SnapToGrid.isVisible",  //$NON-NLS-1$
		  		Boolean.valueOf(bViewRuler));
	      // The grid origin is the point (0, 0).
	      Point gridOrigin = new Point();
	      graphicalViewer.setProperty("SnapToGrid.GridOrigin", //$NON-NLS-1$
	    		  gridOrigin);
	      

	      // Re-applies the root part's current zoom level once contents, rulers and grid have been
	      // set up.
	      double zoomLevel = rootEditPart.getZoomLevel();
	      rootEditPart.setZoomLevel(zoomLevel);
	}
	
	/**
	 * Returns the top level model element.
	 * In the MVC-world this is the "Model".
	 */
	public DiagramModel getModel()
	{
		return diagram;
	}	    
	/**
	 * Called when the selection in the workbench changes.  Each
	 * editor (that wishes to be notified) gets notified when ANY
	 * selection changes anywhere.
	 */
	public void selectionChanged (IWorkbenchPart part,
			ISelection selection)
	{
		// Runs for selection changes in any workbench part, not only the diagram, so selection
		// actions are re-evaluated often.
		updateActions (selectionActions);
	}

	/**
	 * Sets the ActionRegistry.
	 */
	public void setActionRegistry(ActionRegistry registry)
	{
		actionRegistry = registry;
	}

	/**
	 * Sets the EditDomain for this editor.
	 */
	public void setEditDomain(DefaultEditDomain ed)
	{
		editDomain = ed;    
	}
	
    /**
     * Returns the name of the diagram file.
     */
    public String getFileName()
    {
    	return m_fileName;
    }	
    
	/**
	 * Sets the focus to a part.  The GraphicalViewer will 
	 * get focus, which is the part that
	 * should initially receive keyboard events.
	 */
	public void  setFocus ()
	{
		// Besides moving focus, this refreshes the action bars, the relationship action and the
		// title, and records the view as active in ActivationTracker, paired with deactivate in
		// dispose.
		getGraphicalViewer().getControl().setFocus();
		getViewSite().getActionBars().updateActionBars();
		updateCreateRelAction();
		updatePartName();
		
		ActivationTracker.getInstance().activate(this);
	}

	public void setGraphicalViewer(DiagramViewer diagramViewer)
	{
		// Adding the viewer to the edit domain lets its tools and command stack act on that
		// viewer.
		getEditDomain().addViewer(diagramViewer);
	    graphicalViewer = diagramViewer;     
	}
    
	/**
	 * Loop through the list of String objectIds, getting the
	 * action and updating it (if it supports the UpdateAction
	 * interface).
	 */
	public void updateActions(List actionIds)
	{
		ActionRegistry registry = getActionRegistry();
		Iterator iterator = actionIds.iterator();
		IAction action;
		while (iterator.hasNext())
		{
			// An id with no registered action gives null, which fails the instanceof test, so such
			// ids and actions without UpdateAction are skipped.
			action = registry.getAction(iterator.next());
			if (action instanceof UpdateAction) ((UpdateAction)action).update();
		}
	}	
	
	/**
	 *  Adds a table to the diagram unless it is already shown.
	 */
	public void displayTableInfo(TableInfo tableInfo)
	{
		// A schema is passed only when the TableInfo reports one; otherwise the element is built
		// with a null schema.
		String schema = null;
		if (tableInfo.hasSchema())
			schema = tableInfo.getSchema();
				
		// The element serves as the lookup key for containsTable and is added only when the
		// diagram holds no matching table.
		TableElement tableEle = new TableElement(tableInfo.getConnectionId(), schema, tableInfo.getTableName(), tableInfo.getTableType());
		
		if (diagram.containsTable(tableEle)) {
			String text = "";
			
			// The message wording follows the table type: 1 gives 'table', 0 gives 'view' and any
			// other value gives 'synonym'.
			if (tableInfo.getTableType() == 1)
				text = "The table '" + tableInfo.getDisplayName() + 
				"' already exists in the model diagram. Please choose a different table.";
			else if (tableInfo.getTableType() == 0)				
				text = "The view '" + tableInfo.getDisplayName() + 
					"' already exists in the model diagram. Please choose a different view.";
			else
				text = "The synonym '" + tableInfo.getDisplayName() + 
					"' already exists in the model diagram. Please choose a different synonym.";
			
			ErrorDialogs.showError(getSite().getShell(), text);
			return;
		}
		
		// New tables are placed at (10, 10); width and height -1 let the draw2d layout use the
		// figure's preferred size.
		Rectangle aRect = new Rectangle(10, 10, -1, -1);
		 
		AddTableCommand addCommand = new AddTableCommand(tableEle, diagram, aRect);
		// Executing on the stack makes the addition undoable and triggers commandStackChanged,
		// which updates the dirty marker, save actions and relationship action.
		getCommandStack().execute(addCommand);
	}
	
	/**
	 *  Adds a relationship between two tables of the diagram.
	 */
	public void displayConnection(ForeignKey relation)
	{
		// Source and target are looked up with the relation's getUpdateRule and getDeleteRule
		// values plus schema and table name; if either table is missing the relation is not drawn.
		TableElement sourceTable = diagram.findTable(relation.getUpdateRule(), 
				relation.getSourceSchema(), relation.getSourceTable());
		TableElement targetTable = diagram.findTable(relation.getDeleteRule(), 
				relation.getTargetSchema(),  relation.getTargetTable());

		if (sourceTable == null || targetTable == null)
			return;
		
		// The target table is set on the command separately before it is executed on the stack.
		AddRelationshipCommand command = new AddRelationshipCommand(sourceTable, relation,
				1);
	    command.setTarget(targetTable);
   		getCommandStack().execute(command);
	    
	}
	
	/**
	 * Returns the table descriptors.
	 */
	 public Map getTableDescriptors() 
	 {
		return diagram.getTableDescriptors();
	 }	 
	 
	/**
	  * Returns the list of relationship descriptors.
	  */	 
	 public List getRelations()
	 {
		 return diagram.getRelations();
	 }

	 /**
	  * Used as the part name, with a leading asterisk while dirty, and as the default name in the
	  * Save As dialog.
	  */
	 public String m_fileName = "Untitled Diagram";  //$NON-NLS-1$
	 public File m_file = null;
	 /**
	  * Holds one of the IMAGE_FORMAT_ codes; doSave writes the model for ERD or undefined and
	  * exports an image for the others.
	  */
	 public int m_fileFormat = 0;
	 /**
	  * Example: counter 3 gives 'Untitled Diagram 3'; clearing m_file makes the next save go
	  * through doSaveAs.
	  */
	 public void setUntitled(int counter)
	 {
	 	m_fileName = "Untitled Diagram " + counter;  //$NON-NLS-1$
	 	m_file = null;
	 	m_fileFormat = 0;
	 	updatePartName();
	 } 
	 
	 /**
	  * Saves only when dirty and returns true either way, since doSave shows its own errors
	  * instead of reporting them.
	  */
	 public boolean saveFile()
	 {
		 if (isDirty())
			 doSave(null);
		 return true;
	 }
	 
	 public void openFile(final File file)
	 {
	 	 try 
	 	 {
		 // Files with model information are read in a cancelable progress dialog; other files go
		 // through loadLegacyFile on the UI thread.
		 if (diagram.hasModelInformation(file))
		 {
			 // This is an ".erd" file with model information in it.
			 //
			 final Shell shell = getSite().getShell();
			 IRunnableWithProgress op = new IRunnableWithProgress()
			 {
				public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException 
				{
					try
					{
						diagram.loadModel(file, monitor);
					}
					finally
					{
						monitor.done();
					}
				}
			 };
			 
		     // Forks the load onto a worker thread with a Cancel button; the dialog returns once
		     // the runnable finishes.
		     new ProgressMonitorDialog(shell).run(true, true, op);			 			 

			// Stop if loading was canceled or failed; display the error message.
		     if (diagram.isLoadCanceled())
		    	 return;
			// Cancellation and load errors are read back from the model, since the runnable does
			// not return them; either case leaves file, name and command stack untouched.
			String errMsg = diagram.getLoadErrorMessage();
			if (errMsg != null)
			{
				ErrorDialogs.showError(shell, errMsg);		 
				return;
			}
		    
			// Now, check to see if the file contained any errors and
			// notify the user.
			
			ModelNode2 node = diagram.getLoadProblems();
			// Problems found while loading are listed in a dialog; choosing Cancel there stops
			// before the file is adopted.
			if (node != null)
			{
			    ProblemsDialog dialog = new ProblemsDialog (shell);
                dialog.setProblems(node);
                int ret = dialog.open ();
                if (ret == Window.CANCEL)
                    return;
			}
			
            diagram.addMissingTableElements();
		 }
		 else
		 {
			 // Load as an old ".erd" file
			 //
			 diagram.loadLegacyFile(file);			
		 }
		  
		  // The view adopts the file only after a successful load, so the next doSave writes back
		  // to it in the model format.
		  m_file = file;
		  m_fileName = file.getName();
		  m_fileFormat = IMAGE_FORMAT_ERD;
		  diagram.setFileName(m_fileName);
		  m_layoutDirty = false;
		  // Flushing clears undo history and the stack's dirty flag, so the loaded diagram reads
		  // as clean.
		  getCommandStack().flush();
	 	 }
	 	 catch (Exception ex)
	 	 {
			// Any exception during the load, including from the progress dialog, ends up in an
			// error dialog and the previous file stays current.
			ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());		 	 		
	 	 }
	 }
	 
	public boolean isDirty() 
	{
	
		// layoutERDiagram flushes the stack after laying out, so m_layoutDirty keeps the view
		// dirty until the next save.
		if (getCommandStack().isDirty() || m_layoutDirty)
			return true;
		else
			return false;
	}	
	
	public void doSave (IProgressMonitor monitor)
	{
		// Without a file yet, Save behaves like Save As and asks for one.
		if (m_file == null)
		{
			 doSaveAs();
			 return;
		}
		
		 try 
		 {
			 // IMAGE_FORMAT_UNDEFINED is also saved in the model format, matching doSaveAs.
			 if (m_fileFormat == IMAGE_FORMAT_ERD || m_fileFormat == IMAGE_FORMAT_UNDEFINED)
			 	 diagram.saveToFile(m_file);
			 else
				 saveImageFile(m_file, m_fileFormat);
			  // These steps run only when writing succeeded; an exception skips them and the dirty
			  // state stays as it was.
			  diagram.setFileName(m_fileName);
			  m_layoutDirty = false;
			  getCommandStack().flush();			  
		 }
		 catch (Exception ex)
		 {
				ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());		 	 		
		 }
	 }
	 
	 public void doSaveAs () 
	 {
		 try
		 {
			 File file = createNewInput();
			 if (file == null)
				 return;

			 // The format defaults to ERD. Example: 'schema.png' has its dot at 6 and length 10, 6
			 // < 8 holds, so 'png' gives IMAGE_FORMAT_PNG; for 'a.c' 1 < 1 fails and ERD stays.
			 int format = IMAGE_FORMAT_ERD;
			 String fileName = file.getName();
			 int idx = fileName.lastIndexOf(".");
			 if (idx > 0 && idx < (fileName.length() - 2))
			 {
				 String fileExtension = fileName.substring(idx + 1);
				 format = getImageFormat(fileExtension);
			 }
			 
			 if (format == IMAGE_FORMAT_ERD || format == IMAGE_FORMAT_UNDEFINED)
			 	 diagram.saveToFile(file);
			 else
				 saveImageFile(file, format);
	
			 // The view switches to the new file and format only after writing succeeded, so a
			 // later Save repeats that format.
			 m_fileName = file.getName();
			 m_file = file;
			 m_fileFormat = format;
			 diagram.setFileName(m_fileName);
			 m_layoutDirty = false;
			 getCommandStack().flush();			  
		 }
		 catch (Exception ex)
		 {
				ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());		 	 		
		 }
	 }

	 private int getImageFormat(String fileExtension)
	 {
		 // Case is ignored, so 'PNG' and 'png' give the same code; names such as 'jpeg' return
		 // IMAGE_FORMAT_UNDEFINED.
		 if ("erd".equalsIgnoreCase(fileExtension)) //$NON-NLS-1$
			 return IMAGE_FORMAT_ERD;
		 else if ("gif".equalsIgnoreCase(fileExtension)) //$NON-NLS-1$
			 return IMAGE_FORMAT_GIF;
		 else if ("jpg".equalsIgnoreCase(fileExtension)) //$NON-NLS-1$
			 return IMAGE_FORMAT_JPEG;
		 else if ("svg".equalsIgnoreCase(fileExtension)) //$NON-NLS-1$
			 return IMAGE_FORMAT_SVG;
		 else if ("png".equalsIgnoreCase(fileExtension)) //$NON-NLS-1$
			 return IMAGE_FORMAT_PNG;	
		 
		 return IMAGE_FORMAT_UNDEFINED;
	 }
	 
	 private File createNewInput()
	 {
		    FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		    dialog.setText("Save Diagram As");
		    // Prefills the dialog with the current name, for example 'Untitled Diagram'.
		    dialog.setFileName(m_fileName);
		    String[] filterExtensions = new String[] { "*.erd", "*.gif", "*.jpg", "*.svg", "*.png" };
		    String[] filterNames = new String[] { "SqlEdge Internal Format (*.erd)", "Graphics Interchange Format (*.gif)",
		    		"JPEG File Interchange Format (*.jpg)", "Scalable Vector Graphics (*.svg)", "Portable Network Graphics (*.png)"};
		    dialog.setFilterExtensions(filterExtensions);
		    dialog.setFilterNames(filterNames);
		    String selectedFile = dialog.open();
		    if (selectedFile == null) 
			      return null;
		    
		    Path fPath = new Path(selectedFile);
		    // Path.getFileExtension returns null for a name without an extension, which is
		    // rejected like an unknown extension.
		    String ext = fPath.getFileExtension();
		    if (ext == null || getImageFormat(ext) == IMAGE_FORMAT_UNDEFINED)
		    {
				ErrorDialogs.showError(getSite().getShell(), "The file extension must be 'erd', 'gif', 'jpg', 'svg', 'png'.");			    	
		    	return null;
		    }
		    
		    File file = new File(selectedFile);
		    // Overwriting an existing file needs confirmation; declining returns null, which
		    // doSaveAs treats as cancel.
		    if (file.exists())
		    {			
				boolean bOverride = MessageDialog.openQuestion(getSite().getShell(), "Confirm",
						"The file already exists. Do you want to override it?");
				if (!bOverride)
					return null;
		    }
		    
		   return file;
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
		String partName = m_fileName;
		if (isDirty())
		{
			// Example: a dirty view for 'model.erd' is titled '*model.erd'.
			partName = "*" + m_fileName;
		}
		setPartName (partName);
	}
	
	private void updateSaveActionStates(boolean  isDirty)
	{
		updatePartName();
		
		PerspectiveActionManager theActionManager =
			PerspectiveActionManager.getInstance();
	
		// Save follows this view's dirty state directly.
		IAction actionSave = theActionManager.getSaveAction();
		if (actionSave != null)
			actionSave.setEnabled(isDirty);
		
		IAction actionSaveAll = theActionManager.getSaveAllAction();
		if (actionSaveAll != null)
		{
			// Save All stays enabled while this view is dirty; otherwise it is enabled if any page
			// of the window reports a dirty editor.
			if (isDirty) 
				 actionSaveAll.setEnabled(true); 
			else
	        {
				 boolean bHasDirty = false;
	             IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages(); 
	             for (int i = 0; i < pages.length; i++)
	             {
	                   IEditorPart[] dirtyParts = pages[i].getDirtyEditors();
                       if (dirtyParts != null && dirtyParts.length > 0) 
                       {
                    	   bHasDirty = true;
                       }
                 }
	             actionSaveAll.setEnabled(bHasDirty);
	       }
		}		
	}


	/**
	 * Empties the diagram.
	 */	
	public void newDiagram()
	{
		// Clearing m_file makes the next save ask for a file through doSaveAs.
		m_fileName = "Untitled Diagram";  //$NON-NLS-1$
		m_file = null;
		diagram.clear();
		diagram.setFileName(m_fileName);
		m_layoutDirty = false;
		// Flushing and clearing m_layoutDirty make the emptied diagram read as clean.
		getCommandStack().flush();
		updatePartName();
	}

	/**
	 *  This is called when a relationship is added to or removed from the relationship registry.
	 */
	public void relationshipChanged(ForeignKey relation, boolean bAdded)
	{
		// Changes from RelationshipRegistry are applied directly to the model and are not recorded
		// on the command stack.
		if (bAdded)
		{
			TableElement sourceTable = diagram.findTable(relation.getUpdateRule(), 
					relation.getSourceSchema(), relation.getSourceTable());
			TableElement targetTable = diagram.findTable(relation.getDeleteRule(), 
					relation.getTargetSchema(),  relation.getTargetTable());

			if (sourceTable == null || targetTable == null)
				return;
			
			new ForeignKeyRelation(sourceTable, targetTable, relation,
					true, true);
		}
		else
		{
			// Removal looks up the source table and asks it for the matching relation; a missing
			// table or relation ends the call without change.
			TableElement table = diagram.findTable(relation.getUpdateRule(), 
					relation.getSourceSchema(), relation.getSourceTable());
			
			if (table == null)
				return;
			
			ForeignKeyRelation fkRel = table.findRelation(relation);
			if (fkRel == null)
				return;
			
			fkRel.remove();		
		}
		
	}
	
	/**
	 * Codes kept in m_fileFormat; ERD and UNDEFINED lead to saving the model file, and
	 * saveImageFile maps the image codes to GMF image formats.
	 */
	private static final int IMAGE_FORMAT_UNDEFINED = -1;
	private static final int IMAGE_FORMAT_ERD = 0;
	private static final int IMAGE_FORMAT_GIF = 1;
	private static final int IMAGE_FORMAT_JPEG = 2;
	private static final int IMAGE_FORMAT_SVG = 3;
	private static final int IMAGE_FORMAT_PNG = 4;
	
    // Paints the root figure into an image and saves it with the given SWT image type.
	private void saveImageFile1(File file, int imageType)
	 throws Exception
	 {
	 	IFigure figure = rootEditPart.getFigure();
	 	Display display = ((GraphicalViewer)getGraphicalViewer()).getControl().getDisplay();
	 	
	 	Rectangle r = figure.getBounds();
		
		BufferedOutputStream stream;
		Image image;
		GC gc;
		Graphics g;
		
		stream = null;
		image = null;
		gc = null;
		g = null;
	
		try	
		{
			// The image has the figure's size; translating by the negative origin moves the
			// figure's top-left corner to pixel (0, 0), e.g. bounds at (20, 30) shift by (-20,
			// -30).
			image = new Image(display, r.width, r.height);
			gc = new GC(image);
			
			g = new SWTGraphics(gc);
			g.translate(r.x * -1, r.y * -1);			
			figure.paint(g);
			
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] {image.getImageData()};
			stream = new BufferedOutputStream(new FileOutputStream(file));
			loader.save(stream, imageType);
			// Closing and nulling the stream in the try keeps the finally block from closing it
			// again; graphics, GC and image hold native resources and are released in finally.
			stream.close();
			stream = null;
		}
		finally
		{
			if (stream != null) stream.close();
			if (g != null) g.dispose();
			if (gc != null) gc.dispose();
			if (image != null) image.dispose();
		}

	 }


	private boolean needLayoutConnection(CompoundCommand command, int recursiveLevel)
	{
		// Recursion stops at level 3, so a PopupBarListener is found at the top level or inside up
		// to three nested compound commands.
		if (recursiveLevel > 2)
			return false;
		
		List commands = command.getCommands();
		if (commands == null || commands.isEmpty())
			return false;
		
		Iterator iter = commands.iterator();
		Object obj;
		while (iter.hasNext())
		{
			obj = iter.next();
			// Returns on the first PopupBarListener met, searching depth first in the compound's
			// command order.
			if (obj instanceof PopupBarListener)
				return true;
			else if (obj instanceof CompoundCommand)
			{
				if (needLayoutConnection((CompoundCommand) obj, recursiveLevel+1))
					return true;
			}
		}
		
		return false;
	}
	/**
	 * Called when the CommandStack reports that a command has been executed, undone or redone.
	 * Notifies the command stack registry and lays out the relationship links when needed.
	 */
	public void stackChanged(CommandStackEvent event)
	{
		Command eventId = event.getCommand();
		int stackId = event.getDetail();
		// Only the post-execute, post-undo and post-redo details are handled; pre-events return
		// without notifying or laying out.
		if (stackId == CommandStack.POST_EXECUTE
				|| stackId == CommandStack.POST_UNDO
				|| stackId == CommandStack.POST_REDO )
		{
			try
			{
				// Exceptions from the registry's listeners are caught so they do not break the
				// stack's own event delivery.
				CommandStackRegistry.fireStackChanged(event);
			}
			catch (Exception ex)
			{
				
			}
		}
		else
			return;
		
		// Commands implementing PopupBarListener, directly or inside compound commands, trigger a
		// relationship re-layout.
		if (eventId instanceof PopupBarListener)
		{
			layoutConnections();
		}
		else if (eventId instanceof CompoundCommand)
		{
			if (needLayoutConnection((CompoundCommand) eventId, 0))
				layoutConnections();
		}
	}

	private void layoutConnections()
	{
		if (rootEditPart == null)
			return;
		
		// Scheduled as a WorkbenchJob so the layout runs later on the UI thread instead of inside
		// the stack notification.
		WorkbenchJob job = new WorkbenchJob("layout relationship links") 
		{
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				EditPart root = rootEditPart.getContents();
	              // Contents are re-read when the job runs; a null or non-diagram part fails the
	              // instanceof test and is skipped.
	              if ( root != null && root instanceof DiagramEditPart )
	              {
	              	DiagramEditPart diagramEP = (DiagramEditPart) root;
	              	diagramEP.layoutRelationships();
	              }
	            return new Status (IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "layout relationship links", null ); 
			}		
		};
		
		job.schedule();
	}
    /**
     * Layout the entire ERDiagram.
     */
    public void layoutERDiagram()
    {
		EditPart root = rootEditPart.getContents();
        if ( root != null && root instanceof DiagramEditPart )
        {
            DiagramEditPart diagramEP = (DiagramEditPart) root;
            diagramEP.layoutDiagram();

            // we have to get this dirty flag; otherwise
            // the layout effect will not be saved
            m_layoutDirty = true;
    		// Flushing discards undo history since the layout itself is not a command; isDirty
    		// still reports true through m_layoutDirty.
    		getCommandStack().flush();
        }
    }
    
    private OverviewOutlinePage overviewOutlinePage;
	    
    public OverviewOutlinePage getOverviewOutlinePage()
    {
        // Created on first request from getAdapter; setOverviewOutlinePageNull resets it so a
        // later request builds a new page.
        if (overviewOutlinePage == null)
            overviewOutlinePage = new OverviewOutlinePage(this);
        return overviewOutlinePage;
    }
    
    public void setOverviewOutlinePageNull()
    {
    	overviewOutlinePage = null;
    }
	    
    public void showOutlineView()
    {
    	IWorkbenchPage page = getSite().getPage();
    	if (page == null)
    		return;
    	
    	try 
    	{
    		// Failures to open the outline view are caught and ignored.
    		page.showView("com.prisavik.sqledge.modelview.modelviewoutline");
    	}
    	catch (Exception ex)
    	{
    	}
    }
    
    public void togglePageBreaks()
    {
    	// Flips the viewpagebreaks flag in the root part's viewer store; a null store leaves it
    	// unchanged.
    	IPreferenceStore store = rootEditPart.getViewerPreferenceStore();
    	if (store != null)
    	{
    		boolean isViewPageBreaks = store.getBoolean("viewpagebreaks"); //$NON-NLS-1$
    		store.setValue("viewpagebreaks", !isViewPageBreaks); //$NON-NLS-1$
    	}
    }
    
    public boolean isPageBreaksOn()
    {
    	IPreferenceStore store = rootEditPart.getViewerPreferenceStore();
    	// A missing store counts as page breaks off.
    	if (store != null && store.getBoolean("viewpagebreaks")) //$NON-NLS-1$
    		return true;
    	
    	return false;
    }
    
    public static void addDefaultPreferences (PreferenceStore theStore,
            PreferencesHint preferenceHint)
    {
        // Zoom 1.0 means 100 percent, and page breaks start hidden.
        theStore.setValue("zoom",                          
        		1.0);    		
    	theStore.setValue("viewpagebreaks",        //$NON-NLS-1$
    			false);
        
        // Grid and ruler defaults are copied from the store behind the given hint, read by its
        // GridRuler keys.
        IPreferenceStore ps = (IPreferenceStore)preferenceHint.getPreferenceStore();
        boolean viewGrid = ps.getBoolean("GridRuler.showGrid");
        boolean snapToGrid = ps.getBoolean("GridRuler.snapToGrid");
        boolean viewRulers = ps.getBoolean("GridRuler.showRulers");
        theStore.setValue("rulergrid.viewgrid", viewGrid);     //$NON-NLS-1$
        theStore.setValue("rulergrid.snaptogrid", snapToGrid);  //$NON-NLS-1$
        theStore.setValue("rulergrid.viewrulers", viewRulers);  //$NON-NLS-1$        
    	
    	 // no use workspace default settings for diagram printing
    	theStore.setValue("print.useWorkspaceSettings", false);      //$NON-NLS-1$
	      theStore.setValue("print.useDiagramSettings", true);     //$NON-NLS-1$

        // Page size, width and height come from the locale-specific page type of GMF's page setup
        // defaults.
        theStore.setValue("print.useInches", DefaultValues.DEFAULT_INCHES);             	 //$NON-NLS-1$
        theStore.setValue("print.useMillim", DefaultValues.DEFAULT_MILLIM);             //$NON-NLS-1$
        theStore.setValue("print.usePortrait", DefaultValues.DEFAULT_PORTRAIT);            //$NON-NLS-1$
        theStore.setValue("print.useLandscape", DefaultValues.DEFAULT_LANDSCAPE);            //$NON-NLS-1$
        theStore.setValue("print.page.size", DefaultValues.getLocaleSpecificPageType().getName());        //$NON-NLS-1$
        theStore.setValue("print.page.width", DefaultValues.getLocaleSpecificPageType().getWidth());        //$NON-NLS-1$
        theStore.setValue("print.page.height", DefaultValues.getLocaleSpecificPageType().getHeight());       //$NON-NLS-1$
        theStore.setValue("print.margin.top", DefaultValues.DEFAULT_MARGIN_TOP);            //$NON-NLS-1$
        theStore.setValue("print.margin.bottom", DefaultValues.DEFAULT_MARGIN_BOTTOM);         //$NON-NLS-1$
        theStore.setValue("print.margin.left", DefaultValues.DEFAULT_MARGIN_LEFT);            //$NON-NLS-1$
        theStore.setValue("print.margin.right", DefaultValues.DEFAULT_MARGIN_RIGHT);        //$NON-NLS-1$   
    }   
    
    public PreferenceStore workspaceViewerPreferenceStore = null;  
    
    public PreferenceStore getWorkspaceViewerPreferenceStore()
    {        
        // Cached after the first call, so every caller shares one store and persistViewerSettings
        // writes back what initializeContents read.
        if (workspaceViewerPreferenceStore != null)
            return workspaceViewerPreferenceStore;
        
        // The file sits in the configuration scope's location, so these settings apply across
        // diagrams rather than per diagram file.
        IScopeContext context = new ConfigurationScope();
        IPath prefPath = context.getLocation().append(
            "erd_preference.properties"); 
        File preferenceFile = prefPath.toFile();
        String prefAbs = preferenceFile.getAbsolutePath();
        workspaceViewerPreferenceStore = new PreferenceStore(prefAbs);
        
        // A missing or unreadable file falls back to defaults; the store keeps its path, so a
        // later save creates the file.
        if (preferenceFile.exists())
        {
            try
            {
                workspaceViewerPreferenceStore.load();
            }
            catch (Exception e)
            {
                addDefaultPreferences();
            }        
        }
        else
            addDefaultPreferences();
        
        return workspaceViewerPreferenceStore;    
    }
    
    public void addDefaultPreferences()
    {
        // Needs the cached store to exist; getWorkspaceViewerPreferenceStore calls this only after
        // creating it.
        addDefaultPreferences(workspaceViewerPreferenceStore, getPreferencesHint());
    }
    
    public PreferencesHint getPreferencesHint() {
        // Each call creates a new hint for the SqlEdgeErd id.
        return new PreferencesHint("SqlEdgeErd");
    }
    
    public void persistViewerSettings()
    {
		PreferenceStore store = getWorkspaceViewerPreferenceStore();
    	// Expects the root contents to be a DiagramEditPart; dispose calls this first, while the
    	// viewer and its properties still exist.
    	DiagramEditPart diagramEP = (DiagramEditPart)
		rootEditPart.getContents();
		
		Viewport vp = diagramEP.getViewport();
		if (vp != null)
		{
			int hValue = vp.getHorizontalRangeModel().getValue();
			int vValue = vp.getVerticalRangeModel().getValue();

			store.setValue("viewport.x", hValue); //$NON-NLS-1$
			store.setValue("viewport.y", vValue); //$NON-NLS-1$
		}
		
		// Each flag is read from the viewer property it was applied to in initializeContents and
		// written back to the same key.
		boolean bViewRuler = ((Boolean)graphicalViewer.getProperty(
    				"ruler$visibility")).booleanValue();  //$NON-NLS-1$
        store.setValue("rulergrid.viewrulers", bViewRuler); //$NON-NLS-1$
        bViewRuler = ((Boolean)graphicalViewer.getProperty(
				"SnapToGrid.isVisible")).booleanValue();  //$NON-NLS-1$
        store.setValue("rulergrid.viewgrid", bViewRuler); //$NON-NLS-1$
        bViewRuler = ((Boolean)graphicalViewer.getProperty(
			"SnapToGeometry.isEnabled")).booleanValue();  //$NON-NLS-1$
        store.setValue("rulergrid.snaptogrid", bViewRuler); //$NON-NLS-1$
        
        
        double zoomLevel = getZoomManager().getZoom();
    	store.setValue("zoom", zoomLevel); //$NON-NLS-1$    		
        try
        {
			// needsSaving is true only after a value changed, so an unchanged store is not
			// rewritten; write failures are traced rather than shown.
			if (store.needsSaving())
				store.save();
        }
		catch (IOException ioe)
        {
		    Trace.catching(DiagramUIPlugin.getInstance(),
		            DiagramUIDebugOptions.EXCEPTIONS_CATCHING,
		            DiagramLogger.class,
		            "persistViewerSettings", ioe); //$NON-NLS-1$
        }        
    }
    
    public void recalcPageBreaks()
    {
    	rootEditPart.recalculatePageBreaks();
    }

	/**
	 * Written by the progress runnable on its worker thread, read after the dialog returns, and
	 * reset at the start of each load.
	 */
	private boolean m_bCancelAddTable = false;
	private String m_addTableErrorMessages = null;

	private boolean loadTableInfoWithProgress(final int connectionId, final List tables)
	{
		try 
		{
			m_bCancelAddTable = false;
			m_addTableErrorMessages = null;

			final Shell shell = getSite().getShell();
			IRunnableWithProgress op = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException 
				{
					try
					{
						// Total work is one unit per table plus one; example: 4 tables give 5
						// units, of which the loop reports 4.
						monitor.beginTask("Reading table information...", tables.size() + 1);

						ConnectionInfo ci = ConnectionRegistry.getInstance().findConnectionById(connectionId);
						// An unknown connection id ends the task without setting either flag, so
						// the method then returns true.
						if (ci == null)
							return;
						
						Iterator it = tables.iterator();
						while (it.hasNext())
						{
							ci.loadTableInfo((TableInfo) it.next());
							monitor.worked(1);
							
							// Cancellation is checked after each table, so the table being read
							// finishes first.
							if (monitor.isCanceled()) 
							{
								m_bCancelAddTable = true;
								return;
							}
						}
					}
					catch (Exception ex)
					{
						// The first exception stops the loop and its message is kept for the error
						// dialog.
						m_addTableErrorMessages = ex.getMessage();
					}
					finally
					{
						monitor.done();
					}
				}
			};
			
		     // Forks the reading onto a worker thread with a Cancel button; the flags set inside
		     // decide the result once the dialog closes.
		     new ProgressMonitorDialog(shell).run(true, true, op);
		     
		     // Returns false on cancel or error and true otherwise, telling addTables whether to
		     // continue.
		     if (m_bCancelAddTable)
		    	 return false;
		     else if (m_addTableErrorMessages != null)
		     {
		    	 ErrorDialogs.showError(shell, m_addTableErrorMessages);
		    	 return false;
		     }		     
		     else 
		    	 return true;
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());
			return false;
		}
	}
	
	public void addTables(int connectionId, List tables)
	{
		// Negative connection ids and null or empty lists return before any table information is
		// read.
		if (connectionId < 0)
			return;
		
		if (tables == null || tables.isEmpty())
			return;
		
		/*
		 * Load the table information first, showing progress.
		 */
		if (!loadTableInfoWithProgress(connectionId, tables))
			return;

		ArrayList newAdded = new ArrayList();
		
		try 
		{
			ConnectionInfo ci = ConnectionRegistry.getInstance().findConnectionById(connectionId);
			if (ci == null)
				return;
		
			Iterator it = tables.iterator();
			while (it.hasNext())
			{
				TableInfo tableInfo = (TableInfo) it.next();	
				String schema = null;
				if (tableInfo.hasSchema())
					schema = tableInfo.getSchema();
						
				// Elements take the connectionId argument rather than each TableInfo's own id,
				// unlike displayTableInfo(List).
				TableElement tableEle = new TableElement(connectionId, schema, tableInfo.getTableName(), tableInfo.getTableType());				
				if (diagram.containsTable(tableEle)) 
					continue;
				
				newAdded.add(tableEle);
			}

			// If every table is already in the diagram nothing is executed, so no empty command
			// enters the undo history.
			if (newAdded.isEmpty())
				return;			
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());			
			return;
		}
		
		// All new tables go into one command, so a single undo removes the whole batch; it starts
		// at the same (10, 10) as single tables.
		Rectangle aRect = new Rectangle(10, 10, -1, -1);
		AddTablesCommand addCommand = new AddTablesCommand(newAdded, diagram, aRect);
		getCommandStack().execute(addCommand);
	}

	
	public void displayTableInfo(List tables)
	{
		// Filters out tables already in the diagram like addTables, but reads no table information
		// first and takes the connection id from each TableInfo.
		if (tables == null || tables.isEmpty())
			return;
		
		ArrayList newAdded = new ArrayList();
		
		try 
		{
		
			Iterator it = tables.iterator();
			while (it.hasNext())
			{
				TableInfo tableInfo = (TableInfo) it.next();	
				String schema = null;
				if (tableInfo.hasSchema())
					schema = tableInfo.getSchema();
						
				TableElement tableEle = new TableElement(tableInfo.getConnectionId(), schema, tableInfo.getTableName(), tableInfo.getTableType());
				
				if (diagram.containsTable(tableEle)) 
					continue;
				
				newAdded.add(tableEle);
			}

			if (newAdded.isEmpty())
				return;			
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(getSite().getShell(), ex.getLocalizedMessage());			
			return;
		}
		
		Rectangle aRect = new Rectangle(10, 10, -1, -1);
		AddTablesCommand addCommand = new AddTablesCommand(newAdded, diagram, aRect);
		getCommandStack().execute(addCommand);
	}
	
	public void addNote()
	{
		Rectangle aRect = new Rectangle(10, 10, -1, -1);
		NoteModel note = new NoteModel();
		// The boolean selects a note (true) rather than a text element (false) for the shared
		// command, which addText uses with false.
		AddNoteOrTextCommand addCommand = new AddNoteOrTextCommand(note, diagram, aRect, true);
		getCommandStack().execute(addCommand);
	}
	
	public void addText()
	{
		Rectangle aRect = new Rectangle(10, 10, -1, -1);
		DescriptionElement text = new DescriptionElement();
		AddNoteOrTextCommand addCommand = new AddNoteOrTextCommand(text, diagram, aRect, false);
		getCommandStack().execute(addCommand);
	}
	
	public List getPopupBarDescriptors()
	{
		// Returns the shared immutable empty list from Collections.
		return Collections.EMPTY_LIST;
	}
	
	public void handlePopupBarEvent(String eventId)
	{
		try
		{
			// Unknown event ids do nothing; the relationship action runs only when enabled, which
			// updateCreateRelAction ties to having two or more tables.
			if ("addtable".equals(eventId)) //$NON-NLS-1$
			{
				if (addTablesAction != null)
					addTablesAction.run();
			}
			else if ("addnote".equals(eventId)) //$NON-NLS-1$
				addNote(); 
			else if ("addtext".equals(eventId)) //$NON-NLS-1$
				addText(); 
			else if ("addrel".equals(eventId)) //$NON-NLS-1$
			{
				if (createRelAction != null && createRelAction.isEnabled())
					createRelAction.run();					
			}
		}
		catch (Exception ex)
		{
			// Exceptions from the triggered actions are shown in an error message instead of
			// propagating to the popup bar.
			ErrorDialogs.showErrorMessage(ex.getLocalizedMessage());		
		}
	}
	
	 public String getContributorId()
	 {
		 // The tabbed PropertiesBrowserPage returned by getAdapter uses this id to find its
		 // property tabs.
		 return "com.prisavik.sqledge.modelview";
	 }

	 private IRunnableWithProgress createRunnable(final File file, final ImageFileFormat format)
	 {
		 IRunnableWithProgress op = new IRunnableWithProgress() 
		 {
			
			 public void run(IProgressMonitor monitor) throws InvocationTargetException {
				 try 
				 {
					 // Six work units are declared and one is reported here; the exporter receives
					 // the monitor for the rest.
					 monitor.beginTask("", 6);
					 monitor.worked(1);
					 monitor.setTaskName("Saving diagram to image file...");        
					 new ImageExporter().exportToFile(getDiagramEditPart(),
							 file, format, monitor);
				 } 
				 catch (CoreException ce)
				 {
					 // CoreException is wrapped so the dialog rethrows it as
					 // InvocationTargetException to saveImageFile.
					 throw new InvocationTargetException(ce);
				 }
				 finally
				 {
					 monitor.done();
				 }
			}
		};
		
		return op;
	}
	 
	 private void saveImageFile(File file, int imageType)
	 throws Exception
	 {	 	
		// JPEG is the fallback: IMAGE_FORMAT_JPEG and any code not matched below map to it.
		ImageFileFormat format = ImageFileFormat.JPEG;
		if (imageType == IMAGE_FORMAT_GIF)
			format = ImageFileFormat.GIF;
		else if (imageType == IMAGE_FORMAT_SVG)
			format = ImageFileFormat.SVG;
		else if (imageType == IMAGE_FORMAT_PNG)
			format = ImageFileFormat.PNG;
		
		IRunnableWithProgress op = createRunnable(file, format);
		
		// Run the image export in a progress monitor dialog.
	
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try {
			// fork is false, so the export runs on the UI thread, where SWT painting must happen.
			// Failures are rethrown with their message, so doSave and doSaveAs report them and
			// keep the diagram dirty.
			progressDialog.run(false, true, op);
		} catch (InvocationTargetException e) {
			
			// OutOfMemoryError and SWTError become an exception with a fixed message; other causes
			// pass their own message on.
			if (e.getTargetException() instanceof OutOfMemoryError) 
			{
				throw new Exception("Failed to save the diagram. Out of Memory");
			}
			else if (e.getTargetException() instanceof SWTError)
			{
				throw new Exception("Failed to save the diagram. Out of Memory");
			}
			else
			{
				throw new Exception(e.getTargetException().getMessage());
			}
		} catch (InterruptedException e) {
			// Interruption is passed on unchanged to the caller's error handling.
			throw e;
		}
	 }
}
