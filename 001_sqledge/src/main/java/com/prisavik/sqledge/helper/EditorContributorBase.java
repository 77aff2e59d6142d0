package com.prisavik.sqledge.helper;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * Base action-bar contributor of the SQL editor: the standard text editor actions (edit, find, goto
 * line, status fields) are redirected to the active editor.
 */
public class EditorContributorBase extends TextEditorActionContributor {
}
