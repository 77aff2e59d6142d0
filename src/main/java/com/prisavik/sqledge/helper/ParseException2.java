/*
 * Parse error exception that carries either a plain message or, through its three-argument
 * constructor, the token where parsing stopped plus the token sequences that were acceptable
 * there. In the second case, getMessage builds its text on demand. It quotes the tokens after
 * currentToken, up to the length of the longest expected sequence, escaped through add_escapes. It
 * then lists every expected sequence using tokenImage, one per line.
 */
package com.prisavik.sqledge.helper;

public class ParseException2 extends Exception
{
	public boolean specialConstructor;
	public Token2 currentToken;
	public int[][] expectedTokenSequences;
	public String[] tokenImage;

	public ParseException2(Token2 currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImagelVal)
  {
    super("");
    specialConstructor = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImagelVal;
  }

  public ParseException2()
  {
    specialConstructor = false;
  }

  public ParseException2(String message)
  {
    super(message);
    specialConstructor = false;
  }

  public String getMessage()
  {
    if (!specialConstructor) {
      return super.getMessage();
    }
    // Each sequence is printed as its token images joined by spaces.
    String expected = "";
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected += tokenImage[expectedTokenSequences[i][j]] + " ";
      }
      // A sequence whose last kind is not 0 is marked with "...".
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected += "...";
      }
      expected += this.lineSeparator + "    ";
    }
    String retval = "Encountered \"";
    Token2 tokTemp = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) retval += " ";
      // Kind 0 stops the walk, and its image is printed in place of token text.
      if (tokTemp.kind == 0) {
        retval += tokenImage[0];
        break;
      }
      retval += add_escapes(tokTemp.text);
      tokTemp = tokTemp.next;
    }
    String message = retval + "." + this.lineSeparator;
    if (expectedTokenSequences.length == 1) {
      message += "Was expecting:" + this.lineSeparator + "    ";
    } else {
      message += "Was expecting one of:" + this.lineSeparator + "    ";
    }
    message += expected;
    return message;
  }

  public String lineSeparator = System.getProperty("line.separator", "\n");

  public String add_escapes(String str)
  {
    StringBuffer retval = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
        case '\000':
          continue;
        case '\b':
          retval.append("\\b");
          break;
        case '\t':
          retval.append("\\t");
          break;
        case '\n':
          retval.append("\\n");

          break;
        case '\f':
          retval.append("\\f");

          break;
        case '\r':
          retval.append("\\r");
          break;
        case '"':
          retval.append("\\\"");
          break;
        case '\'':
          retval.append("\\'");
          break;
        case '\\':
          retval.append("\\\\");
          break;
        default:
          char ch;
          if (((ch = str.charAt(i)) < ' ') || (ch > '~'))
          {
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("\\u" + s.substring(s.length() - 4, s.length()));

          }
          else
          {
            retval.append(ch);
          }

          break;
      }
    }
    return retval.toString();
  }
}
