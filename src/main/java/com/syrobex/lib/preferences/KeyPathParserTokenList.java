/*
 * Walks a token array from front to back. Check hasMoreTokens before nextToken, which otherwise
 * runs past the array's end and throws.
 */
package com.syrobex.lib.preferences;

public class KeyPathParserTokenList
{
  private final String[] mTokens;
  private int mCounter;
  
  public KeyPathParserTokenList(final String[] tokens)
  {
    mCounter = 0;
    mTokens = tokens;
  }
  
  /**
   * @return the next token
   */
  public String nextToken()
  {
    return mTokens[mCounter++];
  }
  
  public boolean hasMoreTokens()
  {
    return mCounter < mTokens.length;
  }
}
