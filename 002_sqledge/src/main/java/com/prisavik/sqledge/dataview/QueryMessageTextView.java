/*
 * Shows the status, error message and timing of the last query as plain text, with the status in
 * black and any error in red. displayQueryResult reads these values from columns 3, 4 and 5 of the
 * first row of the result, and queryResultChanged redraws the stored result the same way. The text
 * area and the two style ranges are built by createPartControl, so displaying a result before that
 * throws.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ColorManager;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.QueryResultListener;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.SqlUtil;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class QueryMessageTextView extends ViewPart implements DetailResultView, QueryResultListener {
	private StyledText m_textArea;  //the query message viewer

    private StyleRange m_styleBlack = null;
    private StyleRange m_styleRed = null;
    
	private void createTable(Composite parent) {
		m_textArea = new StyledText(parent, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);

		try {
			ColorManager colorM = ColorManager.getInstance();
			// Only the colors of these ranges matter; their start and length are replaced by the
			// ranges array in displayQueryResult. If the color lookup throws, both stay null and
			// the exception is swallowed.
			m_styleBlack = new StyleRange(0, 1, colorM.getColor(ColorManager.BLACK), null);
			m_styleRed = new StyleRange(0, 1, colorM.getColor(ColorManager.RED), null);
		} catch (Exception e) {
		}
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createTable(parent);
	}
	

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		m_textArea.setFocus();
	}
	
	private QueryResult m_emptyQueryResult = new QueryResult("");
	private QueryResult m_qresult;
	
	public void displayQueryResult(List keyColumns, QueryResult result) {
		// A null result is replaced by an empty one, so queryResultChanged and getQueryResult see
		// a non-null result after the first display.
		m_qresult = result==null?m_emptyQueryResult:result;
		
		ResultRow row = m_qresult.getRow(0);
		if (row == null) {
			//this clears previous error/status message (otherwise the status message from previous query will be displayed)
			m_textArea.setText("");
			return;
		}
		String statusMsg = (String) row.getString(3);
		String message = (String) row.getString(4);
		String performance = (String) row.getString(5);
		
		  m_textArea.setText("");  //clear previously-displayed text
		  boolean msgError = !SqlUtil.isEmpty(message);
		  boolean msg = !SqlUtil.isEmpty(statusMsg);
		  boolean perf = !SqlUtil.isEmpty(performance);
		  
		  if (msgError) {
			  if (msg) {
				  //status message in black, followed by the error message in red
				  statusMsg = statusMsg + "\n";
				  // Pairs of start and length: with status "OK" and error "bad", the status
				  // becomes "OK\n", giving 0..3 in black and 3..6 in red.
				  int[] ranges = new int[] {0, statusMsg.length(), statusMsg.length(), message.length()};
				  StyleRange[] styles = new StyleRange[]{m_styleBlack, m_styleRed};
				  m_textArea.append(statusMsg);
				  m_textArea.append(message);
				  m_textArea.setStyleRanges(ranges, styles);
			  }
			  else {
				  m_textArea.setText(message);
				  // Without a status line, the whole widget foreground is turned red instead of
				  // using style ranges.
				  m_textArea.setForeground(ColorManager.getInstance().getColor(ColorManager.RED));
			  }
		  } else {
			  String str = "";
			  if (msg && perf) {
				  // With status "Done" and performance "0.2 s" this shows Done, a blank line, then
				  // "Succeeded. 0.2 s"; with neither set the text is empty.
				  str = statusMsg + "\n\n" + "Succeeded. " + performance;
			  }
			  else if (msg)
				  str = statusMsg;
			  else if (perf)
				  str = "Succeeded. " + performance;
			  m_textArea.setText(str);
			  m_textArea.setForeground(ColorManager.getInstance().getColor(ColorManager.BLACK));
		  }
	}
	
	public QueryResult getQueryResult() {
		return m_qresult;
	}
	
	public void insertRecord() {
	}
	public void deleteRecord() {
	}
	
	public void queryResultChanged() {
		displayQueryResult(null, m_qresult);
	}
	
	public void beforeHideView() {
	}

}
