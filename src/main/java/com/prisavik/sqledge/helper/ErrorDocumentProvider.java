/*
 * Serves a fixed SQL text with error markers to a text editor. The constructor wraps the SQL in
 * one SqlDocument and turns each CompileError into an error annotation in one AnnotationModel.
 * Both are returned for any element passed in. Lifecycle, listener and save methods do nothing,
 * saving and modifying are reported as unavailable, both stamps are 0 and the status is null, so
 * the editor shows the content without ever writing it back.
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

public class ErrorDocumentProvider implements IDocumentProvider, IDocumentProviderExtension {

	/**
	 * This is the workbench's standard error annotation type, so the editor draws these
	 * annotations with its usual error styling.
	 */
	private static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
	private SqlDocument document;
	private AnnotationModel annotationModel;

	public ErrorDocumentProvider(String sql, List errors) {
		document = new SqlDocument(sql);
		annotationModel = new AnnotationModel();
		addErrorAnnotations(errors);
	}

	/**
	 * For each CompileError, index is shown as the line, length as the column and label as the
	 * message. Width is the document offset. E.g. index 3, length 7, label "x" gives "line 3,
	 * column 7: x".
	 */
	private void addErrorAnnotations(List errors) {
		// A null or empty list leaves the model without annotations. Any other element must be a
		// CompileError or the cast fails.
		if (errors == null || errors.isEmpty()) return;
		Iterator it = errors.iterator();
		while (it.hasNext()) {
			CompileError columnInfo = (CompileError) it.next();
			StringBuffer text = new StringBuffer();
			text.append("line ").append(columnInfo.getIndex()).append(", column ").append(columnInfo.getLength());
			text.append(": ").append(columnInfo.getLabel());
			// The annotation is marked non-persistent, so it exists only in this in-memory model.
			Annotation anno = new Annotation(ERROR_ANNOTATION_TYPE, false, text.toString());
			// Each marker covers a single character at the offset taken from getWidth.
			Position pos = new Position(columnInfo.getWidth(), 1);
			annotationModel.addAnnotation(anno, pos);
		}
	}

	public void aboutToChange(Object element) {

	}

	public void addElementStateListener(IElementStateListener listener) {

	}

	public boolean canSaveDocument(Object element) {
		return false;
	}

	public void changed(Object element) {

	}

	public void connect(Object element) throws CoreException {

	}

	public void disconnect(Object element) {

	}

	/**
	 * Every element shares the one model built in the constructor, so all editors opened through
	 * this provider show the same markers.
	 */
	public IAnnotationModel getAnnotationModel(Object element) {
		return annotationModel;
	}

	public IDocument getDocument(Object element) {
		return document;
	}

	public long getModificationStamp(Object element) {
		return 0;
	}

	public long getSynchronizationStamp(Object element) {
		return 0;
	}

	public boolean isDeleted(Object element) {
		return false;
	}

	public boolean mustSaveDocument(Object element) {
		return false;
	}

	public void removeElementStateListener(IElementStateListener listener) {

	}

	public void resetDocument(Object element) throws CoreException {

	}

	public void saveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
			throws CoreException {

	}

	public IStatus getStatus(Object element) {
		return null;
	}

	public boolean isModifiable(Object element) {
		return false;
	}

	public boolean isReadOnly(Object element) {
		return false;
	}

	public boolean isStateValidated(Object element) {
		return false;
	}

	public void setCanSaveDocument(Object element) {

	}

	public void synchronize(Object element) throws CoreException {

	}

	public void updateStateCache(Object element) throws CoreException {

	}

	public void validateState(Object element, Object computationContext) throws CoreException {

	}

}
