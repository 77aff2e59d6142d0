/*
 * Content outline whose adapters lead back to the model view open on the same page. getAdapter
 * resolves three interface classes by name, caches them in static fields and compares the
 * requested adapter against each in turn. Contributed-contents and model view requests resolve
 * through getBootstrapPart, which scans the page's view references for the model view id.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.ModelViewHolder;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.views.contentoutline.ContentOutline;

public class ModelViewOutline extends ContentOutline
{
	/**
	 * Filled on first use by getAdapter, so each Class.forName lookup runs once per class rather
	 * than on every adapter request.
	 */
	private static Class contributedContentsViewClass;
	private static Class modelViewClass;
	private static Class saveablePartClass;
	
	public ModelViewOutline()
	{
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter)
	{
		Class c = contributedContentsViewClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("org.eclipse.ui.part.IContributedContentsView");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			contributedContentsViewClass = c;
		}
		if (adapter == c)
		{
			return new IContributedContentsView()
			{
				@Override
				public IWorkbenchPart getContributingPart()
				{
					return getContributingEditor();
				}
			};
		}
		
		c = modelViewClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("com.prisavik.sqledge.modelview.ModelView");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			modelViewClass = c;
		}
		if (adapter == c)
		{
			return getContributingEditor();
		}

		c = saveablePartClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("org.eclipse.ui.ISaveablePart");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			saveablePartClass = c;
		}
		if (adapter == c)
		{
			// ISaveablePart requests are answered by the shared holder's current view, not by the
			// part found on this page.
			return ModelViewHolder.getInstance().getCurrentView();
		}
		
		return super.getAdapter(adapter);
	}

	public IWorkbenchPart getBootstrapPart()
	{
		IWorkbenchPage wp = this.getSite().getPage();
		if (wp == null)
			return null;
		
		IViewReference[] views = wp.getViewReferences();
		if (views != null && views.length > 0)
		{
			for (int i=0; i<views.length; i++)
			{
				if ("com.prisavik.sqledge.modelview.modelview".equals(views[i].getId()))
				{
					// getPart(true) restores the part if only its reference exists, so asking the
					// outline for an adapter can instantiate the model view.
					return views[i].getPart(true);
				}
			}
		}
		
		return null;
	}
	
	private IWorkbenchPart getContributingEditor()
	{
		return getBootstrapPart();
	}

	@Override
	public boolean isImportant(IWorkbenchPart part)
	{
		// The outline follows only ModelView parts; activating any other part leaves its current
		// page in place.
		return (part instanceof ModelView);
	}
}
