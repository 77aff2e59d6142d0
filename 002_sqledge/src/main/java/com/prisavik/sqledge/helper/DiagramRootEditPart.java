package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.ScalableFreeformLayeredPane;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomListener;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IDiagramPreferenceSupport;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.GridLayerEx;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ZoomableEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure;
import org.eclipse.gmf.runtime.diagram.ui.util.MeasurementUnitHelper;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeTypes;
import org.eclipse.gmf.runtime.gef.ui.internal.editparts.AnimatableZoomManager;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Root edit part of the diagram viewer. It manages the scaled layers, zooming,
 * the grid and the page breaks, and forwards preference change events to the
 * static dispatchPropertyChange() method.
 */
public class DiagramRootEditPart
		extends ScalableFreeformRootEditPart
		implements ZoomableEditPart, IDiagramPreferenceSupport {

	/** The mapping mode to use for this Diagram Editor */
	private WrapperMapMode mapMode;
	/** The zoom manager responsible for scaling the scaled, printable and root layer panes */
	private AnimatableZoomManager zoomManager;
	/** The zoom levels to use */
	private double[] zoomLevels = new double[] {
		0.05, 0.1, 0.25, 0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 4.0
	};
	/** The controller for the page break indicators.  */
	private PageBreaksEditPart pageBreakController;

	/** Listener on the workspace preferences to receive notifications of preference changes. */
	private PreferenceStoreListener preferenceListener = new PreferenceStoreListener();

	/** The layer on which both the printable and grid layers resides */
	private ScalableFreeformLayeredPane scaledLayers;

	/** The presentation hint object for this editing session */
	private PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;

	/** The index in the contiainer to place the position of the grid layer */
	private int gridLayerIndex;

	/** Reference to the grid layer */
	private GridLayer gridLayer;

	/** The id of the page breaks layer */
	public static final String PAGE_BREAKS_LAYER = "Page Breaks Layer"; //$NON-NLS-1$
	/** The id of the printable decoration layer */
	public static final String DECORATION_PRINTABLE_LAYER = "Decoration Printable Layer"; //$NON-NLS-1$
	/** The id of the non-printable decoration layer */
	public static final String DECORATION_UNPRINTABLE_LAYER = "Decoration Unprintable Layer"; //$NON-NLS-1$
	/** The inital grid line color, silver */
	private static final int DEFAULT_GRID_LINE_COLOR = 0xc0c0c0;

	/**
	 * Default Contstructor.
	 */
	public DiagramRootEditPart() {
	}

	/**
	 * Constructor.
	 *
	 * @param unit	   the measurement unit
	 */
	public DiagramRootEditPart(MeasurementUnit unit) {
		// getMapMode() creates the wrapper on first use and never returns null, so this always
		// holds. It makes mapMode exist before the identity delegate is replaced by the mapping
		// for the unit.
		if (getMapMode() != null)
			mapMode.setDelegate(MeasurementUnitHelper.getMapMode(unit));
	}
	
	/**
	 * Adds the listener on the workspace preferences.
	 */
	private void addPreferenceListener() {
		((IPreferenceStore) getPreferencesHint().getPreferenceStore()).addPropertyChangeListener(preferenceListener);
	}

	/**
	 * Stops listening to workspace preferences.
	 */
	private void removePreferenceListener() {
		((IPreferenceStore) getPreferencesHint().getPreferenceStore()).removePropertyChangeListener(preferenceListener);
		// Cleared only after removal from both stores. deactivate() removes it from the viewer
		// store first because that call still needs this reference.
		preferenceListener = null;
	}
	
	/**
	 * Creates the printable layers: the primary layer, the connection layer and
	 * the printable decoration layer.
	 *
	 * @return  the printable layers
	 */
	public LayeredPane createPrintableLayers() {
		// Layers added later paint above earlier ones: shapes at the bottom, connections over
		// them, printable decorations on top.
		FreeformLayeredPane layer = new FreeformLayeredPane();
		layer.add(new FreeformLayer(), PRIMARY_LAYER);
		layer.add(new ConnectionLayer(), CONNECTION_LAYER);
		layer.add(new FreeformLayer(), DECORATION_PRINTABLE_LAYER);
		return layer;
	}

	/**
	 * Brings the grid layer to the top (come in front of the diagram's content) 
	 * @param bToTop true if the layer is to be brought to top, false otherwise
	 */
	public void setGridLayerOnTop(boolean bToTop) {
		// gridLayerIndex is the slot of the printable layers. With [page breaks, printable, grid,
		// unprintable] and index 1, grid at 2 means on top. Removing it and inserting at 1 gives
		// [page breaks, grid, printable, unprintable].
		if (scaledLayers.getChildren().indexOf(gridLayer) > gridLayerIndex && !bToTop) {
			// grid layer is on top => remove it and place it below the printable layer
			scaledLayers.remove(gridLayer);
			scaledLayers.add(gridLayer, GRID_LAYER, gridLayerIndex);
		} else if (scaledLayers.getChildren().indexOf(gridLayer) <= gridLayerIndex && bToTop) {
			// The grid sits at gridLayerIndex here. After removal the printable layers shift down
			// into that slot, so inserting at gridLayerIndex + 1 puts the grid just above them.
			scaledLayers.remove(gridLayer);
			scaledLayers.add(gridLayer, GRID_LAYER, gridLayerIndex + 1);			
		}
	}

	/**
	 * Returns a top-level layer in the hierarchy that can be scaled.
	 *
	 * @return  a top level layer
	 */
	public ScalableFreeformLayeredPane createScaledLayers() {
		scaledLayers = createScaledLayeredPane();
		scaledLayers.add(new FreeformLayer(), PAGE_BREAKS_LAYER);
		// Taken before the printable layers are added, so it is the index they land on (1).
		// setGridLayerOnTop() depends on this.
		gridLayerIndex = scaledLayers.getChildren().size(); 

		scaledLayers.add(getPrintableLayers(), PRINTABLE_LAYERS);

		gridLayer = createGridLayer();
		// The grid starts above the printable layers, which matches the "rulergrid.gridlevel"
		// default of true set in initGridPreferences().
		scaledLayers.add(gridLayer, GRID_LAYER);

		// unprintable decorations can be added here
		scaledLayers.add(new FreeformLayer(), DECORATION_UNPRINTABLE_LAYER);
		return scaledLayers;
	}

	/**
	 * Called by #createScaledLayers(), returns a scalable freeform layed pane supporting this
	 * root editpart.
	 *
	 * @return  a scalable freeform layered pane supporting this root editpart
	 */
	public ScalableFreeformLayeredPane createScaledLayeredPane() {
		// The pane gets the wrapper, so a later setDelegate() also changes its scaling.
		return new DiagramScalableFreeformLayeredPane(getMapMode());
	}

	/**
	 * Returns a singleton ZoomManager for this viewer.
	 *
	 * @return  a singleton {@link ZoomManager}
	 */
	public ZoomManager getZoomManager() {
		// Created once. The zoom methods below use the field directly, so this must have been
		// called before any of them.
		if (zoomManager == null) {
			zoomManager = new AnimatableZoomManager((ScalableFigure) getScaledLayers(), (Viewport) getFigure());
			zoomManager.setZoomLevels(zoomLevels);
			configureZoomAnimation(zoomManager);
		}
		return zoomManager;
	}

	/** @see ZoomableEditPart#zoomTo(double, org.eclipse.draw2d.geometry.Point) */
	public void zoomTo(double zoomLevel, Point focal) {
		zoomManager.zoomTo(zoomLevel, focal);
	}

	/** @see ZoomableEditPart#zoomTo(org.eclipse.draw2d.geometry.Rectangle) */
	public void zoomTo(Rectangle rect) {
		zoomManager.zoomTo(rect);
	}

	/** @see ZoomableEditPart#zoomIn() */
	public void zoomIn() {
		zoomManager.zoomIn();
	}

	/** @see ZoomableEditPart#zoomIn(org.eclipse.draw2d.geometry.Point) */
	public void zoomIn(Point focal) {
		zoomManager.zoomTo(zoomManager.getNextZoomLevel(), focal);
	}

	/** @see ZoomableEditPart#zoomOut() */
	public void zoomOut() {
		zoomManager.zoomOut();
	}

	/** @see ZoomableEditPart#zoomOut(org.eclipse.draw2d.geometry.Point) */
	public void zoomOut(Point focal) {
		zoomManager.zoomTo(zoomManager.getPreviousZoomLevel(), focal);
	}

	// convenenient delegate methods

	/*
	 * Returns the preference store of the viewer, or null if there is no viewer.
	 */
	public IPreferenceStore getViewerPreferenceStore() {

		// The viewer must be a DiagramViewer, otherwise the cast fails.
		if (getViewer() == null)
			return null;

		return ((DiagramViewer) getViewer()).getWorkspaceViewerPreferenceStore();		
	}

	/**
	 * Returns the grid spacing set for this diagram, or the global default
	 * if none is set.
	 *
	 * @return  the current grid spacing
	 */
	public double getGridSpacing() {
		// check if there are custom preferences set for this diagram first
		double spacing = 0.0d;

		if (getViewerPreferenceStore() != null) {
			// A missing key reads as 0.0 from a JFace store, so "unset" and a stored 0 both fall
			// back to the global value.
			spacing = getViewerPreferenceStore().getDouble("rulergrid.gridspacing");
		}

		// if custom preferences have not yet been set for this diagram, use the global defaults 
		if (spacing == 0.0d) {
			spacing = ((IPreferenceStore) getPreferencesHint().getPreferenceStore()).getDouble("GridRuler.gridSpacing");
		}
		return spacing;
	}

	// convenience methods for manipulating the grid layer

	/**
	 * Sets the grid line style, see GridLayerEx.setLineStyle()
	 * @param nStyle
	 */
	public void setGridLineStyle(int nStyle) {
			// Only GridLayerEx has a line style. Other grid layers are just repainted.
			if (gridLayer instanceof GridLayerEx) {
				((GridLayerEx) gridLayer).setLineStyle(nStyle);
			}
			gridLayer.repaint();
	}
	
	/**
	 * Sets the color of the grid lines.
	 *
	 * @param colorValue  the color as an integer value
	 */
	public void setGridLineColor(Integer colorValue) {
		Color color = FigureUtilities.integerToColor(colorValue);
		gridLayer.setForegroundColor(color);
	}

	/**
	 * Sets the spacing for the grid and makes the viewer update its guides
	 * accordingly.
	 * @param spacing  grid spacing in the ruler unit
	 */
	public void setGridSpacing(double spacing) {
		// Without a viewer store the unit stays 0, so spacing is read as inches.
		int rulerUnitCode = 0;

		if (getViewerPreferenceStore() != null) {
			rulerUnitCode = getViewerPreferenceStore().getInt("rulergrid.rulerunit");
		}

		int pixelVal = 0;

		// The horizontal DPI is used for both axes, so grid cells are square.
		double dpi = Display.getDefault().getDPI().x;

		switch (rulerUnitCode) {
		case 0:
			// inches
			pixelVal = (int)Math.round(dpi * spacing);
			break;
		case 1:
			// centimeters
			pixelVal = (int) Math.round(dpi * spacing / 2.54);
			break;
		default:
			// Any other unit code takes spacing as pixels, truncated: 10.7 gives 10.
			pixelVal = (int) spacing;
				break;
		}

		// convert to logical points
		pixelVal = getMapMode().DPtoLP(pixelVal);
		getViewer().setProperty(SnapToGrid.PROPERTY_GRID_SPACING, new Dimension(pixelVal, pixelVal));
	}

	/*
	 * Returns the page break controller, creating it with this editpart as the
	 * parent if needed.
	 *
	 * @return the page break editpart controller.
	 */
	public PageBreaksEditPart getPageBreakController() {
		// Created on first use with this edit part as parent, so all callers share one controller.
		if (pageBreakController == null) {
			pageBreakController = new PageBreaksEditPart();
			pageBreakController.setParent(this);
		}
		return pageBreakController;
	}

	/** Notifies the page breaks editpart controller of a visibility change */
	public void updatePageBreaksVisibility() {
		// Needs a viewer preference store; there is no null check here.
		if (getViewerPreferenceStore().getBoolean("viewpagebreaks")) {
			showPageBreaks();
		} else {
			hidePageBreaks();
		}
	}

	/** Adds the page breaks indicators to the PageBreaksLayer */
	private void showPageBreaks() {
		// Adds the figure on every call. Missing "pagebreak.x"/"pagebreak.y" keys read as 0.
		getLayer(PAGE_BREAKS_LAYER).add(getPageBreakController().getFigure());

		// get the stored pagebreak position
		org.eclipse.draw2d.geometry.Point pagebreakPos = new org.eclipse.draw2d.geometry.Point(getViewerPreferenceStore().getInt("pagebreak.x"), getViewerPreferenceStore().getInt("pagebreak.y"));
		getPageBreakController().placeBreaks(pagebreakPos, DiagramLogger.findFigure((DiagramEditPart) getContents(), PageBreaksFigure.class));
	}

	/** Removes the page break indicators from the PageBreaksLayer */
	private void hidePageBreaks() {
		// Removes and saves only when the figure is shown, so hiding twice saves the position
		// once.
		if (getLayer(PAGE_BREAKS_LAYER).getChildren().contains(getPageBreakController().getFigure())) {
			getLayer(PAGE_BREAKS_LAYER).remove(getPageBreakController().getFigure());
			getPageBreakController().savePosition();
		}
	}

	/*
	 * Handles the notification of preference change from the editor's PreferenceStore
	 */
	private void handlePropertyChange(PropertyChangeEvent event) {

		if ("viewpagebreaks".equals(event.getProperty())) {

			// the user pref has changed
			updatePageBreaksVisibility();

		} else if(isPrintPreference(event.getProperty())) {

			// Pages are rebuilt for the new print settings before the breaks are shown or hidden
			// again.
			getPageBreakController().refreshPages(false);
			updatePageBreaksVisibility();

		} else if ("rulergrid.viewgrid".equals(event.getProperty())) {
			getViewer().setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, event.getNewValue());
			getViewer().setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, event.getNewValue());
		} else if ("rulergrid.snaptogrid".equals(event.getProperty())) {
			getViewer().setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, event.getNewValue());
		} else if ("rulergrid.gridlevel".equals(event.getProperty())) {
			// The new value must be a Boolean here and a Double for grid spacing, or the cast
			// fails.
			setGridLayerOnTop(((Boolean) event.getNewValue()).booleanValue());
		} else if ("rulergrid.gridspacing".equals(event.getProperty())) {
			setGridSpacing(((Double) event.getNewValue()).doubleValue());
		} else if ("rulergrid.viewrulers".equals(event.getProperty())) {
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, event.getNewValue());
		} else if ("rulergrid.rulerunit".equals(event.getProperty())) {

			Object newUnit = event.getNewValue();

			// Accepts an Integer or a numeric String. Anything else is logged, the unit is left as
			// is, and the rulers are still refreshed.
			if (newUnit.getClass() == Integer.class) {
				setRulerUnit(((Integer) newUnit).intValue());
			} else if (newUnit.getClass() == String.class) {
				try {
					int newUnitInt = Integer.parseInt((String) newUnit);
					setRulerUnit(newUnitInt);						
				} catch (NumberFormatException exNFE) {
					// error loading
					Log.error(DiagramUIPlugin.getInstance(), 5, exNFE.toString());
				}
			} else {
				Log.error(DiagramUIPlugin.getInstance(), 5, newUnit.getClass().getName());
			}

			// toggle the ruler visibility so that the rulers are refreshed
			Boolean rulerBool = (Boolean) getViewer().getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY);
			// Switching to FALSE first makes the second call a real change even when the value is
			// the same. The previous visibility is restored.
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, Boolean.FALSE);
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, rulerBool);
			
			// update the scaled grid
			setGridSpacing(getGridSpacing());

		} else if ("rulergrid.gridlinecolor".equals(event.getProperty())) {
			setGridLineColor((Integer) event.getNewValue());
		} else if ("rulergrid.gridlinestyle".equals(event.getProperty())) {
			setGridLineStyle(((Integer) event.getNewValue()).intValue());
		} else if (event.getProperty().equals("Global.enableAnimatedZoom")) {
			configureZoomAnimation(getZoomManager());
		} else if (event.getProperty().equals("Global.enableAntiAlias")) {	
			updateAntiAlias();
		}
	}
	
	/**
	 * Sets the main unit for the ruler contained in the resource of this
	 * editpart.
	 * 
	 * @param rulerUnit
	 */
	private void setRulerUnit(int rulerUnit) {
		
		EditPart editGraphical = getContents();
		// Before contents are set there is no model, and the unit is not stored. The model must be
		// a DiagramModel.
		if (editGraphical == null) return;

		DiagramModel model = (DiagramModel) editGraphical.getModel();
		model.getHorizontalRuler().setUnit(rulerUnit);
		model.getVerticalRuler().setUnit(rulerUnit);
	}	

	/**
	 * Sets the zoom animation style according to the preferences.
	 * @param zoomManager the zoom manager to configure
	 */
	private void configureZoomAnimation(ZoomManager zoomManager) {
		// Read from the global store, not the viewer store.
		zoomManager.setZoomAnimationStyle(((IPreferenceStore) getPreferencesHint().getPreferenceStore()).getBoolean("Global.enableAnimatedZoom")
			? ZoomManager.ANIMATE_ZOOM_IN_OUT
			: ZoomManager.ANIMATE_NEVER);
	}

	/** Delegate. @see org.eclipse.gef.EditPart#refresh() */
	public void refreshVisuals() {
		updateAntiAlias();
	}
	
	public void updateAntiAlias() {
		boolean antiAlias = ((IPreferenceStore) getPreferencesHint().getPreferenceStore()).getBoolean("Global.enableAntiAlias");
		// The pane from createScaledLayeredPane() passes this test. A pane of another type given
		// to setScaledLayers() keeps its setting, and null fails the test.
		if (scaledLayers instanceof org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane)
			((org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane) scaledLayers).setAntiAlias(antiAlias);
	}
	
	/**
	 * Obtains the ruler unit from the preferences and sets it on the model. 
	 */
	public void refreshRulerUnit() {		
		if (getViewerPreferenceStore() != null) {
			int rulerUnit = getViewerPreferenceStore().getInt("rulergrid.rulerunit");
			setRulerUnit(rulerUnit);
		}		
	}
	
	public void refreshPageBreakFigure() {
		getPageBreakController().refreshAllPages();
	}

	/**
	 * Attaches listeners, this is necessary since we may have to update page layout settings
	 */
	@Override
	public void activate() {
		super.activate();

		if (getViewerPreferenceStore() != null) {
			// The same listener is registered on the viewer store and on the global store, so
			// changes from either reach handlePropertyChange().
			getViewerPreferenceStore().addPropertyChangeListener(preferenceListener);
		}
		// Listeners are attached before initGridPreferences(), so the values it writes fire change
		// events and are applied at once.
		addPreferenceListener();
		// Null if createScaledLayers() has not run, in which case no zoom listener is added.
		ScalableFreeformLayeredPane pane = getScaledLayers2();

		updateAntiAlias();

	    // update the model-specific preference settings
		initGridPreferences();
	    refreshRulerUnit();

		if (pane instanceof ZoomListener) {
			// Lets the pane reset the font cache whenever the zoom changes.
			getZoomManager().addZoomListener((ZoomListener) pane);
		}
	}

	/**
	 * Initializes the grid preferences for this resource.
	 */
	private void initGridPreferences() {
		IPreferenceStore store = getViewerPreferenceStore();
		if (store != null) {
	    	// load the grid preferences
	    	if (!store.contains("rulergrid.gridlevel")) {
	    		store.setValue("rulergrid.gridlevel", true);
	    	} else {
	    		this.setGridLayerOnTop(store.getBoolean("rulergrid.gridlevel"));
	    	}
	    	
	    	if (!store.contains("rulergrid.gridlinecolor")) {
	    		store.setValue("rulergrid.gridlinecolor", DEFAULT_GRID_LINE_COLOR);
	    	} else {
	    		// An existing color is applied directly; a newly written default reaches the grid
	    		// through the change event.
	    		this.setGridLineColor(new Integer(store.getInt("rulergrid.gridlinecolor")));
	    	}

	    	if (!store.contains("rulergrid.gridlinestyle")) {
	    		store.setValue("rulergrid.gridlinestyle", SWT.LINE_CUSTOM | SWT.LINE_DASH);
	    	} else {
	    		this.setGridLineStyle(store.getInt("rulergrid.gridlinestyle"));
	    	}

	    	if (!store.contains("rulergrid.rulerunit") || !store.contains("rulergrid.gridspacing")) {
		    	IPreferenceStore prefs = (IPreferenceStore) getPreferencesHint().getPreferenceStore();
		    	// Writing 999 first ensures the next write differs from the stored value. A JFace
		    	// store reports only real changes, so the unit handler always runs.
		    	store.setValue("rulergrid.rulerunit", 999);
		    	store.setValue("rulergrid.rulerunit", prefs.getInt("GridRuler.rulerUnits"));
		    	store.setValue("rulergrid.gridspacing", prefs.getDouble("GridRuler.gridSpacing"));
	    	}
	    }
	}
	
	/**
	 * Removes listeners and calls super.
	 */
	@Override
	public void deactivate() {
		if (pageBreakController != null) {
			// Saved before the listeners are removed.
			pageBreakController.savePosition();
		}
		if (getViewerPreferenceStore() != null) {
			getViewerPreferenceStore().removePropertyChangeListener(preferenceListener);
		}
		
		removePreferenceListener();
		ScalableFreeformLayeredPane pane = getScaledLayers2();
		if (pane instanceof ZoomListener) {
			getZoomManager().removeZoomListener((ZoomListener) pane);
		}
		super.deactivate();
	}

	/**
	 *  Returns true if the property is a properties page print margin property
	 * @param key - the event key to check
	 */
	private boolean isPrintPreference(String key) {
		// Any other "print." key does not rebuild the pages.
		if ("print.margin.top".equals(key)) {
			return true;
		} else if ("print.margin.left".equals(key)) { 
			return true;
		} else if ("print.margin.right".equals(key)) {
			return true;
		} else if ("print.margin.bottom".equals(key)) {
			return true;
		} else if ("print.page.size".equals(key)) {
			return true;
		} else if ("print.useLandscape".equals(key)) {
			return true;
		} else if ("print.usePortrait".equals(key)) {
			return true;
		} else if ("print.page.height".equals(key)) {
			return true;
		} else if ("print.page.width".equals(key)) {
			return true;
		} else if ("print.useDiagramSettings".equals(key)) {
			return true;
		}

		return false;
	}

	/**
	 * @return Returns the scaledLayers.
	 */
	public ScalableFreeformLayeredPane getScaledLayers2() {
		// Null until createScaledLayers() has run.
		return scaledLayers;
	}

	/**
	 * @param scaledLayers The scaledLayers to set.
	 */
	public void setScaledLayers(ScalableFreeformLayeredPane scaledLayers) {
		this.scaledLayers = scaledLayers;
	}

	/**
	 * Sets the preferences hint to the given PreferencesHint.
	 *
	 * @param ph the new PreferencesHint
	 */
	public void setPreferencesHint(PreferencesHint ph) {
		preferencesHint = ph;
	}

	/*
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.IDiagramPreferenceSupport#getPreferencesHint()
	 */
	public PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	/*
	 * Returns the map mode of this root editpart, creating it if needed.
	 */
	public final IMapMode getMapMode() {
		// Created once, so the pane and all conversions share one wrapper, and setDelegate()
		// affects both.
		if (mapMode == null) {
			mapMode = new WrapperMapMode();
		}
		return mapMode;
	}

	/*
	 *  Generates the grid layer.
	 */
	public GridLayer createGridLayer() {
		return new GridLayerEx();
	}

	/*
	 *  Generates the grid layer, with a given color.
	 */
	public GridLayer createColoredGridLayer(int red, int green, int blue) {
		return new GridLayerEx(new Color(null, red, green, blue));
	}

	/**
	 * Class representing the scalable layers of a diagram resource.
	 */
	protected static class DiagramScalableFreeformLayeredPane
			extends org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane
			implements ZoomListener {

		/*
		 * Creates a new {@link DiagramScalableFreeformLayeredPane}.
		 *
		 * @param mapMode
		 *            the map mode
		 */
		public DiagramScalableFreeformLayeredPane(IMapMode mapMode) {
			super(mapMode);
		}

		/*
		 *  Called when the zoom level changes, refreshes the font cache.
		 */
		public void zoomChanged(double zoom) {
			// Fonts cached at the previous zoom are dropped, so text is rendered for the new
			// scale.
			ScaledGraphics.resetFontCache();
		}

	}

	/*
	 * A freeform layer that is disabled.
	 */
	class FeedbackLayer extends FreeformLayer {
		/**
		 * Default Constructor.
		 */
		public FeedbackLayer() {
			setEnabled(false);
		}
	}

	/**
	 * Listener on the preference stores that forwards changes to dispatchPropertyChange().
	 */
	private class PreferenceStoreListener
			implements IPropertyChangeListener {

		private PreferenceStoreListener() {
		}

		/** Notifies of a change in a preference. */
		public void propertyChange(PropertyChangeEvent event) {
			dispatchPropertyChange(DiagramRootEditPart.this, event);
		}
	}

	/**
	 * A wrapper map mode which can have a delegate.
	 */
	private class WrapperMapMode implements IMapMode {
		
		/** The mapmode which is used for transformations. */
		public IMapMode delegate = MapModeTypes.IDENTITY_MM;

		/*
		 *  Default constructor.
		 */
		public WrapperMapMode() {
		}

		/**
		 * Sets the delegate.
		 * 
		 * @param delegate
		 *            the new delegate
		 */
		public void setDelegate(IMapMode delegate) {
			this.delegate = delegate;
		}

		/*
		 * @see org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode#DPtoLP(int)
		 */
		public int DPtoLP(int n) {
			return delegate.DPtoLP(n);
		}

		/*
		 * @see org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode#DPtoLP(Translatable)
		 */
		public org.eclipse.draw2d.geometry.Translatable DPtoLP(Translatable t) {
			return delegate.DPtoLP(t);
		}

		/*
		 * @see org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode#LPtoDP(int)
		 */
		public int LPtoDP(int n) {
			return delegate.LPtoDP(n);
		}

		/*
		 * @see org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode#LPtoDP(Translatable)
		 */
		public org.eclipse.draw2d.geometry.Translatable LPtoDP(Translatable t) {
			return delegate.LPtoDP(t);
		}

	}

	/**
	 * An auxiliary method for dispatching a PropertyChange notification.
	 * @param root - the DiagramRootEditPart to receive the notification
	 * @param event - a PropertyChangeEvent
	 */
	public static void dispatchPropertyChange(DiagramRootEditPart root, PropertyChangeEvent event) {
		root.handlePropertyChange(event);
	}	
}
