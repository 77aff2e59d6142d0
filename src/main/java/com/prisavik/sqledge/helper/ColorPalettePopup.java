/*
 * Shows a trimless popup shell of color swatches and returns the picked RGB. The static block
 * builds one swatch image per predefined color and caches it by RGB. Each popup adds a button per
 * cached image plus Default and Custom buttons. open() runs a nested event loop that ends when a
 * button disposes the shell or deactivation hides it, and the choice is read from selectedColor
 * and customSelected after open returns.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.gmf.runtime.common.ui.util.WindowUtil;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesMessages;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ColorPalettePopup  {
    /**
     * Pixel size of each swatch image; the int passed to the constructor sizes the buttons
     * separately.
     */
    public static final Point cellSize = new Point(20, 20);

    private static final InventoryColorDescriptor WHITE = 
        new InventoryColorDescriptor(new RGB(0xff, 0xff, 0xff));
    private static final InventoryColorDescriptor BLACK = 
        new InventoryColorDescriptor(new RGB(0x00, 0x00, 0x00));
    private static final InventoryColorDescriptor SILVER = 
        new InventoryColorDescriptor(new RGB(0xc0, 0xc0, 0xc0));
    private static final InventoryColorDescriptor GRAY = 
        new InventoryColorDescriptor(new RGB(0x80, 0x80, 0x80));
    private static final InventoryColorDescriptor ROSE = 
        new InventoryColorDescriptor(new RGB(0xe3, 0xa4, 0x9c));
    private static final InventoryColorDescriptor SAGE = 
        new InventoryColorDescriptor(new RGB(0xa6, 0xc1, 0x98));
    private static final InventoryColorDescriptor SLATE = 
        new InventoryColorDescriptor(new RGB(0x98, 0xa8, 0xbf));
    private static final InventoryColorDescriptor YELLOW = 
        new InventoryColorDescriptor(new RGB(0xe1, 0xe1, 0x87));
    private static final InventoryColorDescriptor LAVENDER = 
        new InventoryColorDescriptor(new RGB(0xb8, 0x97, 0xc0));
    private static final InventoryColorDescriptor TEAL = 
        new InventoryColorDescriptor(new RGB(0x9b, 0xc7, 0xcc));
    private static final InventoryColorDescriptor PINK = 
        new InventoryColorDescriptor(new RGB(0xe4, 0xb3, 0xe5));
    private static final InventoryColorDescriptor PEACH = 
        new InventoryColorDescriptor(new RGB(0xed, 0xc9, 0x7a));
    
    /**
     * Maps each palette RGB to its image. As a HashMap it has no defined iteration order, so
     * swatches appear in hash order rather than declaration order.
     */
    private static final HashMap imageCache = new HashMap();
    private static final String defaultLabel = DiagramUIPropertiesMessages.ColorPalettePopup_default;
    private static final String customLabel = DiagramUIPropertiesMessages.ColorPalettePopup_custom;
    
    static {
        imageCache.put(WHITE.fillColor, WHITE.createImage());
        imageCache.put(BLACK.fillColor, BLACK.createImage());
        imageCache.put(SILVER.fillColor, SILVER.createImage());
        imageCache.put(GRAY.fillColor, GRAY.createImage());
        imageCache.put(ROSE.fillColor, ROSE.createImage());
        imageCache.put(SAGE.fillColor, SAGE.createImage());
        imageCache.put(SLATE.fillColor, SLATE.createImage());
        imageCache.put(YELLOW.fillColor, YELLOW.createImage());
        imageCache.put(LAVENDER.fillColor, LAVENDER.createImage());
        imageCache.put(TEAL.fillColor, TEAL.createImage());
        imageCache.put(PINK.fillColor, PINK.createImage());
        imageCache.put(PEACH.fillColor, PEACH.createImage());
    }
    
    private Shell shell;
    
    /**
     * Set true only by the Default button's handler.
     */
    private boolean customSelected = false;
    
    /**
     * Null until a swatch or the Custom button assigns it, so open returns null after Default or a
     * plain deactivation.
     */
    private RGB selectedColor = null;

    public ColorPalettePopup(Shell parent, int cellSize) {
        // maskFlags(SWT.NONE) yields 0, so the shell gets no style bits.
        shell = new Shell(parent, maskFlags(SWT.NONE));

        // Four equal columns with no gaps: twelve swatches fill three rows, and the Default and
        // Custom buttons each span a full row.
        GridLayout l = new GridLayout(4, true);
        l.horizontalSpacing = 0;
        l.marginWidth = 0;
        l.marginHeight = 0;
        l.verticalSpacing = 0;
        shell.setLayout(l);

        Iterator keys = imageCache.keySet().iterator();
        Button btn;
        
        // a button for each predefined color
        while (keys.hasNext()) {
            btn = new Button(shell, SWT.PUSH);
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.heightHint = cellSize;
            gd.widthHint = cellSize;
            btn.setLayoutData(gd);
            // Captured as final so each handler reports its own button's color.
            final RGB color = (RGB) keys.next();
            btn.setImage((Image) imageCache.get(color));
            btn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    selectedColor = color;
                    // Disposing the shell ends the loop in open.
                    shell.dispose();
                }
            });
        }
        
        // Default button
        btn = new Button(shell, SWT.PUSH);
        btn.setText(defaultLabel);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 4;
        gd.heightHint = cellSize;
        btn.setLayoutData(gd);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                customSelected = true;
                shell.dispose();
            }
        });
        
        // Custom button
        btn = new Button(shell, SWT.PUSH);
        btn.setText(customLabel);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 4;
        gd.heightHint = cellSize;
        btn.setLayoutData(gd);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The color dialog is parented to the currently active shell and centered over it;
                // whatever getRGB reports after it closes becomes the selection.
                ColorDialog colorDialog 
                    = new ColorDialog(Display.getCurrent().getActiveShell());
                WindowUtil.centerDialog(colorDialog.getParent(), 
                        Display.getCurrent().getActiveShell());
                colorDialog.open();
                selectedColor = colorDialog.getRGB();
                shell.dispose();
            }
        });

        // Deactivation only hides the shell. The loop in open also stops on an invisible shell and
        // disposes it, returning the current selection.
        shell.addListener(SWT.Deactivate, new Listener() {
            public void handleEvent(Event event) {
                // hide the popup once it loses activation
                shell.setVisible(false);
            }
        });

    }
    
    /**
     * Keeps only the orientation bits of i; for example, SWT.NONE gives 0 and SWT.RIGHT_TO_LEFT
     * passes through unchanged.
     */
    private static int maskFlags(int i) {
        int orientation = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return i & orientation;
    }

    /**
     * Blocks the caller. It sizes the shell to its preferred size with the top-left corner at loc,
     * then dispatches events until a choice or deactivation ends the loop.
     */
    public RGB open(org.eclipse.swt.graphics.Point loc) {

        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
        shell.setBounds(loc.x, loc.y, size.x, size.y);

        shell.open();
        shell.setFocus();

        Display display = shell.getDisplay();
        while (!shell.isDisposed() && shell.isVisible()) {
            if (!(display.readAndDispatch()))
                display.sleep();
        }

        // The shell is still alive here when deactivation only hid it.
        if (!shell.isDisposed())
            shell.dispose();

        return getSelectedColor();
    }
    
    public RGB getSelectedColor() {
        return selectedColor;
    }
    
    public boolean isCustomSelected() {
        return customSelected;
    }
    
    /**
     * Draws a cellSize square in its fill color with a one-pixel border in BORDER_COLOR.
     */
    private static class InventoryColorDescriptor extends ImageDescriptor {

        private static final RGB BORDER_COLOR = new RGB(0xc0, 0xc0, 0xc0);
        
        public RGB fillColor;
        
        public InventoryColorDescriptor(RGB fillColor) {
            this.fillColor = fillColor;
        }
        
        public ImageData getImageData() {
            // Palette index 0 is the fill and 1 the border; a new 1-bit ImageData starts with
            // every pixel 0, so only the edges need setting.
            PaletteData pd = new PaletteData(new RGB[] { fillColor, BORDER_COLOR });
            ImageData idata = new ImageData(cellSize.x, cellSize.y, 1, pd);
            
            // For the 20 by 20 cell, the left column x=0, the right column x=19, the top row y=0
            // and the bottom row y=19 are set to the border index.
            for (int i = 0; i < cellSize.y; i++) {
                idata.setPixel(0, i, 1);
            }
            for (int i = 0; i < cellSize.y; i++) {
                idata.setPixel(cellSize.x - 1, i, 1);
            }
            for (int i = 0; i < cellSize.x; i++) {
                idata.setPixel(i, 0, 1);
            }
            for (int i = 0; i < cellSize.x; i++) {
                idata.setPixel(i, cellSize.y - 1, 1);
            }
            
            return idata;
        }

        /**
         * Builds the image on the current display, using a transparency mask only when a
         * transparent pixel is set. If construction throws SWTException it retries with
         * DEFAULT_IMAGE_DATA, and it returns null when that fails too, which leaves a null entry
         * in the cache.
         */
        public Image createImage() {
            Image image = null;
            Display d = Display.getCurrent();
            ImageData data = getImageData();
            if (data == null)
                data = DEFAULT_IMAGE_DATA;
            try {
                if (data.transparentPixel >= 0) {
                    ImageData mask = data.getTransparencyMask();
                    image = new Image(d, data, mask);
                } else {
                    image = new Image(d, data);
                }
            } catch (SWTException e) {
                try {
                    image = new Image(d, DEFAULT_IMAGE_DATA);
                } catch (SWTException e1) {
                    return null; //pathological
                }
            } 
            return image;        
        }
    }

}
