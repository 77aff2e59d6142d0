/*
 * Configures a SQL source viewer: syntax coloring comes from the supplied scanner, formatting from
 * a strategy tied to the current connection and dialect, and annotations use a default hover.
 * Connection details can be set before or after the formatter is requested, because configure also
 * forwards them to the latest strategy.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class SqlSourceViewerConfiguration extends SourceViewerConfiguration{

    private SqlScanner scanner = null;
    private SqlFormattingStrategy formattingStrategy = null;
    private DatabaseConnection connection = null;
	private SqlDialect serverInfo = null;

    public SqlSourceViewerConfiguration(SqlScanner scanner) {
    	super();
    	this.scanner = scanner;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();

        // One damager-repairer serves the default content type only, rescanning damaged regions
        // with the shared scanner.
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
    }

    public void configure(List aliases, List columns, List caches) {
    	scanner.configure(aliases, columns, caches);
    }

    public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
        ContentFormatter formatter = new ContentFormatter();

		// A new strategy is made on each call and replaces the one configure updates; it is seeded
		// with whatever connection was stored so far, possibly null.
		formattingStrategy = new SqlFormattingStrategy();
		formattingStrategy.configure(connection, serverInfo);
		formatter.setFormattingStrategy(formattingStrategy, IDocument.DEFAULT_CONTENT_TYPE);

		return formatter;
	}

    /**
     * Storing the values covers formatters created later; the null check covers the case where no
     * formatter has been requested yet.
     */
    public void configure(DatabaseConnection connection, SqlDialect serverInfo) {
    	this.connection = connection;
        this.serverInfo = serverInfo;

    	// database info
    	if (formattingStrategy != null) {
    		formattingStrategy.configure(connection, serverInfo);
    	}
    }

  	private IAnnotationHover annotationHover = null;

	// lazily creates the default annotation hover
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// Created on the first request and reused after that.
		if (annotationHover == null) {
			annotationHover = new DefaultAnnotationHover();
		}
		return annotationHover;
	}
}
