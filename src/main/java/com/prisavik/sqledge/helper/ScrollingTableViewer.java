/*
 * Rows come from a DbContext one at a time through loadNextElement, which three triggers call:
 * scroll-bar events in widgetSelected, ARROW_DOWN and PAGE_DOWN presses in keyPressed, and Return,
 * Tab or arrow traversal out of a cell editor registered with addTraverseNavigation. The viewer
 * installs itself as its own cell modifier and forwards calls to the caller's modifier. canModify
 * stores the edited column in currentColumn, which the traversal listener reads to pick the next
 * cell. Column properties must be the decimal indexes made by initColumnProperties, and
 * columnCount comes from setCellEditors.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;

/**
 * Viewer that fetches rows from a DbContext on demand as the user scrolls or presses keys near
 * the bottom. It also wraps the caller's cell modifier so it can track which column is being
 * edited.
 */
public class ScrollingTableViewer extends TableViewer implements ICellModifier, SelectionListener, KeyListener {

	/**
	 * Rows fetched per page-down, End or NONE-detail scroll event; loading stops earlier when the
	 * model runs out.
	 */
	private static final int PAGE_SIZE = 30;

	/**
	 * Caller's modifier. While it is null, canModify returns false, getValue returns an empty
	 * string and modify does nothing.
	 */
	private ICellModifier modifier;

	private int columnCount = 0;

	private DbContext model = null;

	/**
	 * Column index parsed from the property last passed to canModify.
	 */
	private int currentColumn;

	/**
	 * Starts true, so widgetSelected ignores scroll events until setModel sets it from the model's
	 * open state.
	 */
	private boolean moreRowsAvailable = true;

	private Table table = null;

	private ScrollBar verticalBar = null;

	public ScrollingTableViewer(Composite parent) {
		super(parent);
		initialize();
	}

