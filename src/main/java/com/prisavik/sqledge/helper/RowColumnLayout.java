/*
 * Lays out a container's children in a two-column grid: child i goes to column i % 2, each column
 * is as wide as its widest child, and each row is as tall as its tallest child.
 * calculatePreferredSize derives the grid size from the children's preferred sizes. layout builds
 * one row of rectangles at a time in a per-call WorkingData and hands each row to placeRows, which
 * aligns and positions it. A Transposer, enabled in vertical mode, swaps width and height so the
 * same code serves both orientations.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.draw2d.AbstractHintLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transposer;

public class RowColumnLayout extends AbstractHintLayout {

	/**
	 * Scratch state for one layout call; cursorY persists across rows, while the other counters
	 * are cleared after each row.
	 */
	class WorkingData {
		public final RowColumnLayout owner;
		public int rowHeight, totalWidth, rowCount;
		public int cursorX, cursorY, clientWidth;
		public Rectangle[] rectangles;
		public Rectangle clientRect;
		public IFigure figures[];

		public WorkingData() {
			owner = RowColumnLayout.this;
		}
	}

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_START = 1;
	public static final int ALIGN_END = 2;
	public static final boolean HORIZONTAL = true;
	public static final boolean VERTICAL = false;

	public boolean horizontal = HORIZONTAL;
	public boolean sameHeight = false;
	public Transposer transposer;
	private WorkingData workingData;
	public int majorAlignment;
	public int minorAlignment;
	public int columnSpacing;
	public int rowSpacing;

	public RowColumnLayout() {
		transposer = new Transposer();
		transposer.setEnabled(!horizontal);
		majorAlignment = 1;
		minorAlignment = 1;
		columnSpacing = 5;
		rowSpacing = 5;
		workingData = null;
	}

	/**
	 * The transposer first follows the field default, then setHorizontal switches it only when the
	 * argument differs.
	 */
	public RowColumnLayout(boolean horizontal) {
		transposer = new Transposer();
		transposer.setEnabled(!this.horizontal);
		majorAlignment = 1;
		minorAlignment = 1;
		columnSpacing = 5;
		rowSpacing = 5;
		workingData = null;
		setHorizontal(horizontal);
	}

	/**
	 * Example with spacing 5 and no insets: children 30x10, 50x12, 40x8 and 20x9 give column
	 * widths 40 and 50 and row heights 12 and 9. The result is 95 wide (40+5+50) and 26 high
	 * (12+5+9), before insets are added and the border's preferred size is merged in.
	 */
	public Dimension calculatePreferredSize(IFigure container, int wHint,
			int hHint) {
		if (wHint > -1)
			wHint = Math.max(0, wHint - container.getInsets().getWidth());
		if (hHint > -1)
			hHint = Math.max(0, hHint - container.getInsets().getHeight());
		int majorHint;
		// Only the hint along the major axis is kept; the other is passed to the children as -1.
		if (isHorizontal()) {
			majorHint = wHint;
			hHint = -1;
		} else {
			majorHint = hHint;
			wHint = -1;
		}

		if (majorHint < 0) {
			majorHint = 2147483647;
		}

		Dimension prefSize = new Dimension();
		int nextRowHeight = 0;
		// number of columns
		int children = 2;
		int[] colWidths = new int[children];
		List figures = container.getChildren();
		for (int i = 0; i < children; i++)
			colWidths[i] = 0;

		int currentRow = 0;
		for (int i = 0; i < figures.size(); i++) {
			IFigure child = (IFigure) figures.get(i);
			Dimension d = transposer.t(getChildPreferredSize(child, wHint,
					hHint));
			currentRow = i % children;
			colWidths[currentRow] = Math.max(colWidths[currentRow], d.width);

			// Returning to column 0 closes the previous row, adding its height plus the row
			// spacing.
			if (currentRow == 0) {
				if (i > 0)
					prefSize.height += nextRowHeight + getRowSpacing();
				nextRowHeight = d.height;
			} else {
				nextRowHeight = Math.max(nextRowHeight, d.height);
			}
		}

		prefSize.height += nextRowHeight;
		prefSize.width = 0;
		for (int i = 0; i < children; i++) {
			if (i > 0)
				prefSize.width += getColumnSpacing();
			prefSize.width += colWidths[i];
		}
		prefSize = transposer.t(prefSize);
		prefSize.width += container.getInsets().getWidth();
		prefSize.height += container.getInsets().getHeight();
		prefSize.union(getBorderPreferredSize(container));
		return prefSize;
	}

	public Dimension getChildPreferredSize(IFigure figure, int wHint, int hHint) {
		return figure.getPreferredSize(wHint, hHint);
	}

	public int getMajorAlignment() {
		return majorAlignment;
	}

	public int getRowSpacing() {
		return rowSpacing;
	}

	public int getMinorAlignment() {
		return minorAlignment;
	}

	public int getColumnSpacing() {
		return columnSpacing;
	}

	private void resetWorkingData() {
		workingData.cursorX = 0;
		workingData.rowHeight = 0;
		workingData.totalWidth = 0;
		workingData.rowCount = 0;
	}

	private void initWorkingData(IFigure container) {
		workingData.figures = new IFigure[container.getChildren().size()];
		workingData.rectangles = new Rectangle[workingData.figures.length];
		workingData.clientWidth = workingData.clientRect.width;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public boolean isSensitiveHorizontally(IFigure container) {
		return isHorizontal();
	}

	public boolean isSensitiveVertically(IFigure container) {
		return !isHorizontal();
	}

	/**
	 * Fresh WorkingData is created on each call and cleared at the end, so no state carries over
	 * between layouts.
	 */
	public void layout(IFigure container) {
		workingData = new WorkingData();
		Rectangle area = container.getClientArea();
		workingData.clientRect = transposer.t(area);
		int wHint = -1;
		int hHint = -1;
		if (isHorizontal()) {
			wHint = container.getClientArea().width;
		} else {
			hHint = container.getClientArea().height;
		}
		initWorkingData(container);
		resetWorkingData();

		// number of columns
		int children = 2;
		int[] colWidths = new int[children];
		for (int i = 0; i < children; i++)
			colWidths[i] = 0;

		List figures = container.getChildren();

		int currentRow = 0;
		// This first pass fixes the column widths, so every rectangle in a column gets the same
		// width.
		for (int i = 0; i < figures.size(); i++) {
			IFigure child = (IFigure) figures.get(i);
			Dimension d = transposer.t(getChildPreferredSize(child, wHint,
					hHint));
			currentRow = i % children;
			colWidths[currentRow] = Math.max(colWidths[currentRow], d.width);
		}

		for (int i = 0; i < figures.size(); i++) {
			IFigure child = (IFigure) figures.get(i);
			Dimension d = transposer.t(getChildPreferredSize(child, wHint,
					hHint));
			currentRow = i % children;
			Rectangle rect = new Rectangle(0, 0, colWidths[currentRow], d.height);

			// Starting column 0 again flushes the pending row through placeRows before this child
			// is recorded.
			if (workingData.rowCount > 0 && currentRow == 0 && i > 0) {
				placeRows(container);
			}
			rect.x = workingData.cursorX;
			rect.y = workingData.cursorY;
			// The cursor and totalWidth advance by the column width plus the column spacing, so
			// totalWidth includes one trailing spacing that placeRows takes back.
			d.width = rect.width + getColumnSpacing();
			workingData.cursorX += d.width;
			workingData.totalWidth += d.width;
			workingData.rowHeight = Math.max(workingData.rowHeight, rect.height);
			workingData.figures[workingData.rowCount] = child;
			workingData.rectangles[workingData.rowCount] = rect;
			workingData.rowCount++;
		}

		if (workingData.rowCount != 0)
			placeRows(container);
		
		workingData = null;
	}

	/**
	 * Shifts the pending row horizontally by its free space: ALIGN_START shifts by none of it,
	 * ALIGN_CENTER by half, and any other value, such as ALIGN_END, by all of it. Example: client
	 * width 200, column widths 40 and 50 and spacing 5 give totalWidth 100 and xOffset
	 * 200-100+5=105, which centring halves to 52.
	 */
	public void placeRows(IFigure container) {
		int rowHeight = 0;
		int xOffset = 0;
		int majorAlignment = this.majorAlignment;
		int minorAlignment = this.minorAlignment;
		xOffset = workingData.clientRect.width - workingData.totalWidth
				+ getColumnSpacing();
		
		switch (majorAlignment) {
		case 0:
			xOffset /= 2;
			break;

		case 1:
			xOffset = 0;
			break;
		}
		
		for (int i = 0; i < workingData.rowCount; i++) {
			// With sameHeight, each cell is stretched to the row height. Otherwise it keeps its
			// own height, and the minor alignment moves it down by none, half or all of the gap.
			if (sameHeight) {
				workingData.rectangles[i].height = workingData.rowHeight;
			} else {
				int yOffset = workingData.rowHeight - workingData.rectangles[i].height;
				
				switch (minorAlignment) {
				case 0:
					yOffset /= 2;
					break;

				case 1:
					yOffset = 0;
					break;
				}
				
				Rectangle rect = workingData.rectangles[i];
				rect.y += yOffset;
			}
			Rectangle bounds = workingData.rectangles[i];
			bounds.x += xOffset;
			
			// Each rectangle is transposed back before it is applied, so vertical mode swaps the
			// axes again.
			setChildBounds(container, workingData.figures[i],
					transposer.t(workingData.rectangles[i]));
		}

		// resetWorkingData leaves cursorY alone, so the next row starts below this one.
		workingData.cursorY += getRowSpacing() + workingData.rowHeight;
		resetWorkingData();
	}

	public void setChildBounds(IFigure parent, IFigure child, Rectangle pref) {
		// Rectangle.SINGLETON is shared, so its origin is used at once, and pref is translated in
		// place.
		Rectangle clientArea = parent.getClientArea(Rectangle.SINGLETON);
		pref.translate(clientArea.x, clientArea.y);
		child.setBounds(pref);
	}

	public void setSameHeight(boolean b) {
		sameHeight = b;
	}

	/**
	 * Returns early if nothing changes; otherwise it invalidates the layout and sets the
	 * transposer for the new orientation.
	 */
	public void setHorizontal(boolean value) {
		if (horizontal == value)
			return;
		invalidate();
		horizontal = value;
		transposer.setEnabled(!horizontal);
	}

	public void setMajorAlignment(int majorAlignment) {
		this.majorAlignment = majorAlignment;
	}

	public void setRowSpacing(int i) {
		rowSpacing = i;
	}

	public void setMinorAlignment(int minorAlignment) {
		this.minorAlignment = minorAlignment;
	}

	public void setColumnSpacing(int i) {
		columnSpacing = i;
	}

}
