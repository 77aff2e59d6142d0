/*
 * Editor input that also exposes the java.io.File it refers to.
 */
package com.prisavik.sqledge.helper;

import java.io.File;

import org.eclipse.ui.IEditorInput;

public interface FileEditorInput extends IEditorInput
{
	public File getFile();
}
