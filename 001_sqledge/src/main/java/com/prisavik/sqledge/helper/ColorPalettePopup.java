/*
 * Shows a grid of twelve fixed color swatches, plus Default and Custom buttons, in a child shell
 * of the given parent, and reports which one the user picked. The swatch images are built once,
 * when the class loads, and every popup shares them. The constructor lays out the buttons.
 * chooseColor then positions the shell and runs the event loop until a button handler disposes the
 * shell or the deactivate listener hides it. Afterwards getSelectedColor and isUseDefault hold the
 * outcome: a swatch or custom RGB, the Default flag, or neither when the popup just lost
 * activation.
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

/**
 * A palette popup window of curated inventory colors.
 */
public class ColorPalettePopup {
    /**
     * Pixel size of each swatch image; getImageData draws a one-pixel border on the outer edge, so
     * a 20 by 20 image leaves an 18 by 18 fill.
     */
    public static final Point IMAGE_SIZE = new Point(20, 20);
 
    /**
     * The static block keys each swatch image by its RGB, so these values must stay distinct, or a
     * later put replaces an earlier swatch and the grid loses a button.
     */
    private static final InventoryColorDescriptor WHITE    = new InventoryColorDescriptor(new RGB( 0xFF,  0xFF,  0xFF));
    private static final InventoryColorDescriptor BLACK    = new InventoryColorDescriptor(new RGB( 0x00,  0x00,  0x00));
    private static final InventoryColorDescriptor SILVER   = new InventoryColorDescriptor(new RGB( 0xC0,  0xC0,  0xC0));
    private static final InventoryColorDescriptor GRAY     = new InventoryColorDescriptor(new RGB( 0x80,  0x80,  0x80));
    
    private static final InventoryColorDescriptor ROSE     = new InventoryColorDescriptor(new RGB( 0xE3,  0xA4,  0x9C));
    private static final InventoryColorDescriptor SAGE     = new InventoryColorDescriptor(new RGB( 0xA6,  0xC1,  0x98));  
    private static final InventoryColorDescriptor SKY      = new InventoryColorDescriptor(new RGB( 0x98,  0xA8,  0xBF));     
    private static final InventoryColorDescriptor BUTTER   = new InventoryColorDescriptor(new RGB( 0xE1,  0xE1,  0x87));

    private static final InventoryColorDescriptor LAVENDER = new InventoryColorDescriptor(new RGB( 0xB8,  0x97,  0xC0));
    private static final InventoryColorDescriptor AQUA     = new InventoryColorDescriptor(new RGB( 0x9B,  0xC7,  0xCC));
    private static final InventoryColorDescriptor ORCHID   = new InventoryColorDescriptor(new RGB( 0xE4,  0xB3,  0xE5));
    private static final InventoryColorDescriptor APRICOT  = new InventoryColorDescriptor(new RGB( 0xED,  0xC9,  0x7A));
    
    /**
     * Maps RGB to swatch Image; as a HashMap it iterates in hash order, so the grid shows swatches
     * in that order rather than in the order of the put calls.
     */
    private static final HashMap colorImages = new HashMap();
    /**
     * Button labels come from the GMF diagram properties message bundle.
     */
    private static final String defaultLabel = DiagramUIPropertiesMessages.ColorPalettePopup_default; 
    private static final String customLabel = DiagramUIPropertiesMessages.ColorPalettePopup_custom;
    /**
     * Creates every swatch image through createImage when the class loads, on the display of the
     * thread that does the loading.
     */
    static
    {
        colorImages.put(WHITE.rgb,      WHITE.createImage()); 
        colorImages.put(BLACK.rgb,      BLACK.createImage());
        colorImages.put(SILVER.rgb,     SILVER.createImage());
        colorImages.put(GRAY.rgb,       GRAY.createImage());
        
        colorImages.put(ROSE.rgb,       ROSE.createImage());
        colorImages.put(SAGE.rgb,       SAGE.createImage());
        colorImages.put(SKY.rgb,        SKY.createImage());
        colorImages.put(BUTTER.rgb,     BUTTER.createImage());
        
        colorImages.put(LAVENDER.rgb,   LAVENDER.createImage()); 
        colorImages.put(AQUA.rgb,       AQUA.createImage());
        colorImages.put(ORCHID.rgb,     ORCHID.createImage());
        colorImages.put(APRICOT.rgb,    APRICOT.createImage());            
    }
    
    //result
    private Shell shell;     
    /**
     * Set only by the Default button, in which case selectedColor stays null.
     */
    private boolean useDefault = false;
    /**
     * Set by a swatch or by the Custom dialog; stays null when the popup closes through Default or
     * by losing activation.
     */
    private RGB selectedColor = null;
 
