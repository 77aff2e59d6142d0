/*
 * A table cell editor with a browse button; pressing it reads the full CLOB value of the edited
 * cell from the database, lets the user edit it in a dialog and writes the text back.
 * openDialogBox drives the flow: it checks isBrowsable, takes the selected row's ChangeRecord,
 * calls fetchClobValue to run a select keyed on the object's candidate keys, then saves through
 * the query result's updateValue and refreshes the cell text. createButton and dispose share the
 * lazily made button image.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ClobBrowseCellEditor extends DialogCellEditor {
    /**
     * Owning table editor; it supplies the table, edit column, query result, object metadata and
     * database session used in every step.
     */
    private AbstractRecordTableEditor editor;
    /**
     * Created on the first createButton call and released in dispose; null before creation and
     * after release.
     */
    private Image buttonImage;

    public ClobBrowseCellEditor(Composite parent, AbstractRecordTableEditor editor) {
        super(parent);
        this.editor = editor;
    }

    public Button createButton(Composite parent) {
        // A rebuilt button reuses the existing image instead of creating another one.
        if (buttonImage == null)
        	buttonImage = ImageRegistry.CELL_EDITOR_ICON.createImage();
          Button result = new Button(parent, SWT.DOWN);
          result.setImage(buttonImage);
          return result;
    }

    public void dispose() {
    	// An exception while disposing the image is swallowed so that super.dispose still runs.
    	try {
    		if (buttonImage != null) {
    			buttonImage.dispose();
    			// Clearing the field makes a repeated dispose skip the image.
    			buttonImage = null;
    		}
    	} catch (Exception e) {}
    	super.dispose();
    }

    public Object openDialogBox(Control cellEditorWindow) {
    	try {
            // The column comes from the viewer and the row from the table selection; the same
            // column index addresses the query result's names and types and the record's values.
            int editCol = editor.getViewer().getEditColumn();
            Table table = editor.getTable2();
            int editLine = table.getSelectionIndex();
            // A selection index of -1 means no row is selected: no dialog opens and null is
            // returned, so the cell keeps its value.
            if (editLine >= 0) {
            	if (!isBrowsable())
            		return null;

                TableItem editItem = table.getItem(editLine);
                ChangeRecord data = (ChangeRecord) editItem.getData();
                DbContext queryResult = editor.getQueryResult();
                // The value is read from the database rather than taken from the cell, which shows
                // only the record's formatted value.
                String value = fetchClobValue(editor.getTableInfo(), data, queryResult.getColumnNames()[editCol], queryResult.getColumnTypes()[editCol]);
                // The dialog edits the value through this holder; after OK, getName returns the
                // edited text.
                IndexedName name = new IndexedName(editor.getQueryResult(), editCol, value);
                int ret = new EditColumnDialog(cellEditorWindow.getShell(), name).open();
                if (ret == Dialog.OK) {
                	String text = name.getName();
                	// A cleared value is stored as an empty string rather than null.
                	if (text == null)
                		text = "";

                	DatabaseSession session = editor.executeQuery();
                	// When updateValue returns false, a warning is shown; its wording depends on
                	// whether the session has retry enabled.
                	if (!queryResult.updateValue(session, editor.getTableInfo(), data, editCol, text)) {
                		String warnMessage;
                		if (session.isRetryEnabled()) {
                			warnMessage = "The JDBC driver only supports saving 4000 characters in CLOB column. Please use Oracle OCI driver instead.";
                		} else {
                			warnMessage = "The JDBC driver only supports saving 4000 characters in CLOB column. Please use another JDBC driver library to setup the JDBC provider.";
                		}
                    	ErrorReporter.showWarning(cellEditorWindow.getShell(), warnMessage);
                	}

                	// The cell is set from the record's formatted value after the save attempt,
                	// whether or not it succeeded, and that string becomes the editor's result.
                	value = data.getFormattedValue(editCol);
                    editItem.setText(editCol, value);
                    return value;
                }
            }
        } catch (Exception ex) {
            // Any failure in reading, editing or saving is shown with its localized message, and
            // null is returned.
            ErrorReporter.showError(cellEditorWindow.getShell(), ex.getLocalizedMessage());
        }
        return null;
    }

    public boolean isBrowsable() {
    	// The owning editor decides; on false it is given this message and the dialog stays
    	// closed.
    	return editor.checkEditable(false, "Browse CLOB or memo field is not supported.");
    }

    /**
     * Builds "select field from object where key1=? and key2=?" with each name quoted for the
     * dialect, binds the record's key values in the same order, and returns the single string
     * read. Example: candidate keys [ID, REV] give two placeholders, and keyArgs holds the
     * record's ID and REV values.
     */
    public String fetchClobValue(DbObject objInfo, ChangeRecord data, String fieldName, int fieldType)
    throws Exception {
    	String ret = "";
    	
        DatabaseSession session = editor.executeQuery();
        // kind 2 marks a synonym
        boolean isSynonym = objInfo.getKind() == 2;

        List keys = objInfo.getCandidateKeys();
        // Without candidate keys no row can be addressed, so the empty string is returned.
        if( keys == null || keys.isEmpty() )
        	return ret;
        
        DbContext result = editor.getQueryResult();
        SqlDialect dialect = objInfo.getDatabaseInfo();
        StringBuffer clause = new StringBuffer(100);
        clause.append(" where ");
        Object [] keyArgs = new Object[keys.size()];
        for( int i = 0; i < keys.size(); i++ ) {
            String key = (String) keys.get(i);
            if( i > 0 )
            	clause.append(" and ");
            clause.append(IdentifierQuoter.quoteIdentifier(key, dialect)).append("=?");

            int keyIndex = result.getColumnIndex(key);
            // If a key column is missing from the fetched columns, its value can't be bound, so
            // the empty string is returned.
            if( keyIndex < 0 ) {
                return ret;
            }
            
            keyArgs[i] = data.getValue(keyIndex);
        }

        // The count query reuses the same where clause and arguments; more than one matching row
        // aborts with an exception instead of reading one of them.
        if( isSynonym && objInfo.getOwner() == null ) {
        	StringBuffer countSql = new StringBuffer(100);
       		countSql.append("select count(1) from ").append(
       				objInfo.getQuotedName()).append(clause);
       		if( session.queryInt(countSql.toString(), keyArgs) > 1 )
        		throw new Exception("The synonym '" + objInfo.getName() + "' has no primary key. Browse CLOB field not support.");
        }
        
        StringBuffer sql = new StringBuffer(100);
        sql.append("select ").append(IdentifierQuoter.quoteIdentifier(fieldName, dialect)).append(" from ").append(
        	objInfo.getQuotedName());
        sql.append(clause);

        // fieldType tells the session how to read the column.
        ret = session.queryString(sql.toString(), fieldType, keyArgs, -1);

        return ret;
    }
}
