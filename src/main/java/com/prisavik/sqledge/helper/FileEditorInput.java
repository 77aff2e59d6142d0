/*
 * Editor input that also hands out the file behind the editor.
 */
package com.prisavik.sqledge.helper;

import java.io.File;

import org.eclipse.ui.IEditorInput;

public interface FileEditorInput extends IEditorInput {

    public File getFile();
}
