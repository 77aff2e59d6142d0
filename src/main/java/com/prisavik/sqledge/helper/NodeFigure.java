/*
 * Draw2d figure for a table node: an opaque box with a border, whose ToolbarLayout stacks the
 * given title label above a TableColumnsFigure body. The style setters push fonts and colors into
 * both parts and then repaint.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class NodeFigure extends Figure {

	/**
	 * Being static, this color is shared by every NodeFigure.
	 */
	public static Color backgroundColor = new Color(null, 255, 255, 206);
	private TableColumnsFigure body = new TableColumnsFigure();
	private Label titleLabel;
	private LineBorder border;
	
	public NodeFigure(Label titleLabel) {
		
		setLayoutManager(new ToolbarLayout());
		border = new LineBorder(ColorConstants.black, 1);
		setBorder(border);
		setBackgroundColor(backgroundColor); 
		setOpaque(true);
		
		this.titleLabel = titleLabel;
		add(titleLabel);
		add(body);
	}
	
	public TableColumnsFigure getBody() {
		return body;
	}
	
	/**
	 * The title font and the body's second font are always bold, and only the first body font
	 * follows isBold; isItalic applies to all three. Fonts come from FontCache2's shared instance,
	 * using the first FontData of each descriptor.
	 */
	public void setFontStyle(String name, int pt, boolean isBold, boolean isItalic) {
		FontDescriptor fdHeader = FontDescriptor.createFrom(name, pt, SWT.BOLD | (isItalic ? SWT.ITALIC : 0));
		FontDescriptor fdBody = FontDescriptor.createFrom(name, pt, (isBold ? SWT.BOLD : SWT.NORMAL) | (isItalic ? SWT.ITALIC : 0));
		FontDescriptor fdSystem = FontDescriptor.createFrom(name, pt, SWT.BOLD | (isItalic ? SWT.ITALIC : 0));
		
		FontCache2 fc = FontCache2.getInstance();
		titleLabel.setFont(fc.getFont(null, fdHeader.getFontData()[0]));
		body.setLabelFonts(fc.getFont(null, fdBody.getFontData()[0]), fc.getFont(null, fdSystem.getFontData()[0]));
		repaint();
		
	}
	
	public void setTextColor(Color textColor) {
		titleLabel.setForegroundColor(textColor);
		body.setForeground(textColor);
		repaint();
	}
	
	public void setBorderColor(Color borderColor) {
		border.setColor(borderColor);
		body.setBorderColor(borderColor);
		repaint();
	}
	
}
