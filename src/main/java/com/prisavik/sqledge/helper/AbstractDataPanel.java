package com.prisavik.sqledge.helper;

import org.eclipse.ui.part.ViewPart;

/**
 * Base of the table-like views (columns, indexes, foreign keys, relation tree, query results).
 * Each subclass builds its own controls and takes the focus itself.
 */
public abstract class AbstractDataPanel extends ViewPart {
}
