/*
 * Exports the listener's current query result to a comma- or tab-delimited file chosen by the
 * user. run gets the file name from selectExportFile and confirms any overwrite, then writeFile
 * writes a header line of column names followed by every row, each formatted by writeRow. Rows
 * already held by the result are written first, then any still pending on an open result are
 * fetched, after which the listener is told the result changed.
 */
package com.prisavik.sqledge.helper;

import java.io.File;
import java.io.FileWriter;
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

/**
 * Exports the query result data to a file.
 */
public class DetailCopyAction extends Action
{
	private QueryResultListener listener;	// Query result source.

	/**
	 * Constructor for DetailCopyAction.
	 * @param listener Query result listener.
	 */
	public DetailCopyAction(QueryResultListener listener)
	{
		super();
		setText("&Export...");
		setId("export");
		setToolTipText("Export Data");
		this.listener = listener;
	}

	/**
	 * Run the action.
	 */
	public void run()
	{
		DbContext result = listener.getQueryResult();
		// With no result or zero columns nothing is asked or written.
		if (result == null || result.getColumnCount() == 0) return;

		String fileName = selectExportFile();
		if (fileName == null) return;

		File file = new File(fileName);
		if (file.exists())
		{
			if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "The file already exists. Do you want to override it?"))
			{
				return;
			}
		}

		writeFile(file, result);
	}

	private void writeFile(File file, DbContext result)
	{
		boolean fetchedMore = false;
		PrintWriter writer = null;

		try
		{
			writer = new PrintWriter(new FileWriter(file));

			// The delimiter follows the chosen name: "data.CSV" gives commas, "out.txt" gives
			// tabs.
			boolean csv = file.getName().toLowerCase().endsWith("csv");
			int count = result.getColumnCount();

			// Write the column names.
			String[] columnNames = result.getColumnNames();
			for (int i = 0; i < count; ++ i)
			{
				if (i > 0)
				{
					writer.print(csv ? "," : "\t");
				}

				writer.print(columnNames[i]);
			}
			writer.println();

			// Write the rows.
			List rows = result.getRows();
			if (rows != null)
			{
				for (int i = 0; i < rows.size(); ++ i)
				{
					// Rows already held in the result's list are written before any further
					// fetching.
					writeRow(writer, csv, count, (ChangeRecord) rows.get(i));
				}

				if (result.isOpen())
				{
					ChangeRecord row = null;
					// Pulls the remaining rows from the open result until nextRow returns null.
					while ((row = result.nextRow()) != null)
					{
						fetchedMore = true;
						writeRow(writer, csv, count, row);
					}
				}
			}

			writer.close();
			// Clearing the writer after a normal close keeps the finally block from closing it
			// again; on an exception the finally block closes it instead.
			writer = null;
		}
		catch (Exception e)
		{
			ErrorReporter.showError(Display.getCurrent().getActiveShell(), e.getLocalizedMessage());
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (Exception ee)
				{
				}
			}
		}

		// The listener is notified only when this export fetched extra rows, since only then has
		// the result grown.
		if (fetchedMore)
		{
			listener.queryResultChanged();
		}
	}

	private void writeRow(PrintWriter writer, boolean csv, int count, ChangeRecord row)
	{
		for (int i = 0; i < count; ++ i)
		{
			if (i > 0)
			{
				writer.print(csv ? "," : "\t");
			}

			Object value = row.getValue(i);
			// A null value becomes an empty field, so each row keeps exactly count fields.
			String text = "";
			if (value == null) text = "";
			else if (value instanceof Date) text = '"' + value.toString() + '"';
			else
			{
				text = value.toString();
				// A value is quoted when it holds the current delimiter, a quote or a line
				// break, with inner quotes doubled; dates are always quoted.
				if ((csv && text.indexOf(",") >= 0) || (!csv && text.indexOf("\t") >= 0)
					|| text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)
				{
					text = '"' + text.replaceAll("\"", "\"\"") + '"';
				}
			}
			writer.print(text);
		}

		writer.println();
	}

	/**
	 * Asks the user for the name of the export file.
	 * @return String
	 */
	private String selectExportFile()
	{
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		dialog.setText("Export File");
		String[] extensions = {"*.csv", "*.txt"};
		dialog.setFilterExtensions(extensions);
		String[] names = {"CSV (Comma delimited)", "Text (Tab delimited)"};
		dialog.setFilterNames(names);

		String fileName = dialog.open();
		if (fileName == null) return null;

		IPath filePath = new Path(fileName);
		String ext = filePath.getFileExtension();
		// A name with no extension gets ".csv" appended, e.g. "report" becomes "report.csv", which
		// also makes the export comma-delimited.
		if (ext == null)
		{
			filePath = filePath.addFileExtension("csv");
			return filePath.toOSString();
		}
		else if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("txt"))
		{
			// Any other extension is refused and null returned, so run stops without writing.
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialog.getText(), "File extension must be 'csv' or 'txt'.");
			return null;
		}

		return fileName;
	}
}
