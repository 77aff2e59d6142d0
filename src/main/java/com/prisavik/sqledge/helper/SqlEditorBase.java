package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.util.SQLEditorMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.FindNextAction;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * A view that shows its input in a source viewer, the way a text editor does: the document and its
 * annotation model come from the document provider, the colouring from the viewer configuration.
 * The annotations (for example compile errors) are drawn in the vertical ruler.
 */
public abstract class SqlEditorBase extends ViewPart
{
	private static final int VERTICAL_RULER_WIDTH = 12;

	private SourceViewerConfiguration viewerConfiguration;
	private IDocumentProvider documentProvider;
	private Annotation rangeIndicator;
	private IEditorInput editorInput;
	private SourceViewer viewer;
	private Map actions = new HashMap();

	public void setViewerConfiguration(SourceViewerConfiguration configuration)
	{
		viewerConfiguration = configuration;
	}

	public void setDocumentProvider(IDocumentProvider provider)
	{
		documentProvider = provider;
	}

	/**
	 * Called with each new input before it is connected; subclasses set the provider for it here.
	 */
	public void setDocumentProvider(IEditorInput input)
	{
	}

	public void installRangeIndicator(Annotation indicator)
	{
		rangeIndicator = indicator;
	}

	public ISourceViewer getEditorViewer()
	{
		return viewer;
	}

	/**
	 * Returns null when the view has no action under this id.
	 */
	public IAction getAction(String actionId)
	{
		return (IAction) actions.get(actionId);
	}

	/**
	 * Connects the input to the current document provider and shows it once the viewer exists.
	 */
	public void initEditor(IEditorInput input) throws PartInitException
	{
		try
		{
			documentProvider.connect(input);
		}
		catch (CoreException e)
		{
			throw new PartInitException(e.getStatus());
		}
		editorInput = input;
		if (viewer != null)
			showInput();
	}

	public void setInput(IEditorInput input) throws PartInitException
	{
		if (editorInput != null)
			documentProvider.disconnect(editorInput);
		setDocumentProvider(input);
		initEditor(input);
	}

	public void createPartControl(Composite parent)
	{
		viewer = new SourceViewer(parent, new VerticalRuler(VERTICAL_RULER_WIDTH, new DefaultMarkerAnnotationAccess()),
				SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.configure(viewerConfiguration);
		viewer.setRangeIndicator(rangeIndicator);
		if (editorInput != null)
			showInput();

		ResourceBundle bundle = SQLEditorMessages.getResourceBundle();
		actions.put(ITextEditorActionConstants.FIND, new FindReplaceAction(bundle, "Editor.FindReplace.", this));
		actions.put(ITextEditorActionConstants.FIND_NEXT, new FindNextAction(bundle, "Editor.FindNext.", this, true));
		actions.put(ITextEditorActionConstants.FIND_PREVIOUS, new FindNextAction(bundle, "Editor.FindPrevious.", this, false));
	}

	private void showInput()
	{
		viewer.setDocument(documentProvider.getDocument(editorInput), documentProvider.getAnnotationModel(editorInput));
		viewer.setEditable(documentProvider instanceof IDocumentProviderExtension
				&& ((IDocumentProviderExtension) documentProvider).isModifiable(editorInput));
	}

	public Object getAdapter(Class adapter)
	{
		if (viewer != null && IFindReplaceTarget.class.equals(adapter))
			return viewer.getFindReplaceTarget();
		return super.getAdapter(adapter);
	}

	public void setFocus()
	{
		viewer.getTextWidget().setFocus();
	}

	public void dispose()
	{
		if (editorInput != null)
			documentProvider.disconnect(editorInput);
		super.dispose();
	}
}
