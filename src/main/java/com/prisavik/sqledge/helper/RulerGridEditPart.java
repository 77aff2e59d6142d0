/*
 * Root edit part for a zoomable diagram viewer. It builds the layer stack (page breaks, printable
 * content, grid, unprintable decorations), owns the zoom manager, and keeps grid, ruler, snapping,
 * page-break and anti-alias settings in step with preferences. activate registers one listener on
 * the viewer's store and on the preferences-hint store, and each change goes through
 * forwardPropertyChange to handlePropertyChange, which dispatches by key. createScaledLayers sets
 * the layer fields and gridLayerIndex, and the grid methods read them afterwards.
 */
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
import org.eclipse.gef.LayerConstants;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class RulerGridEditPart extends ScalableFreeformRootEditPart
		implements ZoomableEditPart, IDiagramPreferenceSupport {

	
	/**
	 * Class objects resolved by name on first use and cached for all instances; showPageBreaks
	 * fills the first, and the ruler-unit branch of handlePropertyChange fills the other two.
	 */
	public static Class pageBreaksFigureClass;
	public static Class integerClass;
	public static Class stringClass;

	
	/**
	 * Created on the first getMapMode call. It delegates to the identity map mode until the
	 * measurement-unit constructor installs the unit's map mode.
	 */
	private WrapperMapMode mapMode;
	private AnimatableZoomManager zoomManager;
	/**
	 * Zoom factors given to the zoom manager, with 1.0 meaning unscaled; zoomIn and zoomOut step
	 * through this list in order.
	 */
	private double zoomLevels[] = { 0.05, 0.1, 0.25, 0.5, 0.75, 1.0, 1.25,
			1.5, 1.75, 2, 4 };
	private PageBreaksEditPart pageBreakHelper;
	private PreferenceStoreListener preferenceListener = new PreferenceStoreListener();
	private ScalableFreeformLayeredPane scaledLayers;

	private PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;

	/**
	 * Index in scaledLayers where the printable layers were inserted. The grid sits just after
	 * this index when it is on top, and at this index when it is moved below.
	 */
	private int gridLayerIndex;
	private GridLayer gridLayer;
	
	
	public static final String PAGE_BREAKS_LAYER = "Page Breaks Layer"; //$NON-NLS-1$
	public static final String DECORATION_PRINTABLE_LAYER = "Decoration Printable Layer"; //$NON-NLS-1$
	public static final String DECORATION_UNPRINTABLE_LAYER = "Decoration Unprintable Layer"; //$NON-NLS-1$

	/**
	 * Forwards every conversion to the current delegate, so the pane built with this wrapper sees
	 * a later setMapMode without being rebuilt.
	 */
	private class WrapperMapMode implements IMapMode {
		public IMapMode mapMode = MapModeTypes.IDENTITY_MM;

		public void setMapMode(IMapMode mapMode) {
			this.mapMode = mapMode;
		}

		public int DPtoLP(int i) {
			return mapMode.DPtoLP(i);
		}

		public Translatable DPtoLP(Translatable translatable) {
			return mapMode.DPtoLP(translatable);
		}

		public int LPtoDP(int i) {
			return mapMode.LPtoDP(i);
		}

		public Translatable LPtoDP(Translatable translatable) {
			return mapMode.LPtoDP(translatable);
		}
	}

	/**
	 * Forwards preference changes to this EditPart.
	 */
	private class PreferenceStoreListener implements IPropertyChangeListener {
		/* (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse
		 * .jface.util.PropertyChangeEvent) 
		 */
		public void propertyChange(PropertyChangeEvent event) {
			forwardPropertyChange(RulerGridEditPart.this, event);
		}
	};

	class FeedbackLayer extends FreeformLayer {
		public FeedbackLayer() {
			setEnabled(false);
		}

	}

	public RulerGridEditPart() {

	}

	/**
	 * getMapMode creates the wrapper on demand, so the unit's map mode always replaces the
	 * identity delegate here.
	 */
	public RulerGridEditPart(MeasurementUnit measurementUnit) {
		super();
		if (getMapMode() != null) {
			mapMode.setMapMode((MeasurementUnitHelper
					.getMapMode(measurementUnit)));
		}
	}

	private void addPreferenceListener() {
		getPreferencesHint().getPreferenceStore().addPropertyChangeListener(
				preferenceListener);
	}

	/**
	 * Removes the same listener object that activate added to the hint store.
	 */
	private void removePreferenceListener() {
		getPreferencesHint().getPreferenceStore().removePropertyChangeListener(
				preferenceListener);
		preferenceListener = null;
	}

	/**
	 * @see org.eclipse.gef.editparts.ScalableFreeformRootEditPart#createPrintableLayers()
	 */
	public LayeredPane createPrintableLayers() {

		// Printable content is stacked bottom to top as primary shapes, connections, then
		// printable decorations, so connections paint over shapes.
		FreeformLayeredPane layeredPane = new FreeformLayeredPane();

		layeredPane.add(new FreeformLayer(), LayerConstants.PRIMARY_LAYER);

		layeredPane.add(new ConnectionLayer(), LayerConstants.CONNECTION_LAYER);

		layeredPane.add(new FreeformLayer(), DECORATION_PRINTABLE_LAYER);

		return layeredPane;

	}

	public void setGridLayerOnTop(boolean gridOnTop) {
		// The grid counts as on top when its index is above gridLayerIndex. Example: with page
		// breaks at 0 and printable layers at 1, gridLayerIndex is 1. A grid at 2 is on top, and
		// moving it below reinserts it at 1, pushing the printable layers to 2. Moving it back
		// takes it out (printable returns to 1) and reinserts it at 2.
		if (scaledLayers.getChildren().indexOf(gridLayer) > gridLayerIndex
				&& !gridOnTop) {
			/* On top and need to be on the bottom */
			scaledLayers.remove(gridLayer);
			scaledLayers.add(gridLayer, LayerConstants.GRID_LAYER, gridLayerIndex);
		} else if (scaledLayers.getChildren().indexOf(gridLayer) <= gridLayerIndex
				&& gridOnTop) {
			/* On the bottom and need to be on the top */
			scaledLayers.remove(gridLayer);
			scaledLayers.add(gridLayer, LayerConstants.GRID_LAYER,
					gridLayerIndex + 1);

		}
	}

	/**
	 * @see org.eclipse.gef.editparts.ScalableFreeformRootEditPart#createScaledLayers()
	 */
	public ScalableFreeformLayeredPane createScaledLayers() {
		// Keeps the pane in scaledLayers and the grid in gridLayer; the grid, zoom and anti-alias
		// methods read these fields later.
		scaledLayers = createScaledLayeredPane();
		scaledLayers.add(new FreeformLayer(), PAGE_BREAKS_LAYER);
		/* Index at which the printable layers are placed */
		gridLayerIndex = scaledLayers.getChildren().size();
		scaledLayers.add(getPrintableLayers(), LayerConstants.PRINTABLE_LAYERS);
		gridLayer = createGridLayer();
		scaledLayers.add(gridLayer, LayerConstants.GRID_LAYER);
		
		// Added last, so unprintable decorations stay above the grid in either grid position.
		scaledLayers.add(new FreeformLayer(), DECORATION_UNPRINTABLE_LAYER);
		return scaledLayers;
	}

	public ScalableFreeformLayeredPane createScaledLayeredPane() {
		// Passes the wrapper map mode, so later delegate changes reach this pane.
		return new DiagramScalableFreeformLayeredPane(getMapMode());
	}

	static protected class DiagramScalableFreeformLayeredPane extends
			org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane
			implements ZoomListener {

		public DiagramScalableFreeformLayeredPane(IMapMode mapMode) {
			super(mapMode);
		}

		/**
		 * Registered with the zoom manager in activate; each zoom change clears the
		 * scaled-graphics font cache, dropping fonts cached at the previous scale.
		 */
		public void zoomChanged(double zoom) {
			ScaledGraphics.resetFontCache();
		}
	}

	/**
	 * Created lazily over the scaled layers and this part's viewport figure, using the zoom levels
	 * above and the animation style from preferences. The zoomTo, zoomIn and zoomOut methods read
	 * the field directly, so this method must run first, as activate does when the pane is a zoom
	 * listener.
	 */
	public ZoomManager getZoomManager() {
		if (zoomManager == null) {
			zoomManager = new AnimatableZoomManager((ScalableFigure) getScaledLayers(),
					(Viewport) getFigure());
			zoomManager.setZoomLevels(zoomLevels);
			setAnimatedZoom(zoomManager);
		}
		return zoomManager;
	}

	public void zoomTo(double zoom, Point focus) {
		zoomManager.zoomTo(zoom, focus);
	}

	public void zoomTo(Rectangle zoomRegion) {
		zoomManager.zoomTo(zoomRegion);
	}

	public void zoomIn() {
		zoomManager.zoomIn();
	}

	public void zoomIn(Point focus) {
		// Moves to the next zoom level while keeping the given point fixed, unlike zoomIn().
		zoomManager.zoomTo(zoomManager.getNextZoomLevel(), focus);
	}

	public void zoomOut() {
		zoomManager.zoomOut();
	}

	public void zoomOut(Point focus) {
		zoomManager.zoomTo(zoomManager.getPreviousZoomLevel(), focus);
	}

	/**
	 * 
	 * @return the preference store associated with this RootEditPart's viewer
	 */
	public IPreferenceStore getPreferenceStore2() {
		// Returns null before the part has a viewer; otherwise the viewer must be a DiagramViewer,
		// or the cast fails.
		if (getViewer() == null) {
			return null;
		}
		return ((DiagramViewer) getViewer()).getPreferenceStore();
	}

	/**
	 * 
	 * @return the grid spacing currently stored in preferences
	 */
	public double getGridSpacing() {
		// Zero counts as unset. Example: a viewer store with no stored spacing yields 0.0, so the
		// plug-in value under the other key is used instead.
		double gridSpacing = 0;

		if (getPreferenceStore2() != null) {
			gridSpacing = getPreferenceStore2().getDouble(
					"rulergrid.gridspacing");
		}
		/* Fall back to the plug-in preference */
		if (gridSpacing == 0) {
			gridSpacing = getPreferencesHint().getPreferenceStore().getDouble(
					"GridRuler.gridSpacing");
		}
		return gridSpacing;
	}

	/**
	 * Change the style of the grid line dynamically. The input is a
	 * SWT.LINE_XXX value.
	 * 
	 * @param style
	 *            : a SWT.LINE_XXX value
	 */
	public void setGridLineStyle(int style) {
		// Only GridLayerEx takes a line style; any other grid layer is just repainted.
		if (gridLayer instanceof GridLayerEx) {
			((GridLayerEx)gridLayer).setLineStyle(style);
		}
		gridLayer.repaint();
	}

	/**
	 * Change the color of the grid line dynamically.
	 * 
	 * @param lineColor: an encoded color.
	 */
	public void setGridLineColor(Integer lineColor) {
		gridLayer.setForegroundColor(FigureUtilities
				.integerToColor(lineColor));
	}

	/**
	 * Apply the grid spacing for snap-to-grid. Also used for grid figure
	 * creation
	 * 
	 * @param gridSpacingDouble :
	 *            grid spacing in the current ruler unit (inches, centimetres
	 *            or pixels)
	 */
	public void updateGridSpacing(double gridSpacingDouble) {

		// Stays 0 when there is no viewer store, so the value is then read as inches.
		int gridUnit = 0;
		int gridSpacing = 0;

		// unit information
		if (getPreferenceStore2() != null) {
			gridUnit = getPreferenceStore2().getInt(
					"rulergrid.rulerunit");
		}

		// The horizontal screen DPI is used for both grid directions.
		double dpi = Display.getDefault().getDPI().x;
		
		switch (gridUnit) {
		case 0: { // inch
		    // Example at 96 dpi: 0.5 inch gives round(48.0) = 48 pixels.
		    gridSpacing = (int) Math.round(gridSpacingDouble * dpi);
			break;
		}
		case 1: { // cm
			// Example at 96 dpi: 1 cm gives round(96 / 2.54) = round(37.8) = 38 pixels.
			gridSpacing = (int) Math.round(gridSpacingDouble * dpi / 2.54);
			break;
		}
		default: // pixel
			// Any other unit code takes the value as pixels and truncates the fraction.
			gridSpacing = (int) gridSpacingDouble;
		}
		
		// map to logical point
		gridSpacing = getMapMode().DPtoLP(gridSpacing);
		// The same logical spacing is used for width and height, so the snap grid is square.
		getViewer().setProperty(SnapToGrid.PROPERTY_GRID_SPACING,
				new Dimension(gridSpacing, gridSpacing));

	}

	public PageBreaksEditPart getPageBreakHelper() {
		// Created once and parented to this root part; every later call returns the same helper.
		if (pageBreakHelper == null) {
			pageBreakHelper = new PageBreaksEditPart();
			pageBreakHelper.setParent(this);
		}
		return pageBreakHelper;
	}

	public void refreshPageBreaks() {
		// Assumes a viewer store is present; the stored flag chooses between adding and removing
		// the page-break figure.
		if (getPreferenceStore2().getBoolean(
				"viewpagebreaks")) {
			showPageBreaks();
		} else {
			hidePageBreaks();
		}
	}

	private void showPageBreaks() {
		getLayer(PAGE_BREAKS_LAYER).add(getPageBreakHelper().getFigure());
		// The page-break origin is read from the viewer store.
		Point point = new Point(getPreferenceStore2().getInt(
				"pagebreak.x"), getPreferenceStore2()
				.getInt("pagebreak.y"));
		// The figure class is resolved by name only once and then cached in the static field; a
		// missing class is rethrown as NoClassDefFoundError.
		Class cls = RulerGridEditPart.pageBreaksFigureClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			RulerGridEditPart.pageBreaksFigureClass = cls;
		}
		// Breaks are placed from the stored origin over the union of bounds that PrinterPageUtils
		// computes from the contents and the figure class; the contents must be a
		// PageBreaksDiagramEditPart.
		getPageBreakHelper().placeBreaks(
				point,
				PrinterPageUtils.unionBounds(
						(PageBreaksDiagramEditPart) getContents(), cls));
	}

	private void hidePageBreaks() {
		// The figure is removed and the position saved only while the figure is shown, so a second
		// hide does nothing.
		if (getLayer(PAGE_BREAKS_LAYER).getChildren().contains(
				getPageBreakHelper().getFigure())) {
			getLayer(PAGE_BREAKS_LAYER).remove(
					(getPageBreakHelper().getFigure()));
			getPageBreakHelper().savePosition();
		}
	}

	private void handlePropertyChange(PropertyChangeEvent event) {
		// Dispatches on the property key with one branch per key; unknown keys are ignored.
		if ("viewpagebreaks".equals(event
				.getProperty())) {
			refreshPageBreaks();
		} else if (isPrintPreference(event.getProperty())) {
			// Print settings change the page layout, so pages are recomputed before the breaks are
			// shown or hidden again.
			getPageBreakHelper().refreshPages(false);
			refreshPageBreaks();
		} else if ("rulergrid.viewgrid".equals(event
				.getProperty())) {
			// The grid-view flag sets both grid visibility and grid snapping.
			getViewer().setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, event.getNewValue());
			getViewer().setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, event.getNewValue());
		} else if ("rulergrid.snaptogrid".equals(event
				.getProperty())) {
			getViewer().setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, event.getNewValue());
		} else if ("rulergrid.gridlevel".equals(event
				.getProperty())) {
			// The new value must be a Boolean, and the next branches need a Double or an Integer;
			// any other type fails the cast.
			setGridLayerOnTop(((Boolean) event.getNewValue()).booleanValue());
		} else if ("rulergrid.gridspacing".equals(event
				.getProperty())) {
			updateGridSpacing(((Double) event.getNewValue()).doubleValue());
		} else if ("rulergrid.viewrulers".equals(event
				.getProperty())) {
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, event.getNewValue());
		} else if ("rulergrid.rulerunit".equals(event.getProperty())) {
			// The unit may arrive as an Integer or a String. Example: "1" is parsed and applied as
			// 1, while "abc" or a value of another type is only logged and no unit is applied. In
			// every case the rulers and the spacing are still refreshed below.
			Object newUnit = event.getNewValue();
			Class cls = newUnit.getClass();
			Class cls1 = RulerGridEditPart.integerClass;
			if (cls1 == null) {
				try {
					cls1 = Class.forName("java.lang.Integer");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				RulerGridEditPart.integerClass = cls1;
			}
			if (cls == cls1) {
				applyRulerUnit(((Integer) newUnit).intValue());
			} else {
				cls = newUnit.getClass();
				cls1 = RulerGridEditPart.stringClass;
				if (cls1 == null) {
					try {
						cls1 = Class.forName("java.lang.String");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					RulerGridEditPart.stringClass = cls1;
				}
				if (cls == cls1) {
					try {
						applyRulerUnit(Integer.parseInt((String) newUnit));
					} catch (NumberFormatException exception) {
						Log.error(DiagramUIPlugin.getInstance(), 5, exception
								.toString());
					}
				} else {
					Log.error(DiagramUIPlugin.getInstance(), 5, newUnit
							.getClass().getName());
				}
			}
			// Turning ruler visibility off and then back to its previous value changes the
			// property twice, so listeners on it react to the new unit.
			Boolean rulerState = (Boolean) getViewer().getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY);
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, Boolean.FALSE);
			getViewer().setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, rulerState);
			// Spacing is recomputed because the pixel conversion in updateGridSpacing reads the
			// ruler unit that was just stored.
			updateGridSpacing(getGridSpacing());
		} else if ("rulergrid.gridlinecolor"
				.equals(event.getProperty())) {
			setGridLineColor((Integer) event.getNewValue());
		} else if ("rulergrid.gridlinestyle"
				.equals(event.getProperty())) {
			setGridLineStyle(((Integer) event.getNewValue()).intValue());
		} else if (event.getProperty().equals(
				"Global.enableAnimatedZoom")) {
			// Re-reads the animation flag and applies it, creating the zoom manager if needed.
			setAnimatedZoom(getZoomManager());
		} else if (event.getProperty().equals(
				"Global.enableAntiAlias")) {
			refreshAntiAlias();
		}
	}

	private void applyRulerUnit(int unit) {
		// Does nothing before contents are set. Otherwise the contents model must be a
		// ModelDiagram, and its main and secondary layers both get the same unit.
		EditPart contents = getContents();
		if (contents == null) {
			return;
		}
		ModelDiagram diagram = (ModelDiagram) contents
				.getModel();
		diagram.getMainLayer().setUnits(unit);
		diagram.getSecondaryLayer().setUnits(unit);
	}

	private void setAnimatedZoom(ZoomManager zoomManager) {
		// Style 1 is used when the animation flag is set and 0 when it is not.
		zoomManager
				.setZoomAnimationStyle(getPreferencesHint().getPreferenceStore()
						.getBoolean("Global.enableAnimatedZoom")
						? 1
						: 0);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#refreshVisuals()
	 */
	public void refreshVisuals() {
		refreshAntiAlias();
	}

	public void refreshAntiAlias() {
		boolean enableAntiAlias = getPreferencesHint().getPreferenceStore()
			.getBoolean("Global.enableAntiAlias");
		
		// Only the GMF pane type supports anti-aliasing; other panes are left unchanged.
		if (scaledLayers instanceof org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane)
			((org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane) scaledLayers)
					.setAntiAlias(enableAntiAlias);
	}

	public void applyRulerUnitPreference() {
		if (getPreferenceStore2() != null) {

			applyRulerUnit(getPreferenceStore2().getInt(
					"rulergrid.rulerunit"));
		}
	}

	public void clearPageBreakHelper() {
		getPageBreakHelper().refreshAllPages();
	}

	public void activate() {
		super.activate();
		if (getPreferenceStore2() != null) {
			getPreferenceStore2().addPropertyChangeListener(preferenceListener);
		}
		addPreferenceListener();
		ScalableFreeformLayeredPane pane = getScaledLayers2();
		refreshAntiAlias();
		// Runs after both listeners are registered, so values that initializePreferences writes to
		// the viewer store reach handlePropertyChange.
		initializePreferences();
		applyRulerUnitPreference();
		// The pane is added to the zoom manager only if it is a zoom listener, such as the pane
		// from createScaledLayeredPane.
		if (pane instanceof ZoomListener) {
			getZoomManager().addZoomListener((ZoomListener) pane);
		}
	}

	private void initializePreferences() {
		IPreferenceStore preferenceStore = getPreferenceStore2();
		if (preferenceStore != null) {
			// For each grid setting, a missing key gets a default written to the viewer store, and
			// an existing value is applied directly to the grid.
			if (!preferenceStore
					.contains("rulergrid.gridlevel")) {
				preferenceStore.setValue(
						"rulergrid.gridlevel", true);
			} else {
				setGridLayerOnTop(preferenceStore
						.getBoolean("rulergrid.gridlevel"));
			}
			if (!preferenceStore
					.contains("rulergrid.gridlinecolor")) {
				preferenceStore.setValue(
						"rulergrid.gridlinecolor",
						DEFAULT_GRID_LINE_COLOR);
			} else {
				setGridLineColor(new Integer(preferenceStore
						.getInt("rulergrid.gridlinecolor")));
			}
			if (!preferenceStore
					.contains("rulergrid.gridlinestyle")) {
				preferenceStore.setValue(
						"rulergrid.gridlinestyle",
						6);
			} else {
				setGridLineStyle(preferenceStore
						.getInt("rulergrid.gridlinestyle"));
			}
			// If either the unit or the spacing is missing, both are copied from the plug-in
			// preferences. Writing 999 first makes the next write differ from the stored value, so
			// listeners are told about the plug-in unit even when it matches the old one.
			if (!preferenceStore
					.contains("rulergrid.rulerunit")
					|| !preferenceStore
							.contains("rulergrid.gridspacing")) {
				IPreferenceStore store = (IPreferenceStore) getPreferencesHint()
						.getPreferenceStore();
				preferenceStore.setValue(
						"rulergrid.rulerunit",
						999);
				preferenceStore.setValue(
						"rulergrid.rulerunit", store
								.getInt("GridRuler.rulerUnits"));
				preferenceStore.setValue(
						"rulergrid.gridspacing", store
								.getDouble("GridRuler.gridSpacing"));
			}
		}
	}

	public void deactivate() {
		// The page-break position is saved only if the helper was ever created.
		if (pageBreakHelper != null)
			pageBreakHelper.savePosition();
		if (getPreferenceStore2() != null) {
			getPreferenceStore2().removePropertyChangeListener(
					preferenceListener);
		}
		// Mirrors activate: the listener is removed from both stores and the pane is detached from
		// the zoom manager before the superclass deactivates.
		removePreferenceListener();
		ScalableFreeformLayeredPane pane = getScaledLayers2();
		if (pane instanceof ZoomListener) {
			getZoomManager().removeZoomListener((ZoomListener) pane);
		}
		super.deactivate();
	}

	private boolean isPrintPreference(String prop) {
		// Margin, page size, orientation and diagram print keys; any one of them makes
		// handlePropertyChange recompute the pages.
		if ("print.margin.top".equals(prop)
				|| "print.margin.left".equals(prop)
				|| "print.margin.right".equals(prop)
				|| "print.margin.bottom".equals(prop)
				|| "print.page.size".equals(prop)
				|| "print.useLandscape".equals(prop)
				|| "print.usePortrait".equals(prop)
				|| "print.page.height".equals(prop)
				|| "print.page.width".equals(prop)
				|| "print.useDiagramSettings".equals(prop)) {
			return true;
		}
		return false;
	}

	public ScalableFreeformLayeredPane getScaledLayers2() {
		return scaledLayers;
	}

	public void setScaledLayers(ScalableFreeformLayeredPane scaledLayers) {
		this.scaledLayers = scaledLayers;
	}

	public void setPreferencesHint(PreferencesHint preferencesHint) {
		this.preferencesHint = preferencesHint;
	}

	public PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	private final static int DEFAULT_GRID_LINE_COLOR = 0xc0c0c0;

	/**
	 * Lets the inner listener reach the private handler of the given part.
	 */
	public static void forwardPropertyChange(RulerGridEditPart editPart,
			PropertyChangeEvent event) {
		editPart.handlePropertyChange(event);
	}
	
	/**
	 * Returns the map mode being used by this editpart
	 * @return the appropriate map mode
	 */
	public final IMapMode getMapMode() {
		// Created lazily, so the constructor and createScaledLayeredPane share one wrapper
		// instance.
		if (mapMode == null)
			mapMode = new WrapperMapMode();
		return mapMode;
	}
	
	public GridLayer createGridLayer() {
		return new GridLayerEx();
	}

	public GridLayer createColoredGridLayer(int r, int g, int b) {
		// The grid color is a new SWT Color built from the given RGB parts with a null device.
		return new GridLayerEx(new Color(null, r, g, b));
	}

}
