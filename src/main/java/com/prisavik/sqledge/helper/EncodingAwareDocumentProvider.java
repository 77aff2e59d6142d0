/*
 * Saves editor documents to plain java.io files when the text-file document provider returns no
 * save operation of its own. The fallback writes the whole document text in one pass, encoded with
 * the charset the platform content type manager detects from the document contents and the file
 * name, or with the workspace default encoding when none is found. Encoding and write failures
 * reach the caller as a CoreException carrying an error status.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.util.SQLEditorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

public class EncodingAwareDocumentProvider extends TextFileDocumentProvider {

    /**
     * The superclass operation is used when it has one. Only FileEditorInput elements get the
     * fallback below; others yield null.
     */
    public DocumentProviderOperation createSaveOperation(
            final Object element, final IDocument document,
            final boolean overwrite) throws CoreException {

        DocumentProviderOperation op = super.createSaveOperation(element,
                document, overwrite);
        if(op != null) {
            return op;
        }

        if(!(element instanceof FileEditorInput)) {
            return null;
        }
        // The File is captured now, but the document is read only when execute runs, so the saved
        // text is whatever the document holds at that moment.
        final File file = ((FileEditorInput) element).getFile();
        return new DocumentProviderOperation() {
            public void execute(IProgressMonitor monitor)
                    throws CoreException {
                doSave(EncodingAwareDocumentProvider.this, monitor, file, document);
            }

            // Returning null means the save runs without acquiring any scheduling rule.
            public ISchedulingRule getSchedulingRule() {
                return null;
            }
        };
    }

    public static void doSave(EncodingAwareDocumentProvider prov, IProgressMonitor monitor, File file, IDocument document) throws CoreException {
        prov.saveDocument(monitor, file, document);
    }

    private void saveDocument(IProgressMonitor monitor, File file,
            IDocument document) throws CoreException {
        // Detection reads the in-memory document rather than the file on disk, so it reflects the
        // text about to be written.
        String enc = detectEncoding(file, document);
        FileOutputStream out = null;
        try {
            monitor.beginTask(SQLEditorMessages.getString("TextFileDocumentProvider.beginTask.saving"),
                              2000);

            if(!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates existing content; the document text is then encoded in
            // full and written in one call.
            out = new FileOutputStream(file);
            out.write(document.get().getBytes(enc));
            out.close();
            // Clearing the reference after a successful close stops the finally block from closing
            // it twice; if write fails, finally still closes it.
            out = null;

        } catch(UnsupportedEncodingException e) {
            String message = SQLEditorMessages.getFormattedString(
                                              "Editor.error.unsupported_encoding.message_arg",
                                              enc);
            Status status = new Status(IStatus.ERROR, "com.prisavik.sqledge",
                 IStatus.OK, message, e);
            throw new CoreException(status);
        } catch(IOException e) {
            String message = SQLEditorMessages.getFormattedString(
                    "Editor.error.unsupported_encoding.message_arg",
                    enc);
            Status status = new Status(IStatus.ERROR, "com.prisavik.sqledge",
                    IStatus.OK, message, e);
            throw new CoreException(status);
        } finally {
            if(out != null) {
                try { out.close(); } catch(Exception e) {}
            }
            // The monitor is ended on every path, failures included.
            monitor.done();
        }
    }

    private String detectEncoding(File file, IDocument document) {
        IContentTypeManager mgr = Platform.getContentTypeManager();

        InputStream docIn = new DocumentInputStream(document);
        try {

            // Only the charset and byte-order-mark properties are requested, since only the
            // charset is read below.
            QualifiedName[] props = {
                    IContentDescription.CHARSET,
                    IContentDescription.BYTE_ORDER_MARK,
            };

            IContentDescription desc = mgr.getDescriptionFor(docIn, file
                    .getName(), props);
            // A null description, a null charset or a read error all fall through to the workspace
            // default encoding.
            if(desc != null) {
                String enc = desc.getCharset();
                if(enc != null) {
                    return enc;
                }
            }
        } catch(IOException e) {
        } finally {
            try {
                if(docIn != null) {
                    docIn.close();
                }
            } catch(IOException e) {
            }
        }

        return ResourcesPlugin.getEncoding();
    }
}
