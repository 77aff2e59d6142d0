package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ColorManager;
import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.QueryResultHandler;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.SqlStrings;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A text view which contains the message of last query.
 */
public class QueryMessageTextView extends ViewPart implements ResultViewListener,
    QueryResultHandler {
  private StyledText m_textArea;

  private StyleRange m_styleBlack = null;

  private StyleRange m_styleRed = null;

  /**
   * Creates the text area and its text styles.
   */
  private void createTable(Composite parent) {
    m_textArea = new StyledText(parent, SWT.MULTI | SWT.BORDER
        | SWT.H_SCROLL | SWT.V_SCROLL);

    // If a color lookup fails, the exception is swallowed and the styles stay null.
    try {
      ColorManager cp = ColorManager.getInstance();

      // Start and length here are placeholders; setStyleRanges takes the positions from its int
      // array instead.
      m_styleBlack = new StyleRange(0, 1, cp.getColor(ColorManager.BLACK),
          null);

      m_styleRed = new StyleRange(0, 1, cp.getColor(ColorManager.RED), null);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * This is a callback that will allow us to create the text area and
   * initialize it.
   */
  public void createPartControl(Composite parent) {
    createTable(parent);
  }

  /**
   * Passing the focus request to the text area.
   */
  public void setFocus() {
    m_textArea.setFocus();
  }

  private DbContext m_emptyQueryResult = new DbContext(""); //$NON-NLS-1$

  private DbContext m_qresult;

  public void displayQueryResult(final List parameters, DbContext result) {
    m_qresult = (result == null) ? m_emptyQueryResult : result;
    // Cells 3, 4 and 5 of the first row hold the message, error and summary. Without a row the
    // text is just cleared.
    ChangeRecord row = m_qresult.getRow(0);
    if (row == null) {
      m_textArea.setText(""); //$NON-NLS-1$
    } else {
      String msg = row.getFormattedValue(3);
      String error = row.getFormattedValue(4);
      String summary = row.getFormattedValue(5);
      m_textArea.setText(""); //$NON-NLS-1$
      boolean hasError = !SqlStrings.isEmpty(error);
      boolean hasMsg = !SqlStrings.isEmpty(msg);
      boolean hasSummary = !SqlStrings.isEmpty(summary);
      if (hasError) {
        if (hasMsg) { // display the messages followed by the error in red
          msg = msg + "\n"; //$NON-NLS-1$
          StyleRange[] range = { m_styleBlack, m_styleRed };
          // These are start/length pairs: black covers the message and its newline, and red
          // follows. For msg "ok" and error "bad", rl = {0, 3, 3, 3}.
          int[] rl = new int[4];
          rl[0] = 0;
          rl[1] = msg.length();
          rl[2] = rl[1];
          rl[3] = error.length();
          m_textArea.append(msg);
          m_textArea.append(error);
          // Styles are applied after both appends, since the ranges must lie within existing text.
          m_textArea.setStyleRanges(rl, range);
        } else { // display the error message
          m_textArea.setText(error);
          m_textArea.setForeground(ColorManager.getInstance().getColor(
              ColorManager.RED));
        }
      } else { // succeeded
        String text = ""; //$NON-NLS-1$
        if (hasMsg && hasSummary) {
          text = msg + "\n\nSucceeded. " + summary; //$NON-NLS-1$
        } else if (hasMsg) {
          text = msg;
        } else if (hasSummary) {
          text = "Succeeded. " + summary; //$NON-NLS-1$
        }
        m_textArea.setText(text);
        m_textArea.setForeground(ColorManager.getInstance().getColor(
            ColorManager.BLACK));
      }
    }
  }

  public DbContext getQueryResult() {
    return m_qresult;
  }

  public void deleteRecord() {
    // do nothing
  }

  public void insertRecord() {
    // do nothing
  }

  public void queryResultChanged() {
    // This redraws the stored result. Parameters are not kept, so null is passed.
    displayQueryResult(null, m_qresult);
  }

  public void beforeHideView() {
    // do nothing
  }
}
