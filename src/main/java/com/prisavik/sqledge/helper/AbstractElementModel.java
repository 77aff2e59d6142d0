package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Model element: superclass of all elements in editor
 * 
 *
 */
public abstract class AbstractElementModel implements IPropertySource,
		Serializable {
	private static final IPropertyDescriptor[] EMPTY_DESCRIPTORS = new IPropertyDescriptor[0];
	private static final long serialVersionUID = 1L;

	/**
	 * This field is transient because listeners are not part of the serialized state. After
	 * deserialization it is null until readObject recreates it.
	 */
	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	public static final String PROP_SIZE = "ModelElement.Size";

	public static final String PROP_AUTO_SIZE = "ModelElement.AutoSize";

	public static final String PROP_LOCATION = "ModelElement.Location";

	public static final String PROP_HEIGHT = "ModelElement.Height";

	public static final String PROP_WIDTH = "ModelElement.Width";

	public static final String PROP_X_POS = "ModelElement.xPos";

	public static final String PROP_Y_POS = "ModelElement.yPos";

	public static final String PROP_FONT_NAME = "ModelElement.FontName";

	public static final String PROP_FONT_SIZE = "ModelElement.FontSize";

	public static final String PROP_FONT_BOLD = "ModelElement.FontBold";

	public static final String PROP_FONT_ITALIC = "ModelElement.FontItalic";

	public static final String PROP_FONT_COLOR = "ModelElement.FontColor";

	public static final String PROP_LINE_COLOR = "ModelElement.LineColor";

	public static final String PROP_FILL_COLOR = "ModelElement.FillColor";

	/**
	 * The fontStyle field initializer runs before this constructor body, so initDefaults always
	 * finds a non-null fontStyle.
	 */
	public AbstractElementModel() {
		initDefaults();
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (l == null) {
			// Adding a null listener is rejected, while removing a null listener is silently
			// ignored.
			throw new IllegalArgumentException();
		}

		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/**
	 * Notifies any listeners that a property has changed.
	 * 
	 * @param prop
	 *            the identifier of the property that has changed
	 * @param oldValue
	 *            the old value of the property
	 * @param newValue
	 *            the new value of the property
	 */
	public void firePropertyChange(String prop, Object oldValue,
			Object newValue) {
		// hasListeners(prop) is also true for listeners registered for all properties. Events are
		// built only when someone will receive them.
		if (propertyChangeSupport.hasListeners(prop)) {
			propertyChangeSupport.firePropertyChange(prop, oldValue, newValue);
		}
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return EMPTY_DESCRIPTORS;
	}

	public Object getPropertyValue(Object propName) {
		// Maps property ids to current values, with colors as Integer RGB. Any unknown id yields
		// null.
		if (Properties.ID_FONTNAME.equals(propName))
			return getFontName();
		else if (Properties.ID_FONTSIZE.equals(propName))
			return new Integer(getFontHeight());
		else if (Properties.ID_FONTBOLD.equals(propName))
			return new Boolean(isBold());
		else if (Properties.ID_FONTITALIC.equals(propName))
			return new Boolean(isItalic());
		else if (Properties.ID_FONTCOLOR.equals(propName))
			return new Integer(getFontColor());
		else if (Properties.ID_FILLCOLOR.equals(propName))
			return new Integer(getFillColor());
		else if (Properties.ID_LINECOLOR.equals(propName))
			return new Integer(getLineColor());
		return null;
	}

	public boolean isPropertySet(Object id) {

		return false;
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		// A fresh support object starts with no listeners. Listeners registered before
		// serialization are not restored.
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		if (l != null) {
			propertyChangeSupport.removePropertyChangeListener(l);
		}
	}

	public void resetPropertyValue(Object id) {
		// default - no op
	}

	public void setPropertyValue(Object propName, Object value) {
		// default - no op
	}

	// --------------

	private FontStyleImpl fontStyle = new FontStyleImpl();

	/**
	 * Defaults are black, height 8 and Arial. loadStyles falls back to the same name, height and
	 * color.
	 */
	private void initDefaults() {
		fontStyle.setFontColor(0); // black
		fontStyle.setFontHeight(8);
		fontStyle.setFontName("Arial");

	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public String getFontName() {
		return fontStyle.getFontName();
	}

	/**
	 * Sets the name of the font.
	 * 
	 * @param fontName
	 *            The new name for the font.
	 */
	public void setFontName(String fontName) {
		String oldValue = fontStyle.getFontName();
		fontStyle.setFontName(fontName);
		firePropertyChange(PROP_FONT_NAME, oldValue, fontName);
	}

	/**
	 * Returns the height of the font.
	 * 
	 * @return The height of the font.
	 */
	public int getFontHeight() {
		return fontStyle.getFontHeight();
	}

	/**
	 * Sets the height of the font.
	 * 
	 * @param fontHeight
	 *            The new height for the font.
	 */
	public void setFontHeight(int fontHeight) {
		int oldValue = fontStyle.getFontHeight();
		fontStyle.setFontHeight(fontHeight);
		// PropertyChangeSupport drops the event when old and new are equal, so setting the same
		// height notifies nobody. The other setters behave the same way.
		firePropertyChange(PROP_FONT_SIZE, new Integer(oldValue), new Integer(
				fontHeight));
	}

	/**
	 * Returns whether or not the font is bold.
	 * 
	 * @return Whether or not the font is bold.
	 */
	public boolean isBold() {
		return fontStyle.isBold();
	}

	/**
	 * Sets whether the font is bold or not.
	 * 
	 * @param isBold
	 *            Whether the font is bold or not.
	 */
	public void setBold(boolean isBold) {
		boolean oldValue = fontStyle.isBold();
		fontStyle.setBold(isBold);
		firePropertyChange(PROP_FONT_BOLD, new Boolean(oldValue), new Boolean(
				isBold));
	}

	/**
	 * Returns whether or not the font is italic.
	 * 
	 * @return Whether or not the font is italic.
	 */
	public boolean isItalic() {
		return fontStyle.isItalic();
	}

	/**
	 * Sets whether the font is italic or not.
	 * 
	 * @param isItalic
	 *            Whether the font is italic or not.
	 */
	public void setItalic(boolean isItalic) {
		boolean oldValue = fontStyle.isItalic();
		fontStyle.setItalic(isItalic);
		firePropertyChange(PROP_FONT_ITALIC, new Boolean(oldValue),
				new Boolean(isItalic));
	}

	/**
	 * Returns the font color.
	 * 
	 * @return The RGB value of the font color.
	 */
	public int getFontColor() {
		return fontStyle.getFontColor();
	}

	/**
	 * Sets the color into which the text is rendered.
	 * 
	 * @param rgb The rgb value.
	 */
	public void setFontColor(int rgb) {
		int oldValue = fontStyle.getFontColor();
		fontStyle.setFontColor(rgb);
		firePropertyChange(PROP_FONT_COLOR, new Integer(oldValue), new Integer(
				rgb));
	}

	public void resetFontColor() {
		setFontColor(0); // black
	}

	// ---------- line color -----------------

	/** The line color */
	private int lineColor = 0; // black

	/**
	 * Returns the rgb line color.
	 * 
	 * @return The rgb line color.
	 */
	public int getLineColor() {
		return lineColor;
	}

	/**
	 * Sets rgb the line color rgb value, but does not trigger any actions.
	 * 
	 * @param rgb
	 *            The new rgb value.
	 */
	public void setLineColorRaw(int rgb) {
		// Only the field changes and no listener is notified, as when loading.
		lineColor = rgb;
	}

	/**
	 * Sets the line color and triggers the corresponding actions
	 * 
	 * @param rgb
	 *            The new rgb value.
	 */
	public void setLineColor(int rgb) {
		int oldValue = lineColor;
		lineColor = rgb;
		firePropertyChange(PROP_LINE_COLOR, new Integer(oldValue), new Integer(
				rgb));
	}

	/**
	 * Reset the line color to black.
	 */
	public void resetLineColor() {
		setLineColor(0); // black
	}

	// ------ fill color ----------------

	/** RGB fill color */
	private int fillColor = 16777215; // white

	/**
	 * Returns the rgb fill color.
	 * 
	 * @return The rgb fill color.
	 */
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * Sets rgb fill color rgb value, but does not trigger any actions.
	 * 
	 * @param rgb
	 *            The new rgb value.
	 */
	public void setFillColorRaw(int rgb) {
		fillColor = rgb;
	}

	/**
	 * Sets the fill color and triggers the corresponding actions
	 * 
	 * @param rgb
	 *            The new rgb value.
	 */
	public void setFillColor(int rgb) {
		int oldValue = fillColor;
		fillColor = rgb;
		firePropertyChange(PROP_FILL_COLOR, new Integer(oldValue), new Integer(
				rgb));
	}

	/**
	 * Reset the fill color to white.
	 */
	public void resetFillColor() {
		setFillColor(16777215);
	}

	/**
	 * Copy the generic element style settings into new font settings
	 */
	public FontSettings toStyleModel() {
		// Builds a new FontSettings from the current values. Later changes to this model do not
		// reach it.
		FontSettings settings = new FontSettings();
		settings.setFontName(getFontName());
		settings.setFontHeight(getFontHeight());
		settings.setFontColor(getFontColor());
		settings.setBold(isBold());
		settings.setItalic(isItalic());
		settings.setBackgroundColorValue(getFillColor());
		settings.setOpacity(getLineColor());
		return settings;
	}

	public Point getLocation() {
		return null;
	}

	public Dimension getSize() {
		return null;
	}

	public void setSize(Dimension size) {
	}

	/**
	 * Update the diagram with the settings in the font settings.
	 * Triggers property changes so the diagram updates.
	 * 
	 * @param settings
	 */
	public void applyStyle(FontSettings settings) {
		// Each setter fires its own event, so listeners may see up to seven separate notifications
		// rather than one.
		setFontName(settings.getFontName());
		setFontHeight(settings.getFontHeight());
		setFontColor(settings.getFontColor());
		setBold(settings.isBold());
		setItalic(settings.isItalic());

		setFillColor(settings.getBackgroundColor());
		setLineColor(settings.getTransparency());
	}

	/**
	 * Notify listeners that the element should potentially resize itself so
	 * that all content fits in after the content has been updated
	 */
	public void notifyAutoSize() {
		// With both values null, PropertyChangeSupport never treats the event as unchanged, so it
		// always reaches listeners.
		firePropertyChange(PROP_AUTO_SIZE, null, null);
	}

	/**
	 * Append a few blanks to make nesting more obvious
	 * @param buff
	 * @param indentLevel
	 */
	public void appendIndent(StringBuffer buff, int indentLevel) {
		// Appends two blanks per level, so level 3 adds six spaces. Zero or a negative level adds
		// nothing.
		for (int i = 0; i < indentLevel; i++) {
			buff.append("  ");
		}
	}

	// XML Persistence ------------------------------------

	/**
	 * Format given location and size as gmf style layout constraint
	 */
	public XmlElement2 toLayoutConstraint() {
		// getLocation and getSize return null here, so only subclasses that override both produce
		// a constraint. Otherwise this returns null.
		Point location = getLocation();
		Dimension size = getSize();
		if (location == null || size == null)
			return null;
		
		XmlElement2 layoutConstraintElement = new XmlElement2("layoutConstraint",null);
		layoutConstraintElement.setAttribute("x",location.x);
		layoutConstraintElement.setAttribute("y",location.y);
		layoutConstraintElement.setAttribute("width",size.width);
		layoutConstraintElement.setAttribute("height",size.height);
		return layoutConstraintElement;
	}	
	
	/**
	 * Write style settings to xml
	 */
	public XmlElement2 toStylesElement() {
		XmlElement2 styles = new XmlElement2("styles",null);
    	styles.setAttribute("fontName",getFontName());
     	styles.setAttribute("fontHeight",getFontHeight());
     	// Booleans are stored as 1 or 0. loadStyles reads them back by comparing with 1.
     	styles.setAttribute("bold",isBold()?1:0);
     	styles.setAttribute("italic",isItalic()?1:0);
     	styles.setAttribute("fontColor",getFontColor());

     	styles.setAttribute("fillColor",getFillColor());
     	styles.setAttribute("lineColor",getLineColor());  	
		return styles;
	}

	/**
	 * Set the element location in the diagram from xml persistence
	 * @param newLocation
	 */
	public void setLocation(Point newLocation) {
		// implemented in subclasses	
	}

	/**
	 * Set the element size in pixels from xml
	 * @param newDimension element size in pixels
	 */
	public void setDimension(Dimension newDimension) {
		// implemented in subclasses
	}

	/**
	 * These defaults fill in missing layout attributes in loadLayoutConstraint. Subclasses may
	 * override them.
	 */
	public int getDefaultX() {
		return 10;
	}

	public int getDefaultY() {
		return 10;
	}

	public int getDefaultWidth() {
		return 120;
	}

	public int getDefaultHeight() {
		return 40;
	}

	/**
	 * Read location and dimension from xml model
	 * 
	 * @param node
	 */
	public void loadLayoutConstraint(XmlElement2 node) {
		// missing attributes are filled in with defaults
		int x = node.getIntAttribute("x",getDefaultX());
		int y = node.getIntAttribute("y",getDefaultY());
		int width = node.getIntAttribute("width",getDefaultWidth());
		int height = node.getIntAttribute("height",getDefaultHeight());

		// position
		setLocation(new Point(x, y));
		// setLocation and setDimension do nothing here, so only overriding subclasses keep the
		// loaded values.
		setDimension(new Dimension(width, height));
	}

	/**
	 * This is the fallback for a missing fillColor attribute in loadStyles.
	 */
	public int getDefaultFillColor() {
		return 0xFFFFFF; // white
	}
	
	public int getDefaultLineColor() {
		return 0; // black
	}	
	/**
	 * Read style settings from xml model
	 * 
	 * @param styles
	 */
	public void loadStyles(XmlElement2 styles) {
	
		// This writes into fontStyle directly rather than through setFontName and the like, so
		// loading notifies no listeners.
		fontStyle.setFontName(styles.getStringAttribute("fontName","Arial"));
		fontStyle.setFontHeight(styles.getIntAttribute("fontHeight",8));
		// A missing bold or italic attribute reads as 1. toStylesElement always writes both
		// attributes.
		fontStyle.setBold(styles.getIntAttribute("bold",1)==1); // default: bold
		fontStyle.setItalic(styles.getIntAttribute("italic",1)==1); // default :italic
		fontStyle.setFontColor(styles.getIntAttribute("fontColor",0x0));

		// don't use the set methods since they will fire off events
		fillColor = styles.getIntAttribute("fillColor",getDefaultFillColor());
		lineColor = styles.getIntAttribute("lineColor",getDefaultLineColor());
	}
	
	/**
	 * Parse, split and trim a comma separated string into an arraylist of strings.
	 * 
	 * @param commaSeparated
	 */
	public List splitCommaSeparated(String commaSeparated) {
		// StringTokenizer skips empty tokens, so "a,,b" gives [a, b] and " a , b " gives [a, b].
		// An empty string gives an empty list, and null throws NullPointerException.
		StringTokenizer tokens = new StringTokenizer(commaSeparated, ",");
		List values = new ArrayList();
		String value;
		while (tokens.hasMoreTokens()) {
			value = tokens.nextToken();
			if (value != null)
				value = value.trim();
			values.add(value);
		}
		return values;
	}
	// -----------------------------------------------------	
}
