/*
 * Outline page that shows either a tree of the model view's diagram or a scrollable thumbnail of
 * its graphical viewer, switched inside a page book by two toolbar actions. createControl builds
 * both controls, sets up the viewer and toolbar, registers with the model view's selection
 * synchronizer, loads the model and opens the thumbnail page. The thumbnail is built lazily the
 * first time that page is shown. dispose reverses the registration, deactivates the thumbnail and
 * clears the model view's reference to this page.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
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

/** Outline. */
public class OverviewOutlinePage extends ContentOutlinePage implements IAdaptable {

	/** Model view. */
	private ModelView modelView;

	/** Book of pages. */
	private PageBook pageBook;

	/** Diagram control. */
	private Control diagramControl;

	/** Thumbnail canvas. */
	private Canvas thumbnailCanvas;

	/** Diagram action. */
	private IAction showDiagramAction;

	/** Thumbnail action. */
	private IAction showThumbnailAction;

	/** Thumbnail page identifier. */
	public static final int THUMBNAIL_PAGE = 0;

	/** Diagram page identifier. */
	public static final int DIAGRAM_PAGE = 1;

	/** Thumbnail. */
	private Thumbnail thumbnail;

	/** Constructor.
	 * 
	 * @param modelView model view */
	public OverviewOutlinePage(ModelView modelView) {
		// Nearly every later method dereferences modelView, so it must not be null.
		super(new TreeViewer());
		this.modelView = modelView;
	}

	/** {@inheritDoc} */
	@Override
	public void init(IPageSite pageSite) {

		super.init(pageSite);
	}

	/** Configures the viewer. */
	public void configureViewer() {

		// Sharing the model view's edit domain means the outline uses the same command stack as
		// the diagram.
		getViewer().setEditDomain(modelView.getEditDomain());
		getViewer().setEditPartFactory(new DiagramEditPartFactory());

		// getSite is only set after init, so this must run after the page is initialised.
		IToolBarManager tbm = getSite().getActionBars().getToolBarManager();

		showThumbnailAction = new Action() {
			public void run() {
				showPage(THUMBNAIL_PAGE);
			}
		};
		showThumbnailAction.setImageDescriptor(ImageRegistry.THUMBNAIL_DESCRIPTOR);
		tbm.add(showThumbnailAction);

		showDiagramAction = new Action() {
			public void run() {
				showPage(DIAGRAM_PAGE);
			}
		};
		showDiagramAction.setImageDescriptor(ImageRegistry.DIAGRAM_DESCRIPTOR);
		tbm.add(showDiagramAction);
	}

	/** {@inheritDoc} */
	public void createControl(Composite parent) {

		pageBook = new PageBook(parent, SWT.NONE);
		// Both controls are children of the page book, which shows one at a time.
		diagramControl = getViewer().createControl(pageBook);
		thumbnailCanvas = new Canvas(pageBook, SWT.NONE);

		// Must precede showPage, which dereferences the two action fields created here.
		configureViewer();
		registerSelectionSynchronizer();
		// Contents are set only after the edit part factory exists, so the tree's edit parts can
		// be built.
		loadModel();

		showPage(THUMBNAIL_PAGE);
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {

		// Deregistering before super.dispose keeps the synchronizer from holding a viewer that is
		// being torn down.
		unregisterSelectionSynchronizer();
		if (thumbnail != null) {
			thumbnail.deactivate();
			thumbnail = null;
		}

		super.dispose();

		// The back-reference is cleared only while the model view is still alive.
		if (modelView != null && !modelView.isModelViewDisposed()) {
			modelView.setOverviewOutlinePageNull();
		}
	}

	/** {@inheritDoc} */
	public Object getAdapter(Class type) {

		// The zoom manager is stored as a viewer property keyed by the class's toString; other
		// adapter types get null.
		if (type == ZoomManager.class)
			return modelView.getGraphicalViewer().getProperty(ZoomManager.class.toString());
		return null;
	}

	/** {@inheritDoc} */
	public Control getControl() {
		// Returning the page book lets the workbench host both pages.
		return pageBook;
	}

	/** Registers the outline viewer with the selection synchronizer of the model view. */
	public void registerSelectionSynchronizer() {

		modelView.getSelectionSynchronizer().addViewer(getViewer());
	}

	/** Load the Model into the ContentOutlinePage. */
	public void loadModel() {
		setContents2(modelView.getModel());
	}

	/** Create the thumbnail for this viewer. */
	public void createThumbnail() {

		LightweightSystem lws = new LightweightSystem(thumbnailCanvas);
		RootEditPart diagramViewer = modelView.getGraphicalViewer().getRootEditPart();
		// For any other root type thumbnail stays null, the canvas stays blank and each thumbnail
		// switch retries creation.
		if (diagramViewer instanceof ScalableFreeformRootEditPart) {
			ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)diagramViewer;
			thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
			// The viewport lets the thumbnail scroll the diagram, while the named layer is what it
			// paints.
			thumbnail.setSource(root.getLayer("Scalable Layers"));
			lws.setContents(thumbnail);
		}
	}

	/** Set the contents of the viewer.
	 * 
	 * @param contents the contents */
	public void setContents2(Object contents) {
		getViewer().setContents(contents);
	}

	/** Show a page.
	 * 
	 * @param id page id */
	public void showPage(int id) {

		// Ids other than the two constants leave the page unchanged.
		if (id == DIAGRAM_PAGE) {
			showDiagramAction.setChecked(true);
			showThumbnailAction.setChecked(false);
			pageBook.showPage(diagramControl);
			if (thumbnail != null) {
				// The thumbnail is hidden while the tree page is shown.
				thumbnail.setVisible(false);
			}
		} else if (id == THUMBNAIL_PAGE) {
			if (thumbnail == null) {
				createThumbnail();
			}
			showDiagramAction.setChecked(false);
			showThumbnailAction.setChecked(true);
			pageBook.showPage(thumbnailCanvas);
			if (thumbnail != null) {
				thumbnail.setVisible(true);
			}
		}
	}

	/** Unregisters the outline viewer from the selection synchronizer of the model view. */
	public void unregisterSelectionSynchronizer() {
		modelView.getSelectionSynchronizer().removeViewer(getViewer());
	}
}
