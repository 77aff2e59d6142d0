package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;

/**
 * Outline page showing either a thumbnail overview or a tree of the model.
 */
public class OverviewOutlinePage extends ContentOutlinePage implements
	IAdaptable {

	/**
	 * Creates the page.
	 * 
	 * @param diagramView the model view.
	 */
	public OverviewOutlinePage(ModelView diagramView) {
		// The tree viewer's control is created later, in createControl().
		super(new TreeViewer());

		this.modelView = diagramView;
	}

	/**
	 * Initializes the page.
	 * 
	 * @param pageSite the page site.
	 * @see org.eclipse.ui.part.IPage#init(IPageSite)
	 */
	public void init(IPageSite pageSite) {
		super.init(pageSite);
	}

	/** Sets up the viewer and the toolbar actions. */
	public void configure() {
		// This needs getSite(), so it can only run after init(). createControl() calls it.
		getViewer().setEditDomain(modelView.getEditDomain());
		getViewer().setEditPartFactory(new DiagramEditPartFactory());

		// Toolbar buttons to switch pages
		IToolBarManager toolbarManager =
			getSite().getActionBars().getToolBarManager();

		// showPage() uses both actions, so configure() must run before any showPage() call.
		overviewAction = new Action() {
			/**
			 * Shows the overview page.
			 * @see org.eclipse.jface.action.Action#run()
			 */
			public void run() {
				showPage(PAGE_OVERVIEW);
			}
		};

		overviewAction.setImageDescriptor(ImageRegistry.OUTLINE_TABLE_ICON);
		toolbarManager.add(overviewAction);

		diagramAction = new Action() {
			/**
			 * Shows the tree page.
			 * @see org.eclipse.jface.action.Action#run()
			 */
			public void run() {
				showPage(PAGE_DIAGRAM);
			}
		};

		diagramAction.setImageDescriptor(ImageRegistry.OUTLINE_TREE_ICON);
		toolbarManager.add(diagramAction);
	};

	/**
	 * Creates the page controls.
	 * 
	 * @param parent the parent composite.
	 * @see org.eclipse.ui.part.IPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Both pages are children of the page book, and it shows one at a time.
		pageBook = new PageBook(parent, SWT.NONE);

		// Tree viewer
		viewerControl = getViewer().createControl(pageBook);

		// Thumbnail canvas
		overviewCanvas = new Canvas(pageBook, SWT.NONE);

		// configure() runs before showPage() below, because showPage() uses the actions it
		// creates.
		configure();

		registerSelection();

		loadModel();

		// Showing the overview first builds the thumbnail on demand.
		showPage(PAGE_OVERVIEW);
	}

	/**
	 * Releases the thumbnail and detaches from the model view.
	 * @see org.eclipse.ui.part.IPage#dispose()
	 */
	public void dispose() {
		unregisterSelection();

		if (thumbnail != null) {

			// Deactivating detaches the thumbnail from its source figure before the page goes
			// away.
			thumbnail.deactivate();
			thumbnail = null;
		}

		super.dispose();

		// The model view is told only while it is still alive.
		if (modelView != null && !modelView.isModelViewDisposed()) {
			modelView.setOverviewOutlinePageNull();
		}
	}

	/**
	 * Returns the zoom manager of the graphical viewer.
	 * 
	 * @param type the requested type.
	 * @return the zoom manager, or null for any other type.
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class type) {
		// The zoom manager is stored under the class's toString() key, that is "class
		// org.eclipse.gef.editparts.ZoomManager".
		if (type == zoomManagerClass()) {
			DiagramViewer bv = modelView.getGraphicalViewer();

			return bv.getProperty(zoomManagerClass().toString());
		}

		return null;
	}

	/**
	 * Returns the page book.
	 * 
	 * @return the page book.
	 * @see org.eclipse.gef.ui.parts.ContentOutlinePage#getControl()
	 */
	public Control getControl() {
		return pageBook;
	}

	/** Adds the viewer to the selection synchronizer. */
	public void registerSelection() {
		modelView.getSelectionSynchronizer().addViewer(getViewer());
	}

	/** Loads the model into the viewer. */
	public void loadModel() {
		setViewerContents(modelView.getModel());
	}

	/** Creates the thumbnail of the diagram. */
	public void createThumbnail() {
		LightweightSystem lws = new LightweightSystem(overviewCanvas);
		RootEditPart rootEditPart =
			modelView.getGraphicalViewer().getRootEditPart();

		// Only a ScalableFreeformRootEditPart yields a thumbnail. Any other root leaves thumbnail
		// null.
		if (rootEditPart instanceof ScalableFreeformRootEditPart) {
			ScalableFreeformRootEditPart srep =
				(ScalableFreeformRootEditPart) rootEditPart;
			Viewport viewport = (Viewport) srep.getFigure();

			ScrollableThumbnail scrollableThumbnail = new ScrollableThumbnail(viewport);

			thumbnail = scrollableThumbnail;
			// The viewport gives the visible region, and the scalable layers give the drawn
			// content.
			thumbnail.setSource(srep.getLayer(LayerConstants.SCALABLE_LAYERS));
			lws.setContents(thumbnail);
		}
	}

	/**
	 * Sets the viewer contents.
	 * 
	 * @param contents the contents.
	 */
	public void setViewerContents(Object contents) {
		getViewer().setContents(contents);
	}

	/**
	 * Shows the given page.
	 * 
	 * @param pageIndex PAGE_OVERVIEW or PAGE_DIAGRAM.
	 */
	public void showPage(int pageIndex) {
		// Any index other than the two constants is ignored.
		if (pageIndex == PAGE_DIAGRAM) {
			diagramAction.setChecked(true);
			overviewAction.setChecked(false);
			pageBook.showPage(viewerControl);

			if (thumbnail != null) {
				thumbnail.setVisible(false);
			}
		}
		else if (pageIndex == PAGE_OVERVIEW) {
			if (thumbnail == null) {
				createThumbnail();
			}

			diagramAction.setChecked(false);
			overviewAction.setChecked(true);
			pageBook.showPage(overviewCanvas);

			// This relies on createThumbnail() having found a scalable root edit part.
			thumbnail.setVisible(true);
		}
	}

	/** Removes the viewer from the selection synchronizer. */
	public void unregisterSelection() {
		modelView.getSelectionSynchronizer().removeViewer(getViewer());
	}

	/** Cached ZoomManager class. */
	public static Class zoomManagerClass = null;

	/**
	 * Returns the ZoomManager class, loading it on first use.
	 * 
	 * @return ZoomManager class.
	 */
	private static Class zoomManagerClass() {
		// The class is loaded on first use and cached in a public static field. A missing class
		// surfaces as NoClassDefFoundError.
		if (zoomManagerClass == null) {
			try {
				zoomManagerClass =
					Class.forName("org.eclipse.gef.editparts.ZoomManager");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		return zoomManagerClass;
	}

	/** Model view. */
	private ModelView modelView;

	/** Page book holding both pages. */
	private PageBook pageBook;

	/** Tree viewer control. */
	private Control viewerControl;

	/** Thumbnail canvas. */
	private Canvas overviewCanvas;

	/** Page switching actions. */
	private IAction diagramAction, overviewAction;

	/** Thumbnail overview page. */
	public static final int PAGE_OVERVIEW = 0;

	/** Tree page. */
	public static final int PAGE_DIAGRAM = 1;

	/** Thumbnail. */
	private Thumbnail thumbnail;
}
