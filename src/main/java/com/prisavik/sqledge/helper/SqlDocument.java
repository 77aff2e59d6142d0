/*
 * JFace text document whose whole content starts as the string passed in.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.Document;

public class SqlDocument extends Document {

    public SqlDocument(String content) {
        super(content);
    }
}