    /**
     * Creates an instance using the specified shell as a parent and the given elementSize for the colors in the palette.
     * @param parent
     * @param elementSize
     */
    public ColorPalettePopup(Shell parent, int elementSize)
    {            
        // maskStyle(SWT.NONE) yields 0, so the shell gets no extra style bits.
        shell = new Shell(parent, maskStyle(SWT.NONE));
        // Four equal-width columns with no spacing or margins: the twelve swatches fill three
        // rows, and the two text buttons below each span all four columns.
        GridLayout layout = new GridLayout(4, true);
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;        
        shell.setLayout(layout);
        
        // One push button per map entry; its handler records that entry's RGB and disposes the
        // shell, which ends the loop in chooseColor.
        for(Iterator iter = colorImages.keySet().iterator(); iter.hasNext();){
            Button btnColor = new Button(shell, SWT.PUSH);
             
            GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
             
            data.heightHint = elementSize;
            data.widthHint = elementSize;
            btnColor.setLayoutData(data);
             
            // Final so that the anonymous listener below can capture this swatch's color.
            final RGB rgb = (RGB)iter.next();
            btnColor.setImage((Image)colorImages.get(rgb));
             
            btnColor.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent se){ 
                    selectedColor = rgb;                        
                    shell.dispose();               
                }
            });
        }  
          
        Button btnDefault = new Button(shell, SWT.PUSH);
        btnDefault.setText(defaultLabel);
           
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // Spanning all four columns puts Default on its own full-width row below the swatches.
        data.horizontalSpan = 4; 
        data.heightHint = elementSize;
        btnDefault.setLayoutData(data);
         
        btnDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent se){ 
                // Only the flag changes, so chooseColor returns null for this choice.
                useDefault = true;              
                shell.dispose();                                     
            }
        });
        
        Button btnCustom = new Button(shell, SWT.PUSH);
        btnCustom.setText(customLabel);
           
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.horizontalSpan = 4; 
        data.heightHint = elementSize;
        btnCustom.setLayoutData(data);
         
        btnCustom.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent se){ 
                // The dialog is parented on whatever shell is active and centred on it; the popup
                // is disposed after the dialog closes, and getRGB is stored whether or not open
                // returned a value.
                ColorDialog dlg = new ColorDialog(Display.getCurrent().getActiveShell());
                WindowUtil.centerDialog(dlg.getParent(), Display.getCurrent().getActiveShell());
                dlg.open(); 
                 
                selectedColor = dlg.getRGB();
                shell.dispose();            
            }
        });
        // hide the popup when it loses activation
        shell.addListener(SWT.Deactivate, new Listener() {
            // Hiding rather than disposing still ends the loop in chooseColor, which checks
            // isVisible and then disposes the shell itself.
            public void handleEvent(Event event) {
                shell.setVisible(false);
            }    
        });    
    }
     
    /**
     * Keeps only the bits of style that fall within the 0x6000000 mask and drops all others; for
     * SWT.NONE the result is 0.
     */
    private static int maskStyle(int style){
        return style & 0x6000000;
    }
     
    /**
     * Opens the popup leaving the origin at the specified point on the screen.
     * @param targetPopupTopLeft
     * @return The selected color's RGB value or null if no selection was made.
     */
    public RGB chooseColor(Point targetPopupTopLeft) {
        // The grid layout's preferred size fixes the popup's width and height; only the top-left
        // corner comes from the caller.
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
        shell.setBounds(targetPopupTopLeft.x, targetPopupTopLeft.y, size.x, size.y);
        shell.open();
        shell.setFocus();
        Display display = shell.getDisplay();
        // A local event loop makes this call block until a handler disposes the shell or the
        // deactivate listener hides it; sleeping when no event is pending avoids busy waiting.
        while (!shell.isDisposed()  &&  shell.isVisible()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        // Covers the exit after deactivation, where the shell is hidden but still alive.
        if (!shell.isDisposed()) {
            shell.dispose();
        }
         
        return getSelectedColor();
    }
    
    /**
     * @return The selected color or null if no color was selected.
     */
    public RGB getSelectedColor() {
        return selectedColor;
    }
    
    /**
     * @return True if the "Default" button was pressed; False otherwise.
     */
    public boolean isUseDefault() {
        return useDefault;
    }
     
    /**
     * A color inventory color Descriptor
     */
    private static class InventoryColorDescriptor extends ImageDescriptor
    {
        /**
         * Palette entry 1, the color drawn along the edge of every swatch.
         */
        private static final RGB border = new RGB( 0xC0,  0xC0,  0xC0);
        public RGB rgb;
        
        public InventoryColorDescriptor(RGB color)
        {
            rgb = color;
        }
         
        /*
         * @see org.eclipse.jface.resource.ImageDescriptor#getImageData()
         */
        public ImageData getImageData()
        {
            // A 1-bit image with a two-entry palette: new image data starts with every pixel at 0,
            // which maps to rgb, and the loops below set the edge pixels to 1, the border.
            ImageData data = new ImageData(IMAGE_SIZE.x, IMAGE_SIZE.y, 1, new PaletteData(new RGB[] {rgb, border}));

            //draw a border
            for(int i=0; i<IMAGE_SIZE.y; i++)
                data.setPixel(0, i, 1);

            for(int i=0; i<IMAGE_SIZE.y; i++)
                data.setPixel(IMAGE_SIZE.x - 1, i, 1);

            for(int i=0; i<IMAGE_SIZE.x; i++)
                data.setPixel(i, 0, 1);

            for(int i=0; i<IMAGE_SIZE.x; i++)
                data.setPixel(i, IMAGE_SIZE.y - 1, 1);

            return data;                
        }
         
        public Image createImage()
        {
            // Display.getCurrent is the display of the calling thread, so the image belongs to
            // whichever UI thread calls this.
            Display display = Display.getCurrent();
             
            ImageData imageData = getImageData();
             
            // Falls back to ImageDescriptor's default image data if none was produced.
            if (imageData == null) {
                imageData = DEFAULT_IMAGE_DATA;
            }

            try {
                // The swatch data never sets transparentPixel, so it stays -1 and the unmasked
                // constructor below is used.
                if (imageData.transparentPixel >= 0) {
                    ImageData maskData = imageData.getTransparencyMask();
                    return new Image(display, imageData, maskData);
                }
                return new Image(display, imageData);
            } catch (SWTException exception) {
                try {
                    return new Image(display, DEFAULT_IMAGE_DATA);
                } catch (SWTException exception2) {
                    return null;
                }
            } 
        }          
    }
}
