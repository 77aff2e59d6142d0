/*
 * Buffers characters from a Reader in a circular char array for a tokenizer and remembers where
 * the current token starts so its text can be recovered. readChar and beginToken advance
 * bufferPosition and refill through fillBuffer, which either wraps to the array start, grows the
 * array by 2048 or extends the readable region, depending on where tokenBegin sits. backup pushes
 * characters back so later readChar calls replay them. End of input surfaces as an IOException.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Buffered character stream used while tokenizing.
 */

public final class CharStream
{
  /** Whether parser is static. */
  public static final boolean staticFlag = false;

  public int bufferSize;
  /**
   * Exclusive end of the slots fillBuffer may read into; after wrapping behind an open token it is
   * set to tokenBegin so that token's characters are not overwritten.
   */
  public int available;
  /**
   * Index of the current token's first character, or -1 while beginToken reads it.
   */
  public int tokenBegin;
  /**
   * Index of the last character returned; -1 before anything is read.
   */
  public int bufferPosition = -1;
  private Reader reader;
  private char[] buffer;
  /**
   * Exclusive end of the characters actually read from the reader.
   */
  private int maxNextCharIndex = 0;
  /**
   * Characters pushed back by backup that readChar replays before reading new input.
   */
  private int backupCount = 0;
  
  /**
   * Grows the array by 2048 and moves the current token to index 0. With wrapAround, bufferSize
   * 4096, tokenBegin 4000 and bufferPosition 100, the 96 tail characters go to 0..95, the 100 head
   * characters follow them, and bufferPosition becomes 196.
   */
  private final void expandBuffer(boolean wrapAround)
  {
     char[] newBuffer = new char[bufferSize + 2048];

     try
     {
        if (wrapAround)
        {
           System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
           System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPosition);
           buffer = newBuffer;
           maxNextCharIndex = bufferPosition += (bufferSize - tokenBegin);
        }
        else
        {
           System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
           buffer = newBuffer;
           maxNextCharIndex = bufferPosition -= tokenBegin;
        }
     }
     catch (Throwable t)
     {
        throw new Error(t.getMessage());
     }

