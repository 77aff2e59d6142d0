/*
 * An outline view that takes its content from the ER model view in the same workbench page rather
 * than from the active editor. getAdapter answers IContributedContentsView and ModelView requests
 * with that view part, found by view id on each call through getBootstrapPart. It answers
 * ISaveablePart requests with the ModelViewManager singleton's saveable part and passes other
 * types to ContentOutline.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.ModelViewManager;

import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.views.contentoutline.ContentOutline;

public class ModelViewOutline extends ContentOutline {

	public ModelViewOutline() {
		super();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IContributedContentsView.class) {
			return new IContributedContentsView() {
				public IWorkbenchPart getContributingPart() {
					return ModelViewOutline.this.getContributingEditor();
				}
			};
		} else if (adapter == ModelView.class) {
			return getContributingEditor();
		} else if (adapter == ISaveablePart.class) {
			return ModelViewManager.getInstance().getSaveablePart();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Returns the ER model view part, if it is present in the page of this outline.
	 */
	public IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			IViewReference[] viewRefs = page.getViewReferences();
			if (viewRefs != null && viewRefs.length > 0) {
				for (int i = 0; i < viewRefs.length; i++) {
					if ("com.prisavik.sqledge.modelview.modelview".equals(viewRefs[i].getId())) {
						// getPart(true) restores the view if it has not been created yet; the
						// first reference with the matching id wins.
						return viewRefs[i].getPart(true);
					}
				}
			}
		}
		// Null when the page is missing or holds no such view, so adapter callers receive null as
		// well.
		return null;
	}

	/*
	Returns the ER Model view found by getBootstrapPart()
	*/
	private IWorkbenchPart getContributingEditor() {
		return getBootstrapPart();
	}

	/*
	 * Only model views contribute to this outline.
	 */
	public boolean isImportant(IWorkbenchPart part) {
		return part instanceof ModelView;
	}
}
