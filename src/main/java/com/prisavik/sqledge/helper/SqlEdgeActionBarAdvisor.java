/*
 * Builds the workbench window's menus and main toolbar. The workbench calls makeActions before the
 * fill methods. makeActions creates and registers the actions and hands groups of them to the
 * shared PerspectiveActionManager. fillMenuBar and fillCoolBar then place those same objects into
 * menus and the toolbar, and fillCoolBar also passes the palette, alignment and zoom actions to
 * the EditorToolBarContributor. Each retarget action listens to the window's part service so the
 * active part can supply a handler for it, and register makes an action findable by id through
 * getAction and findAction.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class SqlEdgeActionBarAdvisor extends ActionBarAdvisor {
	// Actions - important to allocate these only in makeActions, and then use them
	// in the fill methods.  This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.

	//File menu
	//new menu items
	private IAction newWizardAction;
	private IAction newSqlFileAction;
	private IAction openConnectionAction;
	private IAction connectionAction;
	private RetargetAction openFileAction;
	private RetargetAction pageSetupAction, printPreviewAction;
	private IAction saveAction, saveAsAction, saveAllAction, revertAction;
	private IAction printAction;
	private IAction quitAction;
	

	//Edit Menu
	private IAction undoAction;
	private IAction redoAction;
	private IAction cutAction;
	private IAction copyAction;
	private IAction pasteAction;
	private IAction deleteAction;
	private IAction findReplaceAction;
	private IAction gotoLineAction;
	private IAction findNextAction;
	private IAction findPreviousAction;
	private IAction findIncrementalAction;
	private IAction findIncrementalReverseAction;

	private RetargetAction executeAction;
	private RetargetAction stopAction;
	private IAction preferencesAction;
	private IAction optionsAction;
	private IAction propertiesAction;
	private IAction erdSettingsAction;
	private IAction queryPerspectiveAction;
	private IAction schemaPerspectiveAction;
	private IAction tableViewAction, treeViewAction;
	private IAction modelPerspectiveAction, planPerspectiveAction;
	private IAction aboutAction;
	private IAction helpContentsAction;
	private IAction helpSearchAction;

	//Palette actions
	private RetargetAction paletteAction;

	//Manager for perspectives and actions
	private PerspectiveActionManager actionManager = PerspectiveActionManager
			.getInstance();

	public SqlEdgeActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Listening to the part service lets the retarget action follow the active part and pick up
	 * whatever handler that part supplies for its id; register then keeps it in the advisor's id
	 * map, where getAction and findAction look it up.
	 */
	public void addRetargetAction(IWorkbenchWindow window,
			RetargetAction action) {
		//Add the part listener for enabling/disabling
		window.getPartService().addPartListener(action);
		//Register with global action handler
		register(action);
	}

	public void createFileActions(IWorkbenchWindow window,
			ISharedImages images) {
		// newWizardAction holds an OpenConnectionAction and newSqlFileAction a FileActionIds. Both
		// are registered with the manager under the data view and plan view perspective ids, and
		// the menu and toolbar code below uses them through these fields.
		newWizardAction = new OpenConnectionAction(window);
		register(newWizardAction);
		actionManager.registerAction(newWizardAction,
				"com.prisavik.sqledge.dataview.perspective");
		actionManager.registerAction(newWizardAction,
				"com.prisavik.sqledge.planview.perspective");
		
		newSqlFileAction = new FileActionIds();
		register(newSqlFileAction);
		actionManager.registerAction(newSqlFileAction,
				"com.prisavik.sqledge.dataview.perspective");
		actionManager.registerAction(newSqlFileAction,
				"com.prisavik.sqledge.planview.perspective");

		// openConnectionAction holds a NewDiagramAction and connectionAction an OpenDiagramAction;
		// neither is added to a menu or the toolbar in this class, but both reach the manager
		// through setMenuActions.
		openConnectionAction = new NewDiagramAction(window);
		register(openConnectionAction);

		connectionAction = new OpenDiagramAction(window);
		register(connectionAction);
		
		// A retarget action has no behaviour of its own: it stays disabled until the active part
		// supplies a handler for openFileActionId, and then it forwards runs to that handler.
		openFileAction = new RetargetAction(PerspectiveActionManager.openFileActionId, "Open File...");
		openFileAction.setToolTipText("Open File");
		openFileAction.setImageDescriptor(ImageRegistry.OPEN_FILE_ICON);
		window.getPartService().addPartListener(openFileAction);
		register(openFileAction);

		// Page setup and print preview are retarget actions keyed by these exact strings, which a
		// part must use when it supplies handlers; neither action is added to a menu or the
		// toolbar here.
		pageSetupAction = new RetargetAction("erdPageSetupAction", "Page Setup...");
		pageSetupAction.setToolTipText("Page Setup");
		window.getPartService().addPartListener(pageSetupAction);
		register(pageSetupAction);

		printPreviewAction = new RetargetAction("erdPrintPreviewAction", "Print Pre&view");
		printPreviewAction.setToolTipText("Print Preview");
		window.getPartService().addPartListener(printPreviewAction);
		register(printPreviewAction);

		// Must come after all seven actions above are created, since a field not yet assigned
		// would be passed as null.
		actionManager.setMenuActions(newWizardAction, newSqlFileAction, openFileAction, openConnectionAction,
				connectionAction, pageSetupAction, printPreviewAction);
		
		//These are pulled from the Eclipse workbench
		saveAction = ActionFactory.SAVE.create(window);
		register(saveAction);
		
		saveAsAction = ActionFactory.SAVE_AS.create(window);
		register(saveAsAction);
		
		saveAllAction = ActionFactory.SAVE_ALL.create(window);
		register(saveAllAction);
		// The ActionFactory actions carry the workbench's standard ids, which is how a part's
		// global action handlers reach them. Save and Save All are handed to the manager
		// separately from the menu actions.
		actionManager.setPerspectiveActions(saveAction, saveAllAction);
		
		revertAction = ActionFactory.REVERT.create(window);
		register(revertAction);

		// PrintAction in this package uses the id of ActionFactory.PRINT, so a part can supply it
		// as the handler behind this global Print entry.
		printAction = ActionFactory.PRINT.create(window);
		register(printAction);
		
		quitAction = ActionFactory.QUIT.create(window);
		register(quitAction);
	}

	public void createEditActions(IWorkbenchWindow window) {
		undoAction = ActionFactory.UNDO.create(window);
		register(undoAction);
		redoAction = ActionFactory.REDO.create(window);
		register(redoAction);
		cutAction = ActionFactory.CUT.create(window);
		register(cutAction);
		copyAction = ActionFactory.COPY.create(window);
		register(copyAction);
		pasteAction = ActionFactory.PASTE.create(window);
		register(pasteAction);
		deleteAction = ActionFactory.DELETE.create(window);
		register(deleteAction);
		findReplaceAction = ActionFactory.FIND.create(window);
		register(findReplaceAction);
		
		// Unlike the ActionFactory actions, these are built by hand. Each is a LabelRetargetAction
		// bound to a text-editor command id so that command's key binding reaches it, and the
		// active part's handler can replace its label.
		gotoLineAction = createLabelAction(window, "GotoLine", "&Go to Line...", 
				"Go to Line", "Go to Line", "org.eclipse.ui.edit.text.goto.line");
		register(gotoLineAction);
		findNextAction = createLabelAction(window, "FindNext", "Find &Next", 
				"Find Next", "Find Next", "org.eclipse.ui.edit.findNext");
		register(findNextAction);
		findPreviousAction = createLabelAction(window, "FindPrevious", "Find Pre&vious", 
				"Find Previous", "Find Previous", "org.eclipse.ui.edit.findPrevious");
		register(findPreviousAction);
		findIncrementalAction = createLabelAction(window, "FindIncremental", "&Incremental Find Next", 
				"Incremental Find Next", "Incremental Find Next", 
				"org.eclipse.ui.edit.findIncremental");
		register(findIncrementalAction);
		findIncrementalReverseAction = createLabelAction(window, "FindIncrementalReverse", "Incre&mental Find Previous", 
				"Incremental Find Previous", "Incremental Find Previous", 
				"org.eclipse.ui.edit.findIncrementalReverse");
		register(findIncrementalReverseAction);
	}

	/**
	 * Sets up a part-tracking LabelRetargetAction without registering it; callers register the
	 * result so it can be found by id.
	 */
	private IAction createLabelAction(IWorkbenchWindow window, String id, String label,
			String description, String tooltip, String definitionId) {
		LabelRetargetAction action = new LabelRetargetAction(id, label);
		action.setToolTipText(tooltip);
		action.setDescription(description);
		window.getPartService().addPartListener(action);
		action.setActionDefinitionId(definitionId);
		return action;
	}
	
	/**
	 * The alignment and zoom actions are kept in no field. addPaletteActions later fetches them by
	 * their GEF ids through getAction, so it must run after this method.
	 */
	public void createAlignmentAndZoomActions(IWorkbenchWindow window) {
		// Align
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.LEFT));
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.CENTER));
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.RIGHT));
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.TOP));
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.MIDDLE));
		addRetargetAction(window, new AlignmentRetargetAction(PositionConstants.BOTTOM));

		// Zoom
		addRetargetAction(window, new ZoomInRetargetAction());
		addRetargetAction(window, new ZoomOutRetargetAction());
		
		actionManager.setWorkbenchWindow(window);
	}
	
	/**
	 * Make a default set of actions for this window.
	 * @param window
	 *            the window
	 */
	public void makeActions(IWorkbenchWindow window) {
		// createFileActions must run before any code that reads the fields it sets, and every
		// action must exist before fillMenuBar and fillCoolBar add it.
		createFileActions(window, window.getWorkbench().getSharedImages());
		createEditActions(window);
		
		createAlignmentAndZoomActions(window);
		
		// Text after the tab is shown as the shortcut in the Run menu.
		executeAction = new RetargetAction("execute", "Execute\tCTRL+R");
		executeAction.setToolTipText("Execute");
		executeAction.setImageDescriptor(ImageRegistry.RUN_ICON);
		window.getPartService().addPartListener(executeAction);
		register(executeAction);
		
		stopAction = new RetargetAction("stop", "&Stop");
		stopAction.setToolTipText("Stop");
		stopAction.setImageDescriptor(ImageRegistry.STOP_ICON);
		window.getPartService().addPartListener(stopAction);
		register(stopAction);

		//Standard open perspectives
		queryPerspectiveAction = new SwitchPerspectiveAction("com.prisavik.sqledge.dataview.perspective");
		// This perspective switcher and the five after it are never passed to register, so
		// getAction and findAction cannot return them; the menu and toolbar use the fields
		// directly.
		queryPerspectiveAction.setText("Query Perspective");
		queryPerspectiveAction.setId("querypsp");
		queryPerspectiveAction.setImageDescriptor(ImageRegistry.QUERY_VIEW_ICON);
		queryPerspectiveAction.setToolTipText("Query Perspective");

		schemaPerspectiveAction = new SwitchPerspectiveAction("com.prisavik.sqledge.schemaview.perspective");
		schemaPerspectiveAction.setText("Schema Perspective");
		schemaPerspectiveAction.setId("schemapsp");
		schemaPerspectiveAction.setImageDescriptor(ImageRegistry.SCHEMA_VIEW_ICON);
		schemaPerspectiveAction.setToolTipText("Schema Perspective");

		// The two relationship perspectives are grouped in a submenu of the Window menu, but they
		// appear as separate buttons on the toolbar.
		tableViewAction = new SwitchPerspectiveAction("com.prisavik.sqledge.relationview.perspective");
		tableViewAction.setText("Table View");
		tableViewAction.setId("relationtbl");
		tableViewAction.setImageDescriptor(ImageRegistry.RELATION_VIEW_ICON);
		tableViewAction.setToolTipText("Relationship Table View");

		treeViewAction = new SwitchPerspectiveAction("com.prisavik.sqledge.relationtree.perspective");
		treeViewAction.setText("Tree View");
		treeViewAction.setId("relationtree");
		treeViewAction.setImageDescriptor(ImageRegistry.RELATION_TREE_ICON);
		treeViewAction.setToolTipText("Relationship Tree View");
		
		modelPerspectiveAction = new SwitchPerspectiveAction("com.prisavik.sqledge.modelview.perspective");
		modelPerspectiveAction.setText("Model Perspective");
		modelPerspectiveAction.setId("modelpsp");
		modelPerspectiveAction.setImageDescriptor(ImageRegistry.MODEL_VIEW_ICON);
		modelPerspectiveAction.setToolTipText("Model Perspective");
		
		planPerspectiveAction = new SwitchPerspectiveAction("com.prisavik.sqledge.planview.perspective");
		planPerspectiveAction.setText("Execution Plan Perspective");
		planPerspectiveAction.setId("planpsp");
		planPerspectiveAction.setImageDescriptor(ImageRegistry.PLAN_VIEW_ICON);
		planPerspectiveAction.setToolTipText("Execution Plan Perspective");
	
		// The Settings menu shows these four in creation order, with separators before the third
		// and fourth; the classes built here, not the field names, decide what each entry runs.
		preferencesAction = new OpenJdbcProviderAction(window);
		register(preferencesAction);

		optionsAction = new DatabaseConnectionInfoAction(window);
		register(optionsAction);

		propertiesAction = new DefineRelationAction(window);
		register(propertiesAction);

		erdSettingsAction = new ShowInfoAction(window);
		register(erdSettingsAction);

		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpContentsAction);

		helpSearchAction = ActionFactory.HELP_SEARCH.create(window);
		register(helpSearchAction);

		// SetupAction wraps the same ShowInfoAction and is only registered, so it can be found by
		// id but is placed in no menu or toolbar here.
		register(new SetupAction(erdSettingsAction));
		
		// The palette retarget action comes from ArrangeAllAction. Like the other retarget
		// actions, it needs the part listener to track the active part, and addPaletteActions
		// hands it to the toolbar contributor.
		paletteAction = ArrangeAllAction.createRetargetAction();
		window.getPartService().addPartListener(paletteAction);
		register(paletteAction);
	}

	/**
	 * Fill the menu bar with actions provided by the SQLEdge plug-in.
	 * @param menuBar
	 *            the menu bar
	 */
	public void fillMenuBar(IMenuManager menuBar) {
		//Create a file menu
		IMenuManager file = new MenuManager("FileHidden", "file");
		// An invisible menu keeps the standard file id, so contributions addressed to that id land
		// where the user never sees them; the visible File menu uses its own id.
		file.setVisible(false);
		menuBar.add(file);
		
		MenuManager fileMenu = new MenuManager("&File", "fileSqlEdge");
		menuBar.add(fileMenu);
		// The manager gets the visible File menu, not the hidden one.
		actionManager.setMenuManager(fileMenu);
		
		// Group markers render nothing; they are named insertion points that contributions and the
		// manager can target by id.
		fileMenu.add(new GroupMarker(PerspectiveActionManager.newFileActionId));
		
		//Add actions
		fileMenu.add(newWizardAction);
		fileMenu.add(newSqlFileAction);
		fileMenu.add(new GroupMarker("new.ext"));
		fileMenu.add(new Separator());
			
		fileMenu.add(new GroupMarker("fileStart"));
		fileMenu.add(openFileAction);
		fileMenu.add(new Separator());

		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(saveAllAction);
		fileMenu.add(revertAction);
		fileMenu.add(new Separator());
		
		fileMenu.add(printAction);
		fileMenu.add(new GroupMarker("print.ext"));
		fileMenu.add(new GroupMarker("additions"));
		fileMenu.add(new Separator());
		
		fileMenu.add(quitAction);
		fileMenu.add(new GroupMarker("fileEnd"));
		
		//Edit Menu
		MenuManager editMenu = new MenuManager("&Edit",
				"edit");

		menuBar.add(editMenu);
		editMenu.add(new GroupMarker("editStart"));
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new GroupMarker("undo.ext"));
		editMenu.add(new Separator());
		editMenu.add(cutAction);
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.add(new GroupMarker("cut.ext"));
		editMenu.add(new Separator());
		editMenu.add(deleteAction);
		editMenu.add(new Separator());
		editMenu.add(findReplaceAction);
		editMenu.add(findNextAction);
		editMenu.add(findPreviousAction);
		editMenu.add(findIncrementalAction);
		editMenu.add(findIncrementalReverseAction);
		editMenu.add(new Separator());
		editMenu.add(gotoLineAction);
		editMenu.add(new Separator());
		
		editMenu.add(new GroupMarker("add.ext"));
		
		editMenu.add(new GroupMarker("editEnd"));
		editMenu.add(new Separator("additions"));
		
		//Navigate menu
		IMenuManager navigate = new MenuManager("Navigate", "navigate");
		// Navigate exists only as a hidden menu with the standard id.
		navigate.setVisible(false);
		menuBar.add(navigate);
		
		//Run Menu
		MenuManager runMenu = new MenuManager("&Run",
				"run");
		
		menuBar.add(runMenu);
		runMenu.add(executeAction);
		runMenu.add(stopAction);
		
		// Menu-bar contributions addressed to additions land here, between Run and the window
		// menus.
		menuBar.add(new GroupMarker("additions"));
		
		//Window menu
		IMenuManager window = new MenuManager("WindowHidden", "window");
		
		// Window and help follow the same pattern as file: a hidden menu with the standard id,
		// followed by a visible menu with its own id.
		window.setVisible(false);
		menuBar.add(window);
		
		MenuManager windowMenu = new MenuManager("&Window",
				"windowSqlEdge");
		menuBar.add(windowMenu);

		//Perspective switching
		windowMenu.add(queryPerspectiveAction);
		windowMenu.add(schemaPerspectiveAction);
		
		//Relation View Menu
		MenuManager relationMenu = new MenuManager("Relationship Perspective", "relation");
		relationMenu.add(tableViewAction);
		relationMenu.add(treeViewAction);
		windowMenu.add(relationMenu);
		windowMenu.add(modelPerspectiveAction);
		windowMenu.add(planPerspectiveAction);
		
		//Settings menu
		MenuManager settingsMenu = new MenuManager("&Settings",
				"setting");
		menuBar.add(settingsMenu);
		
		settingsMenu.add(preferencesAction);
		settingsMenu.add(optionsAction);
		settingsMenu.add(new Separator());
		settingsMenu.add(propertiesAction);
		settingsMenu.add(new Separator());
		settingsMenu.add(erdSettingsAction);

		//Help menu
		IMenuManager helph = new MenuManager("HelpHidden", "help");
		helph.setVisible(false);
		menuBar.add(helph);
		
		MenuManager helpMenu = new MenuManager("&Help", "helpSqlEdge");
		menuBar.add(helpMenu);

		helpMenu.add(helpContentsAction);
		helpMenu.add(helpSearchAction);
		helpMenu.add(new Separator());
		helpMenu.add(aboutAction);
	}

	/**
	 * The GEF ids are those of the AlignmentRetargetAction and zoom actions registered in
	 * createAlignmentAndZoomActions. Each action is passed to the toolbar contributor before the
	 * manager is given the contributor.
	 */
	public void addPaletteActions() {
		//Get the perspective handler
		EditorToolBarContributor handler = EditorToolBarContributor.getInstance();
		handler.registerAction(paletteAction);
		handler.registerAction(getAction("org.eclipse.gef.align_left"));
		handler.registerAction(getAction("org.eclipse.gef.align_center"));
		handler.registerAction(getAction("org.eclipse.gef.align_right"));
		handler.registerAction(getAction("org.eclipse.gef.align_top"));
		handler.registerAction(getAction("org.eclipse.gef.align_middle"));
		handler.registerAction(getAction("org.eclipse.gef.align_bottom"));
		handler.registerAction(getAction("org.eclipse.gef.zoom_in"));
		handler.registerAction(getAction("org.eclipse.gef.zoom_out"));
		actionManager.setPerspectiveHandler(handler);
	}
	
	/**
	 * Fill the cool bar with the main toolbar actions.
	 * @param coolBar
	 *            the cool bar manager
	 */
	public void fillCoolBar(ICoolBarManager coolBar) {
		// All main buttons sit in one toolbar contributed under the id standard; the manager
		// receives both this toolbar and the cool bar.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		coolBar.add(new ToolBarContributionItem(toolbar, "standard"));
		actionManager.setToolBarManagers(toolbar, coolBar);

		// The markers reuse the ids of PerspectiveActionManager, so contributions aimed at those
		// ids are placed beside the new-file and open-file buttons.
		toolbar.add(new GroupMarker(PerspectiveActionManager.newFileActionId));
		toolbar.add(newWizardAction);
		toolbar.add(newSqlFileAction);
		toolbar.add(new Separator());

		toolbar.add(new GroupMarker(PerspectiveActionManager.sqlEdgeOpenFileId));
		toolbar.add(openFileAction);
		toolbar.add(saveAction);
		toolbar.add(printAction);
		toolbar.add(new Separator());

		toolbar.add(executeAction);
		toolbar.add(stopAction);	
		toolbar.add(new Separator());
		
		toolbar.add(queryPerspectiveAction);
		toolbar.add(schemaPerspectiveAction);
		toolbar.add(tableViewAction);
		toolbar.add(treeViewAction);
		toolbar.add(modelPerspectiveAction);
		toolbar.add(planPerspectiveAction);
		
		// Runs after the toolbar exists and after makeActions has registered the palette,
		// alignment and zoom actions; getAction returns null for any id that was never registered.
		addPaletteActions();
	}

	//Public access to the registered actions.
	public IAction findAction(String actionId) {
		// ActionBarAdvisor.getAction is protected, and this public wrapper exposes it; it finds
		// only actions passed to register.
		return super.getAction(actionId);
	}
	
}
