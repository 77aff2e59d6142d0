package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.ISaveablePart;

/**
 * Makes the saveable part that the database tree hands out in the perspectives that have nothing
 * to save (schema, relation and relation tree). It is never dirty, so Save and Save As stay
 * disabled while the tree is the active part.
 */
public class SelectionAdapterFactory {

	public static ISaveablePart create() {
		return new ISaveablePart() {

			public void doSave(IProgressMonitor monitor) {
			}

			public void doSaveAs() {
			}

			public boolean isDirty() {
				return false;
			}

			public boolean isSaveAsAllowed() {
				return false;
			}

			public boolean isSaveOnCloseNeeded() {
				return false;
			}
		};
	}
}
