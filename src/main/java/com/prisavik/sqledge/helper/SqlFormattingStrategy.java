/*
 * Adapts SqlTextProcessor to JFace's IFormattingStrategy: format passes the whole content, with
 * the connection and dialect stored by configure (null until it is called), to formatScript and
 * returns its result, ignoring indentation, line start and positions.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

public class SqlFormattingStrategy implements IFormattingStrategy
{
    private DatabaseConnection connectionInfo = null;
    private SqlDialect formatOptions = null;

    public void formatterStarts(String initialIndentation)
    {
    }

    public String format(String content, boolean isLineStart, String indentation, int[] positions)
    {
        String sql = SqlTextProcessor.getInstance().formatScript(content, connectionInfo, formatOptions);

        return sql;
    }

    public void formatterStops()
    {

    }

    public void configure(DatabaseConnection connectionInfo, SqlDialect formatOptions)
    {
        this.connectionInfo = connectionInfo;
        this.formatOptions = formatOptions;
    }
}