     bufferSize += 2048;
     available = bufferSize;
     tokenBegin = 0;
  }

  private final void fillBuffer() throws java.io.IOException
  {
     // This only runs when the writable region is full. It restarts at 0 if more than 2048 slots
     // lie before the token or no token is open, and otherwise widens the region to the array end,
     // grows the array, or stops the region at tokenBegin.
     if (maxNextCharIndex == available)
     {
        if (available == bufferSize)
        {
           if (tokenBegin > 2048)
           {
              bufferPosition = maxNextCharIndex = 0;
              available = tokenBegin;
           }
           else if (tokenBegin < 0)
              bufferPosition = maxNextCharIndex = 0;
           else
              expandBuffer(false);
        }
        else if (available > tokenBegin)
           available = bufferSize;
        else if ((tokenBegin - available) < 2048)
           expandBuffer(true);
        else
           available = tokenBegin;
     }

     int i;
     try {
        // A -1 from the reader closes it and becomes an IOException, which the catch below also
        // handles.
        if ((i = reader.read(buffer, maxNextCharIndex, available - maxNextCharIndex)) == -1)
        {
           reader.close();
           throw new java.io.IOException();
        }
        else
           maxNextCharIndex += i;
        return;
     }
     catch(java.io.IOException e) {
        // This undoes the increment readChar made, so a later call retries the same slot;
        // backup(0) turns a -1 into bufferSize - 1.
        --bufferPosition;
        backup(0);
        if (tokenBegin == -1)
           tokenBegin = bufferPosition;
        throw e;
     }
  }

  public final char beginToken() throws java.io.IOException
  {
     // tokenBegin -1 tells fillBuffer that no token needs keeping, so it may restart at 0; the
     // real start is recorded once the character has been read.
     tokenBegin = -1;
     char c = readChar();
     tokenBegin = bufferPosition;

     return c;
  }

  public final char readChar() throws java.io.IOException
  {
     // Replays pushed-back characters already in the array, wrapping from bufferSize to 0.
     if (backupCount > 0)
     {
		backupCount--;
		
		++bufferPosition;
        return  (buffer[bufferPosition == bufferSize ? bufferPosition = 0 : bufferPosition]);		
     }
        
     if (++bufferPosition >= maxNextCharIndex)			
        fillBuffer();

     return  (buffer[bufferPosition]);
  }

  /**
   * Column tracking is not supported.
   */

  public final int getBeginColumn() {
    return -1;
  }

  /**
   * Column tracking is not supported.
   */

  public final int getEndColumn() {
    return -1;
  }

  /**
   * Line tracking is not supported.
   */

  public final int getBeginLine() {
    return -1;
  }

  /**
   * Line tracking is not supported.
   */

  public final int getEndLine() {
    return -1;
  }

  /**
   * Column tracking is not supported.
   */

  public final int getColumn() {
    return -1;
  }

  /**
   * Line tracking is not supported.
   */

  public final int getLine() {
    return -1;
  }

  /**
   * Retreat.
   */

  public final void backup(int amount) {

    // Example: with bufferPosition 1 and bufferSize 4096, backup(3) gives 4094 and a backupCount
    // of 3.
    backupCount += amount;
	bufferPosition -= amount;
    if (bufferPosition < 0)
       bufferPosition += bufferSize;
  }

  /** 
   * Constructor 
   */

  public CharStream(Reader dstream, int startline,
  int startcolumn, int buffersize)
  {
    reader = dstream;
    bufferSize = buffersize;
    available = buffersize;
    buffer = new char[buffersize];
  }

  /** 
   * Constructor 
   */

  public CharStream(Reader dstream, int startline,
  int startcolumn)
  {
     this(dstream, startline, startcolumn, 4096);
  }

  /** 
   * Constructor 
   */

  public CharStream(Reader dstream)
  {
     this(dstream, 1, 1, 4096);
  }
  /** 
   * Reinitialise. 
   */

  public void reInit(Reader dstream, int startline,
  int startcolumn, int buffersize)
  {
    reader = dstream;

    // The array is reallocated only when it is missing, as after done(), or has another length;
    // the positions are reset in every case.
    if (buffer == null || buffersize != buffer.length)
    {
      bufferSize = buffersize;
      available = buffersize;
      buffer = new char[buffersize];
    }

    maxNextCharIndex = 0;
	backupCount = 0;
    tokenBegin = 0;
    bufferPosition = -1;
  }

  /** 
   * Reinitialise. 
   */

  public void reInit(Reader dstream, int startline,
  int startcolumn)
  {
    reInit(dstream, startline, startcolumn, 4096);
  }

  /** 
   * Reinitialise. 
   */

  public void reInit(Reader dstream)
  {
    reInit(dstream, 1, 1, 4096);
  }
  /** 
   * Constructor. 
   */

  public CharStream(InputStream dstream, int startline,
	     int startcolumn, int buffersize)
  {
    this(new InputStreamReader(dstream), startline, startcolumn, 4096);
  }

  /** 
   * Constructor. 
   */

  public CharStream(InputStream dstream, int startline,
		     int startcolumn)
  {
     this(dstream, startline, startcolumn, 4096);
  }

  /** 
   * Constructor. 
   */

  public CharStream(InputStream dstream)
  {
     this(dstream, 1, 1, 4096);
  }

  /** 
   * Reinitialise. 
   */

  public void reInit(InputStream dstream, int startline,
		     int startcolumn, int buffersize)
  {
     reInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
  }

  /** 
   * Reinitialise. 
   */

  public void reInit(InputStream dstream)
  {
       reInit(dstream, 1, 1, 4096);
  }
  /** 
   * Reinitialise. 
   */

  public void reInit(InputStream dstream, int startline,
		     int startcolumn)
  {
       reInit(dstream, startline, startcolumn, 4096);
  }

  /**
   * @return the image of the current token
   */

  public final String getImage()
  {
	// A wrapped token is joined from two pieces: tokenBegin 4090, bufferPosition 2 and bufferSize
	// 4096 give 6 tail characters plus 3 head characters.
	if (bufferPosition >= tokenBegin)
       return  (new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1));
    else
       return  (new String(buffer, tokenBegin, bufferSize - tokenBegin) +
         new String(buffer, 0, bufferPosition + 1));
      
  }

  /**
   * @return an array of characters that make up the suffix of length 'len' for
   * the currently matched token. This is used to build up the matched string
   * for use in actions in the case of MORE. A simple and inefficient
   * implementation of this is as follows :
   *
   *   {
   *      String t = image();
   *      return  t.substring(t.length() - len, t.length()).toCharArray();
   *   }
   */

  public final char[] getSuffix(int len)
  {
     char[] ret = new char[len];

     // With bufferPosition 1 and len 5, 3 characters come from the end of the array and 2 from its
     // start.
     if ((bufferPosition + 1) >= len)
        System.arraycopy(buffer, bufferPosition - len + 1, ret, 0, len);
     else
     {
        System.arraycopy(buffer, bufferSize - (len - bufferPosition - 1), ret, 0,
                      len - bufferPosition - 1);
        System.arraycopy(buffer, 0, ret, len - bufferPosition - 1, bufferPosition + 1);
     }

     return  (ret);
  }

  /**
   * Set the buffers back to null when finished.
   */
  public void done()
  {
     // Any read after this fails on the null array until reInit allocates a new one.
     buffer = null;
  }
}
