package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Print preview of the active diagram: the page setup's printable area cuts the diagram into
 * pages, and each page is shown at half size on its paper, inside the page setup's margins, in a
 * window that can hand over to the print helper.
 */
public class GraphicsBase {

	/** Pages are shown at this fraction of their printed size. */
	private static final double PREVIEW_SCALE = 0.5;

	private IMapMode mapMode;

	public IMapMode getMapMode() {
		return mapMode;
	}

	/**
	 * Wraps the zoomed graphics so that the diagram's logical units are drawn in device pixels.
	 */
	public MapModeGraphics toRenderedGraphics(ScaledGraphics graphics) {
		return new MapModeGraphics(graphics, getMapMode());
	}

	/**
	 * Opens the preview for the active model view. Nothing opens when the active part is not a
	 * model view or it shows no diagram.
	 */
	public void printPreview(final IPrintActionHelper printHelper) {
		final IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (!(part instanceof ModelView) || ((ModelView) part).getDiagramEditPart() == null)
			return;
		ModelView modelView = (ModelView) part;
		RulerGridEditPart root = (RulerGridEditPart) modelView.getGraphicalViewer().getRootEditPart();
		mapMode = root.getMapMode();
		PreferencesHint hint = root.getPreferencesHint();

		// The pages are cut from an offscreen copy with the print preferences, as DiagramPrintJob
		// prints them.
		PageBreaksDiagramEditPart editPart = DiagramPreferences.openDiagramEditor(modelView.getDiagramEditPart().getCastedModel(), hint);
		Shell offscreen = editPart.getViewer().getControl().getShell();
		final Image[] pages;
		int columns;
		try {
			boolean loaded = DiagramPreferences.applyPreferences(editPart, hint);
			IPreferenceStore store = ((DiagramViewer) editPart.getViewer()).getPreferenceStore();
			Rectangle bounds = DiagramPreferences.getDiagramBounds(editPart, loaded);
			Point pageSize = PrinterPageUtils.getPageSize(store, getMapMode());
			Point paper = PrinterPageUtils.getPrintablePageSize(store, false, getMapMode());
			PrinterPageUtils.PageMargins margins = PrinterPageUtils.getPageMargins(store, getMapMode());
			columns = Math.max(1, (int) Math.ceil((double) bounds.width / pageSize.x));
			int rows = Math.max(1, (int) Math.ceil((double) bounds.height / pageSize.y));
			pages = new Image[columns * rows];
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					Rectangle page = new Rectangle(bounds.x + column * pageSize.x, bounds.y + row * pageSize.y, pageSize.x, pageSize.y);
					pages[row * columns + column] = createPageImage(editPart, page, paper, margins);
				}
			}
		} finally {
			offscreen.dispose();
		}

		final Shell shell = new Shell(modelView.getSite().getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText("Print Preview");
		shell.setLayout(new GridLayout(1, false));
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (int i = 0; i < pages.length; i++)
					pages[i].dispose();
			}
		});

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		Button print = new Button(buttons, SWT.PUSH);
		print.setText("&Print...");
		print.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
				printHelper.doPrint(part);
			}
		});
		Button close = new Button(buttons, SWT.PUSH);
		close.setText("&Close");
		close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		ScrolledComposite scroll = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite sheet = new Composite(scroll, SWT.NONE);
		sheet.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		GridLayout sheetLayout = new GridLayout(columns, true);
		sheetLayout.horizontalSpacing = 10;
		sheetLayout.verticalSpacing = 10;
		sheet.setLayout(sheetLayout);
		for (int i = 0; i < pages.length; i++) {
			Label label = new Label(sheet, SWT.BORDER);
			label.setImage(pages[i]);
		}
		sheet.setSize(sheet.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scroll.setContent(sheet);

		shell.setSize(800, 600);
		shell.open();
	}

	/**
	 * Paints one page of the diagram's printable layers, inside the margins, into a white image of
	 * the paper at preview size. The page, paper and margins are given in logical units.
	 */
	private Image createPageImage(PageBreaksDiagramEditPart editPart, Rectangle page, Point paper,
			PrinterPageUtils.PageMargins margins) {
		int width = (int) (getMapMode().LPtoDP(paper.x) * PREVIEW_SCALE);
		int height = (int) (getMapMode().LPtoDP(paper.y) * PREVIEW_SCALE);
		Image image = new Image(Display.getDefault(), Math.max(1, width), Math.max(1, height));
		GC gc = new GC(image);
		SWTGraphics swtGraphics = new SWTGraphics(gc);
		ScaledGraphics scaled = new ScaledGraphics(swtGraphics);
		scaled.scale(PREVIEW_SCALE);
		Graphics graphics = toRenderedGraphics(scaled);
		graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		graphics.fillRectangle(0, 0, paper.x, paper.y);
		graphics.translate(margins.left - page.x, margins.top - page.y);
		graphics.clipRect(page);
		editPart.getLayer(LayerConstants.PRINTABLE_LAYERS).paint(graphics);
		graphics.dispose();
		scaled.dispose();
		swtGraphics.dispose();
		gc.dispose();
		return image;
	}
}
