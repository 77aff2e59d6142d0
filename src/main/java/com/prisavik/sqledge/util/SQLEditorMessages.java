/*
 * Looks up localized strings in a bundle loaded once when the class initializes. A missing key
 * returns the key wrapped in exclamation marks instead of throwing.
 */
package com.prisavik.sqledge.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class SQLEditorMessages
{
  private static final String RESOURCE_BUNDLE= "com.prisavik.sqledge.util.SQLEditorMessages";

  /**
   * If the bundle cannot be found, getBundle throws and class initialization fails.
   */
  private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

  private SQLEditorMessages() {
  }

  public static String getString(String key) {
    try {
      return fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      return "!" + key + "!";
    }
  }

  public static String getFormattedString(String key, Object argument) {
    String format= null;
    try {
      format= fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      return "!" + key + "!";
    }
    // A null argument is formatted as an empty string in the {0} placeholder.
    if (argument == null)
      argument= "";
    return MessageFormat.format(format, new Object[] {argument});
  }

  public static ResourceBundle getResourceBundle() {
    return fgResourceBundle;
  }
}
