/*
 * Stores lists of string maps as numbered child nodes, and string lists as one escaped, joined
 * value. setList writes a size key plus children "0", "1" and so on, each filled by setMap, and
 * getList reads them back by index. setStringList passes the stored list as oldValue so that an
 * unchanged list is not rewritten.
 */
package com.syrobex.lib.preferences;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class allows you to store simple data structures in the java.util.Prefereneces
 * db.
 * 
 */
public class PreferenceNodeUtilities
{
  /** string list entries are separated by '|' and escaped with '\\' */
  private static final char SEPARATOR_CHAR = '|';
  private static final char ESCAPE_CHAR = '\\';
  
  /**
   * getList needs this length because saving a shorter list leaves the earlier child nodes in
   * place.
   */
  public static final String LIST_SIZE = "List Size";
  
  public static void setList(final PreferenceNodeInterface pni, final List l)
  {
    // Clears the keys of each existing child but keeps the nodes, so a list of 2 saved over a list
    // of 5 leaves children "2" to "4" present but empty.
    removeAllChildren(pni);
    
    pni.putInt(LIST_SIZE, l.size());
    for (int i = 0; i < l.size(); i++)
    {
      final Map m = (Map)l.get(i);
      // Each element must be a Map, and its child node is named by the decimal index.
      setMap(pni.preferenceNodeInterface(i + ""), m);
    }
  }
  
  public static void setMap(final PreferenceNodeInterface pni, final Map map)
  {
    removeAllChildren(pni);
    // Clears both the children's keys and this node's own keys, so after the loop this node holds
    // only the entries of map.
    pni.clear();
    
    for (String key : (Set<String>)map.keySet())
    {
      // The null oldValue makes each entry be written, and every value must be a String.
      pni.put(key, (String)map.get(key), null);
    }
  }
  
  public static List getList(final PreferenceNodeInterface pni)
  {
    final String[] childrenNames = pni.childrenNames();
    // The stored size is capped by the child count: size 5 with 3 children reads 3 elements, size
    // 2 with 5 leftover children reads 2, and with no stored size all children are read.
    final int listSize = Math.min(pni.getInt(LIST_SIZE, childrenNames.length), childrenNames.length);
    
    final List list = new ArrayList(listSize);
    for (int i = 0; i < listSize; i++)
    {
      list.add(createMapFromNode(pni.preferenceNodeInterface(i + "")));
    }
    return list;
  }
  
  public static Map getMap(final PreferenceNodeInterface pni)
  {
    return createMapFromNode(pni);
  }
  
  private static Map createMapFromNode(final PreferenceNodeInterface pni)
  {
    final String[] keys = pni.keys();
    final Map map = new LinkedHashMap();
    for (int i = 0; i < keys.length; i++)
    {
      // Keys whose value reads back as null are skipped, and the LinkedHashMap keeps the order
      // that keys() returned.
      final String value = pni.get(keys[i], null);
      if (value != null)
      {
        map.put(keys[i], value);
      }
    }
    return map;
  }
  
  private static void removeAllChildren(final PreferenceNodeInterface pni)
  {
    final String[] childrenNames = pni.childrenNames();
    for (int i = 0; i < childrenNames.length; i++)
    {
      pni.preferenceNodeInterface(childrenNames[i]).clear();
    }
  }
  
  public static void setStringList(final PreferenceNodeInterface pni, final String key, final List stringList)
  {
    // Reads the stored list first so that the put is skipped when the joined text has not changed.
    final List oldList = getStringList(pni, key);
    setStringList(pni, key, stringList, oldList);
  }
  
  public static void setStringList(final PreferenceNodeInterface pni, final String key, final List stringList, final List oldList)
  {
    pni.put(key, joinStringList(stringList), joinStringList(oldList));
  }
  
  public static List getStringList(final PreferenceNodeInterface pni, final String key)
  {
    return getStringList(pni, key, Collections.EMPTY_LIST);
  }
  
  public static List getStringList(final PreferenceNodeInterface pni, final String key, final List def)
  {
    // The default is joined into the same format, so a missing key returns def's elements after a
    // split.
    final String value = pni.get(key, joinStringList(def));
    return splitStringList(value);
  }
  
  private static List splitStringList(final String value)
  {
    if (StringCheck.isStringEmpty(value))
    {
      // Neither returned list can change size: EMPTY_LIST here, and the fixed-size Arrays.asList
      // below.
      return Collections.EMPTY_LIST;
    }
    
    return Arrays.asList(
      StringEscape.splitAndUnescapeString(value, SEPARATOR_CHAR, ESCAPE_CHAR)
    );
  }
  
  public static String joinStringList(final List list)
  {
    return StringEscape.createEscapedSeparatedString(
      (String[])list.toArray(new String[list.size()]),
      SEPARATOR_CHAR,
      ESCAPE_CHAR
    );
  }
}