	public ScrollingTableViewer(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	public ScrollingTableViewer(Table table) {
		super(table);
		initialize();
	}

	/**
	 * Each constructor calls this. It passes this viewer to the superclass setCellModifier,
	 * because the override below only stores a delegate and never replaces this wrapper.
	 */
	private void initialize() {
		modifier = null;
		currentColumn = 0;
		super.setCellModifier((ICellModifier) this);
		table = getTable();
		verticalBar = table.getVerticalBar();
		verticalBar.addSelectionListener(this);
		table.addKeyListener(this);
	}

	/**
	 * Checks to see if the property of the element at the specified index can be
	 * modified
	 *
	 * @param element the element
	 * @param property the property
	 * @return true if the property of the element can be modified
	 */
	public boolean canModify(Object element, String property) {
		// Integer.parseInt throws NumberFormatException for a non-numeric property, so the
		// properties must come from initColumnProperties.
		currentColumn = Integer.parseInt(property);
		if (this.modifier != null) {
			return modifier.canModify(element, property);
		}
		return false;
	}

	/** Return the value of the element at the specified index mapping to the given property. */
	public Object getValue(Object element, String property) {
		if (this.modifier != null)
			return modifier.getValue(element, property);
		else
			return "";
	}

	/** Modifies the value of the element at the specified index mapping to the given property. */
	public void modify(Object element, String property, Object value) {
		if (this.modifier != null)
			modifier.modify(element, property, value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#setCellModifier(org.eclipse.jface.viewers.ICellModifier)
	 */
	public void setCellModifier(ICellModifier modifier) {
		this.modifier = modifier;
	}

	/**
	 * Names columns by index; a columnCount of 3 gives the properties "0", "1" and "2".
	 */
	public void initColumnProperties(int columnCount) {
		String[] props = new String[columnCount];

		for (int i = 0; i < props.length; i++) {
			props[i] = Integer.toString(i);
		}
		super.setColumnProperties(props);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#setCellEditors(org.eclipse.jface.viewers.CellEditor[])
	 */
	public void setCellEditors(CellEditor[] editors) {
		super.setCellEditors(editors);
		// Traversal wraps rows against this count; null editors make it 0.
		columnCount = (editors == null) ? 0 : editors.length;
	}

	/**
	 * Nothing is edited when the index has no element, such as -1 with no selection or one past
	 * the last row.
	 */
	public void editCell(int index, int column) {
		Object element = getElementAt(index);
		if (element == null)
			return;
		editElement(element, column);
	}

	/**
	 * In the editor control, Return, Tab, Shift+Tab, Up and Down move editing to a neighbouring
	 * cell. When the move goes past the last row, one more row is loaded from the model first.
	 */
	public void addTraverseNavigation(CellEditor cellEditor) {
		cellEditor.getControl().addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS
						|| (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS && e.keyCode == SWT.ARROW_UP)
						|| (e.detail == SWT.TRAVERSE_ARROW_NEXT && e.keyCode == SWT.ARROW_DOWN)) {
					// Cancels SWT's own traversal for these keys, so only the cell move below
					// takes place.
					e.doit = false;
					Table table = getTable();
					if (e.detail == SWT.TRAVERSE_RETURN) {
						int index;
						int column = currentColumn + 1;
						// Example: with 3 columns, Return in column 2 of row 9 out of 10 rows goes
						// to row 10, loading it first; if no row loads, nothing is edited.
						if (column < columnCount) {
							index = table.getSelectionIndex();
							editCell(index, currentColumn + 1);
						} else {
							index = table.getSelectionIndex() + 1;
							if (index < table.getItemCount()) {
								editCell(index, 0);
							} else {
								if (loadNextElement() != null)
									editCell(index, 0);
							}
						}
					} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						if (currentColumn > 0) {
							int index = table.getSelectionIndex();
							editCell(index, currentColumn - 1);
						} else {
							// From column 0, Shift+Tab goes to the last column of the previous
							// row; on the first row it does nothing.
							int index = table.getSelectionIndex() - 1;
							if (index > -1)
								editCell(index, columnCount - 1);
						}
					} else if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
						// Makes the same moves as Return: the next column, or column 0 of the next
						// row.
						if (columnCount <= currentColumn + 1) {
							int index = table.getSelectionIndex() + 1;
							if (index < table.getItemCount()) {
								editCell(index, 0);
							} else {
								if (loadNextElement() != null)
									editCell(index, 0);
							}
						} else {
							int index = table.getSelectionIndex();
							editCell(index, currentColumn + 1);
						}
					} else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS && e.keyCode == SWT.ARROW_UP) {
						// Up keeps the column; on the first row the index is -1 and nothing
						// happens.
						int index = table.getSelectionIndex() - 1;
						if (index > -1)
							editCell(index, currentColumn);
					} else if (e.detail == SWT.TRAVERSE_ARROW_NEXT && e.keyCode == SWT.ARROW_DOWN) {
						int index = table.getSelectionIndex() + 1;
						if (index < table.getItemCount()) {
							editCell(index, currentColumn);
						} else {
							if (loadNextElement() != null)
								editCell(index, currentColumn);
						}
					}

				}
			}
		});
	}

	public int getCurrentColumn() {
		return currentColumn;
	}

	public void setModel(DbContext model) {
		this.model = model;
		// Holds the inverse of isOpen. widgetSelected returns early while it is true.
		moreRowsAvailable = model.isOpen() ? false : true;
		super.setInput(model);
	}

	/**
	 * Fetches one row only while the model is open, and a failure from nextRow is shown to the
	 * user and treated as no row. moreRowsAvailable is refreshed after every fetch, so scroll
	 * handling stops once the model is closed. Returns the row added to the viewer, or null.
	 */
	private ChangeRecord loadNextElement() {
		if (model != null && model.isOpen()) {
			ChangeRecord row = null;
			try {
				row = model.nextRow();
			} catch (Exception e) {
				ErrorReporter.showError(getTable().getShell(), e.getLocalizedMessage());
			}
			moreRowsAvailable = model.isOpen() ? false : true;
			if (row == null)
				return null;
			add(row);
			return row;
		}
		return null;
	}

	/**
	 * Stops at the first missing row and returns true only when all count rows were added.
	 */
	private boolean loadElements(int count) {
		for (int i = 0; i < count; i++)
			if (loadNextElement() == null)
				return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// True means the model is closed or not set, so scroll events load nothing.
		if (moreRowsAvailable)
			return;
		if (e.detail == SWT.ARROW_DOWN) {
			// Loads one row when the thumb's end is within 2 of the maximum. Example: selection
			// 70, thumb 29 and maximum 100 give 99 > 98, so a row is loaded and revealed.
			if (verticalBar.getSelection() + verticalBar.getThumb() > (verticalBar.getMaximum() - 2)) {
				ChangeRecord row = loadNextElement();
				if (row != null) {
					reveal(row);
				}
			}
		} else if (e.detail == SWT.PAGE_DOWN) {
			// Adds the page increment, so the page about to come into view is the one tested.
			if (verticalBar.getSelection() + verticalBar.getThumb() + verticalBar.getPageIncrement() > (verticalBar.getMaximum() - 2)) {
				loadElements(PAGE_SIZE);
			}
		} else if (e.detail == SWT.NONE) {
			if (verticalBar.getSelection() + verticalBar.getThumb() > (verticalBar.getMaximum() - 2)) {
				loadElements(PAGE_SIZE);
			}
		} else if (e.detail == SWT.END) {
			// End loads a page without the position test.
			loadElements(PAGE_SIZE);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		// Loads one row only when the last row is selected. This path does not check
		// moreRowsAvailable, but loadNextElement still requires an open model.
		if (e.keyCode == SWT.ARROW_DOWN) {
			if (table.getSelectionIndex() == table.getItemCount() - 1) {
				ChangeRecord row = loadNextElement();
				if (row != null) {
					reveal(row);
				}
			}
		} else if (e.keyCode == SWT.PAGE_DOWN) {
			// Uses the same position test as the scroll bar's page-down branch.
			if (verticalBar.getSelection() + verticalBar.getThumb() + verticalBar.getPageIncrement() > (verticalBar.getMaximum() - 2)) {
				loadElements(PAGE_SIZE);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}
}
