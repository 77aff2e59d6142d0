/*
 * Extends a JFace table viewer so that rows of a DbContext are fetched one at a time and appended
 * as the user nears the end of the table. Cell editing goes through this viewer to a modifier
 * supplied by the caller. Column properties are the column indices as strings, so canModify can
 * record the edited column, which the traverse listener from addTraverseHandling uses to move the
 * editor across cells and rows. Scroll bar and key listeners added in initialize decide when to
 * fetch.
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
 * Fetches rows from a DbContext one at a time on scroll, paging or moving past the last row, and
 * routes cell editing through itself.
 */
public class LazyLoadingTableViewer extends TableViewer implements
		ICellModifier, SelectionListener, KeyListener {
	/**
	 * Taken from the length of the array given to setCellEditors, 0 for null; setColumnCount does
	 * not change it.
	 */
	private int columnCount = 0;

	private DbContext source = null;

	/**
	 * Set to the negation of source.isOpen() in setSource and after each fetch; while true,
	 * widgetSelected ignores scroll bar events.
	 */
	private boolean hasMore = true;

	private Table table = null;

	private ScrollBar verticalBar = null;

	public LazyLoadingTableViewer(Composite parent) {
		super(parent);
		initialize();
	}

	public LazyLoadingTableViewer(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	public LazyLoadingTableViewer(Table table) {
		super(table);
		initialize();
	}

	private void initialize() {
		userModifier = null;
		editColumn = 0;
		// Calls the superclass directly because the override below only stores the caller's
		// modifier; going through it would make this viewer delegate to itself.
		super.setCellModifier(this);
		table = getTable();
		verticalBar = table.getVerticalBar();
		verticalBar.addSelectionListener(this);
		table.addKeyListener(this);
	}

	private ICellModifier userModifier;

	private int editColumn;

	private static final int BATCH_SIZE = 30;

	public boolean canModify(Object element, String property) {
		// Property names must parse as integers, as setColumnCount makes them, or this throws
		// NumberFormatException.
		editColumn = Integer.parseInt(property);
		if (userModifier != null) {
			return userModifier.canModify(element, property);
		}
		return false;
	}

	public Object getValue(Object element, String property) {
		if (userModifier != null) {
			return userModifier.getValue(element, property);
		}
		return "";
	}

	public void modify(Object element, String property, Object value) {
		if (userModifier != null) {
			userModifier.modify(element, property, value);
		}
	}

	public void setCellModifier(ICellModifier modifier) {
		userModifier = modifier;
	}

	/**
	 * For cols 3 the properties become "0", "1", "2".
	 */
	public void setColumnCount(int cols) {
		String[] props = new String[cols];
		for (int idx = 0; idx < cols; ++idx) {
			props[idx] = Integer.toString(idx);
		}
		super.setColumnProperties(props);
	}

	public void setCellEditors(CellEditor[] editors) {
		super.setCellEditors(editors);
		columnCount = editors == null ? 0 : editors.length;
	}

	public void editCell(int row, int col) {
		Object element = getElementAt(row);
		if (element != null) {
			editElement(element, col);
		}
	}

	public void addTraverseHandling(CellEditor editor) {
		editor.getControl().addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS
						|| event.detail == SWT.TRAVERSE_TAB_NEXT
						|| event.detail == SWT.TRAVERSE_RETURN
						|| ((event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) && (event.keyCode == SWT.ARROW_UP))
						|| ((event.detail == SWT.TRAVERSE_ARROW_NEXT) && (event.keyCode == SWT.ARROW_DOWN))) {

					// Stops the default traversal so the editor moves only as coded below.
					event.doit = false; // we do it

					Table table = getTable();

					// Shift+Tab in column 0 of row 5 opens the last column of row 4; in row 0
					// nothing happens.
					if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						if (editColumn > 0) {
							int r = table.getSelectionIndex();
							editCell(r, editColumn - 1);
						} else {
							int r = table.getSelectionIndex() - 1;
							if (r > -1) {
								editCell(r, columnCount - 1);
							}
						}
					} else if (event.detail == SWT.TRAVERSE_RETURN
							|| event.detail == SWT.TRAVERSE_TAB_NEXT) {
						// With three columns, Tab or Return in column 2 goes to column 0 of the
						// next row, fetching one row first when the last loaded row is being
						// edited.
						if (columnCount > editColumn + 1) {
							int r = table.getSelectionIndex();
							editCell(r, editColumn + 1);
						} else {
							int r = table.getSelectionIndex() + 1;
							if (r < table.getItemCount()) {
								editCell(r, 0);
							} else {
								ChangeRecord row = loadNextBatch();
								if (row != null) {
									editCell(r, 0);
								}
							}
						}
					} else if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS
							&& event.keyCode == SWT.ARROW_UP) {

						int r = table.getSelectionIndex() - 1;
						if (r > -1) {
							editCell(r, editColumn);
						}

					} else if (event.detail == SWT.TRAVERSE_ARROW_NEXT
							&& event.keyCode == SWT.ARROW_DOWN) {

						int r = table.getSelectionIndex() + 1;
						if (r < table.getItemCount()) {
							editCell(r, editColumn);
						} else {
							ChangeRecord row = loadNextBatch();
							if (row != null) {
								editCell(r, editColumn);
							}
						}

					}
				}
			}
		});
	}

	public int getEditColumn() {
		return editColumn;
	}

	/**
	 * The source must not be null, since isOpen is called on it before it becomes the viewer
	 * input.
	 */
	public void setSource(DbContext source) {
		this.source = source;
		this.hasMore = !source.isOpen();
		super.setInput(source);
	}

	/**
	 * Fetches a single row per call; a failing nextRow is reported to the user and treated like no
	 * row, returning null, as does a null or closed source.
	 */
	private ChangeRecord loadNextBatch() {
		if (source != null && source.isOpen()) {
			ChangeRecord dataRow = null;
			try {
				dataRow = source.nextRow();
			} catch (Exception ex) {
				ErrorReporter.showError(getTable().getShell(),
						ex.getLocalizedMessage());
			}
			this.hasMore = !source.isOpen();
			if (dataRow == null) {
				return null;
			} 
			add(dataRow);
			return dataRow;
		}
		return null;
	}

	/**
	 * Stops at the first call that returns null, so false means fewer than count rows were added.
	 */
	private boolean loadBatches(int count) {
		for (int i = 0; i < count; ++i) {
			if (loadNextBatch() == null) {
				return false;
			}
		}
		return true;
	}

	public void widgetSelected(SelectionEvent e) {
		if (hasMore) {
			return;
		}
		if (e.detail == SWT.ARROW_DOWN) {
			// With maximum 100 and thumb 20, selection 79 gives 99, above 98, so one row is
			// fetched and revealed.
			if (verticalBar.getSelection() + verticalBar.getThumb() > verticalBar
					.getMaximum() - 2) {
				ChangeRecord row = loadNextBatch();
				if (row != null) {
					this.reveal(row);
				}
			}
		} else if (e.detail == SWT.PAGE_DOWN) {
			// Page down also counts one page increment ahead, then asks for up to BATCH_SIZE rows.
			if (verticalBar.getSelection() + verticalBar.getThumb()
					+ verticalBar.getPageIncrement() > verticalBar.getMaximum()
					- 2) {
				loadBatches(BATCH_SIZE);
			}
		} else if (e.detail == 0) // no arrow button (up or down), moving the
									// position snapped to a particular place
		{
			if (verticalBar.getSelection() + verticalBar.getThumb() > verticalBar
					.getMaximum() - 2) {
				loadBatches(BATCH_SIZE);
			}
		} else if (e.detail == SWT.END) {
			// Going to the end fetches up to BATCH_SIZE rows without checking the position.
			loadBatches(BATCH_SIZE);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ARROW_DOWN) {
			// Only a down arrow on the last loaded row fetches a row.
			if (table.getSelectionIndex() == table.getItemCount() - 1) {
				ChangeRecord row = loadNextBatch();
				if (row != null) {
					this.reveal(row);
				}
			}
		} else if (e.keyCode == SWT.PAGE_DOWN) {
			if (verticalBar.getSelection() + verticalBar.getThumb()
					+ verticalBar.getPageIncrement() > verticalBar.getMaximum()
					- 2) {
				loadBatches(BATCH_SIZE);
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}
}
