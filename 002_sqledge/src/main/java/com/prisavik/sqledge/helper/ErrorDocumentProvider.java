/*
 * Supplies a text editor with one fixed SqlDocument and one AnnotationModel, both built in the
 * constructor from SQL text and a list of ParseError objects. The element argument is ignored
 * everywhere, so every element gets the same document and model. The state and save methods only
 * return constant answers or do nothing, which leaves the provider with no save, reload or
 * listener support. Each error becomes an error annotation that covers one character at the
 * error's offset, with a message that starts with its line and column.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.IElementStateListener;

public class ErrorDocumentProvider implements IDocumentProvider, IDocumentProviderExtension
{
	/**
	 * This is the workbench's standard error annotation type, so editors draw these annotations
	 * with their usual error marking.
	 */
	private static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";

	private SqlDocument document;
	private AnnotationModel annotationModel;

	public ErrorDocumentProvider(String sqlText, List errorList)
	{
		super();

		document = new SqlDocument(sqlText);
		annotationModel = new AnnotationModel();
		addAnnotations(errorList);
	}

	@Override
	public IStatus getStatus(Object element)
	{
		// No status is kept for any element, so callers get null rather than an OK status.
		return null;
	}

	@Override
	public boolean isReadOnly(Object element)
	{
		return false;
	}

	@Override
	public boolean isModifiable(Object element)
	{
		// Reports the document as not modifiable for every element.
		return false;
	}

	@Override
	public boolean isDeleted(Object element)
	{
		return false;
	}

	@Override
	public boolean mustSaveDocument(Object element)
	{
		return false;
	}

	@Override
	public boolean canSaveDocument(Object element)
	{
		return false;
	}

	@Override
	public long getModificationStamp(Object element)
	{
		// Both stamps stay 0 because the document is never saved or reloaded through this
		// provider.
		return 0;
	}

	@Override
	public long getSynchronizationStamp(Object element)
	{
		return 0;
	}

	@Override
	public void updateStateCache(Object element) throws CoreException
	{		
	}

	@Override
	public boolean isStateValidated(Object element)
	{
		return false;
	}

	@Override
	public void synchronize(Object element) throws CoreException
	{
	}

	@Override
	public void saveDocument(
			IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
			throws CoreException
	{		
	}

	@Override
	public void setCanSaveDocument(Object element)
	{
	}

	@Override
	public void resetDocument(Object element) throws CoreException
	{		
	}

	@Override
	public void removeElementStateListener(IElementStateListener listener)
	{
	}

	@Override
	public void addElementStateListener(IElementStateListener listener)
	{
	}

	@Override
	public void validateState(Object element, Object computationContext) throws CoreException
	{
	}

	@Override
	public void changed(Object element)
	{
	}

	@Override
	public void aboutToChange(Object element)
	{
	}

	@Override
	public IDocument getDocument(Object element)
	{
		return document;
	}

	@Override
	public void disconnect(Object element)
	{
	}

	@Override
	public void connect(Object element) throws CoreException
	{
	}

	@Override
	public IAnnotationModel getAnnotationModel(Object element)
	{
		return annotationModel;
	}
	
	/**
	 * Every list element must be a ParseError, or the cast below throws ClassCastException.
	 */
	private void addAnnotations(List errorList)
	{
		// A null or empty list leaves the annotation model empty.
		if (errorList == null || errorList.isEmpty())
			return;
		
		Iterator iter = errorList.iterator();
		while (iter.hasNext())
		{
			ParseError err = (ParseError)iter.next();
			
			StringBuffer buf = new StringBuffer();
			buf.append("line ").append(err.getLine()).append(", column ").append(err.getColumn());
			buf.append(": ").append(err.getMessage());
			
			Annotation annotation = new Annotation(
					ERROR_ANNOTATION_TYPE, // The type of annotation
					false, // not persistent
					buf.toString()); // The actual text

			// The position uses the error's offset, which stays 0 unless setOffset was called, so
			// an error without an offset marks the first character.
			Position position = new Position(err.getOffset(), 1);

			annotationModel.addAnnotation(annotation, position);			
		}
	}
}
