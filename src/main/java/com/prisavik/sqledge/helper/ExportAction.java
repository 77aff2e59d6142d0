/*
 * Writes the current query result of a QueryResultHandler to a file picked in a save dialog. A
 * name ending in csv gets commas and any other name gets tabs. run checks that a result with
 * columns exists and lets chooseExportFile pick and validate the name. It then asks before
 * replacing an existing file and hands over to writeResult, which writes a header line and one
 * line per row through writeRow. Rows still open on the result are fetched while exporting, and
 * the view is told to refresh afterwards.
 */
package com.prisavik.sqledge.helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ExportAction extends Action {

	/**
	 * Source of the result to export, and the target of the refresh call after extra rows are
	 * fetched.
	 */
	private QueryResultHandler resultView;

	public ExportAction(QueryResultHandler resultView) {
		super();
		setText("&Export...");
		setId("export");
		setToolTipText("Export Data");
		this.resultView = resultView;
	}
	
	public void run() {
		DbContext result = resultView.getQueryResult();
		if ( result == null ) {
			return;
		}
		// A result without columns has nothing to write, so no dialog is shown.
		if ( result.getColumnCount() == 0 ) {
			return;
		}
        String fileName = chooseExportFile();
        if (fileName == null) {
        	return;
        }
        File file = new File(fileName);
        // FileWriter below truncates an existing file, hence the confirmation; declining ends the
        // export.
        if ( file.exists() ) {
        	Shell parent = Display.getCurrent().getActiveShell();
        	if (!MessageDialog.openQuestion(parent, "Confirm", "The file already exists. Do you want to override it?")) {
            	return;
            }
        }
        
		writeResult(file, result);
	}
	
    private void writeResult (File file, DbContext result) {
		PrintWriter writer = null;
    	boolean flushed = false;
    	try {
    		writer = new PrintWriter(new FileWriter(file));
    		// A name ending in csv selects commas; any other name, such as the .txt names
    		// chooseExportFile allows, selects tabs.
    		boolean csv = file.getName().endsWith("csv");
    		
    		//-- write column names
    		int columnCount = result.getColumnCount();
    		String[] colNames = result.getColumnNames();
    		for ( int k = 0; k < columnCount; k++ ) {
    			if ( k > 0 ) {
    				writer.print(csv ? "," : "\t");
    			}
    			writer.print(colNames[k]);
    		}
    		writer.println();
    		
    		// Rows already held in the list are written first; then, if the result is still open,
    		// the rest is pulled with nextRow until it returns null. A null list skips both.
    		List rows = result.getRows();
    		if ( rows != null ) {
	    		for ( int j = 0; j < rows.size(); j++ ) {
	    			ChangeRecord row = (ChangeRecord) rows.get(j);
	    			writeRow(writer, csv, columnCount, row);
	    		}
	    		if ( result.isOpen() ) {
	    			ChangeRecord row = null;
	    			while ( (row = result.nextRow()) != null ) {
	    				flushed = true;
	    				writeRow(writer, csv, columnCount, row);
	    			}
	    		}
    		}
    		
    		// PrintWriter does not throw on write errors, so checkError after close is what
    		// detects a failed or partial write. Clearing writer stops the finally block from
    		// closing it a second time.
    		writer.close();
    		if ( writer.checkError() ) {
    			throw new IOException("The export file could not be written completely.");
    		}
    		writer = null;
		}
		catch (Exception e) {
	    	// Any failure, including the checkError one, is shown to the user instead of being
	    	// thrown.
	    	Display display = Display.getCurrent();
	    	Shell parentShell = display.getActiveShell();
	    	ErrorReporter.showError(parentShell, e.getLocalizedMessage());
		}
		finally {
			if ( writer != null ) {
				try {
					writer.close();
				}
				catch (Exception e) {
				}
			}
		}

		// flushed is tested after the catch, so the refresh also happens when writing failed after
		// extra rows were fetched.
		if ( flushed ) {
			//-- more rows were fetched from the open result, so the view is refreshed
			resultView.queryResultChanged();
		}
    }

	private void writeRow (PrintWriter writer, boolean csv, int columnCount, ChangeRecord row) {
		for ( int m = 0; m < columnCount; m++ ) {
			if ( m > 0 ) {
				writer.print(csv ? "," : "\t");
			}
			Object value = row.getValue(m);
			String outValue = "";
			// Dates are always quoted; other values only when they contain the delimiter in use, a quote or a line break.
			if ( value == null ) {
				outValue = "";
			}
			else if ( value instanceof Date ) {
				outValue = new StringBuffer("\"").append(value.toString()).append("\"").toString();
			}
			else {
				outValue = value.toString();
				// Example: in a csv file a,b becomes "a,b" and say "hi" becomes "say ""hi""",
				// while a,b in a tab file is written as is.
				if ( (csv && outValue.indexOf(",") >= 0) ||
						(! csv && outValue.indexOf("\t") >= 0) ||
						outValue.indexOf("\"") >= 0 ||
						outValue.indexOf("\n") >= 0 || outValue.indexOf("\r") >= 0 ) {
					outValue = new StringBuffer("\"").append(outValue.replace("\"", "\"\"")).append("\"").toString();
				}
			}
			writer.print(outValue);
		}
		writer.println();
	}
	
    private String chooseExportFile () {
    	Display display = Display.getCurrent();
    	Shell parentShell = display.getActiveShell();
    	FileDialog dialog = new FileDialog(parentShell, SWT.SAVE);
        dialog.setText("Export File");
        String[] filterExt = {"*.csv", "*.txt"};
        dialog.setFilterExtensions(filterExt);
        String[] filterNames = {"CSV (Comma delimited)", "Text (Tab delimited)"};
        dialog.setFilterNames(filterNames);	        
        String fileName = dialog.open();
        if (fileName != null) {
            IPath path = new Path(fileName);
            String ext = path.getFileExtension();
            // A name without extension gets .csv, so out becomes out.csv. csv and txt are accepted
            // in any case; anything else is refused with a warning, and null is returned, which
            // ends the export.
            if (ext == null) {
            	path = path.addFileExtension("csv");
            	fileName = path.toOSString();
            }
            else if (! ext.equalsIgnoreCase("csv") && ! ext.equalsIgnoreCase("txt")) {
            	MessageDialog.openWarning(display.getActiveShell(), dialog.getText(), "File extension must be 'csv' or 'txt'.");
            	fileName = null;
            }
        }
        return fileName;
    }

}
