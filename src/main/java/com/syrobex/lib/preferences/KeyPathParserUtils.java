/*
 * Static helpers for joining and splitting slash-separated paths, plus two Commons Collections
 * transformers that map a KeyPath to its key and a path string to its last name.
 */
package com.syrobex.lib.preferences;

import org.apache.commons.collections.Transformer;

public class KeyPathParserUtils
{
  /**
   * Expects KeyPath elements; any other object fails the cast.
   */
  public static final Transformer EXTRACT_KEY = new Transformer() {
    public Object transform(final Object obj)
    {
      return ((KeyPath)obj).getKey();
    }
  };
  
  /** return the last name of the path */
  public static final Transformer EXTRACT_NODE = new Transformer() {
    public Object transform(final Object obj)
    {
      return splitIntoNodePathAndKey((String)obj)[1];
    }
  };
  
  private KeyPathParserUtils()
  {
    // not allowed
  }
  
  /**
   * Avoids a double slash under the root: ("/", "x") gives "/x" and ("/a", "x") gives "/a/x".
   */
  public static String appendNameToPath(final String contextKey, final String name)
  {
    return contextKey
      + (contextKey.equals("/") ? "" : "/")
      + name;
  }
  
  /** 
   * @return {nodePath, key}
   */
  public static String[] splitIntoNodePathAndKey(final String fullKeyPath)
  {
    // "/a/b" gives {"/a", "b"}, "/b" gives {"/", "b"}, and "b" with no slash gives {"", "b"}.
    final int lastSlashPos = fullKeyPath.lastIndexOf("/");
    if (lastSlashPos == -1)
    {
      return new String[]{"", fullKeyPath};
    }
    String nodePath = fullKeyPath.substring(0, lastSlashPos);
    if (nodePath.equals(""))
    {
      nodePath = "/";
    }
    return new String[]{nodePath, fullKeyPath.substring(lastSlashPos + 1)};
  }
}
