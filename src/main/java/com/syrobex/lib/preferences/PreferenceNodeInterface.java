/*
 * Contract for a preferences node that callers read with defaults, write, walk by path and,
 * through AtomicCommitter, use to group work in an atomic commit. PreferenceNodeManager backs it
 * with java.util.prefs, and NullPreferenceNodeInterface ignores it.
 */
package com.syrobex.lib.preferences;

public interface PreferenceNodeInterface extends AtomicCommitter
{
  /**
   * PreferenceNodeManager accepts either a path relative to this node or an absolute one starting
   * with "/".
   */
  PreferenceNodeInterface preferenceNodeInterface(String path);
  String get(String key, String def);
  byte[] getByteArray(String key, byte[] def);
  boolean getBoolean(String key, boolean def);
  double getDouble(final String key, final double def);
  float getFloat(String key, final float def);
  int getInt(String key, final int def);
  long getLong(String key, final long def);
  
  /**
   * The oldValue argument lets an implementation skip unchanged writes; PreferenceNodeManager
   * writes only when value differs from oldValue.
   */
  public void put(String key, String value, String oldValue);
  public void putByteArray(String key, byte[] value, byte[] oldValue);
  public void putBoolean(String key, boolean value, boolean oldValue);
  public void putDouble(String key, double value, double oldValue);
  public void putFloat(String key, float value, float oldValue);
  public void putInt(String key, int value, int oldValue);
  public void putLong(String key, long value, long oldValue);
  
  /* These methods write the value without comparing it to the old one */
  @Deprecated
  public void putBoolean(final String key, final boolean value);
  @Deprecated
  public void putDouble(final String key, final double value);
  @Deprecated
  public void putFloat(final String key, final float value);
  @Deprecated
  public void putInt(final String key, final int value);
  @Deprecated
  public void putLong(final String key, final long value);
  
  public void remove(String key);
  public void clear();
  
  String[] childrenNames();
  String[] keys();
  String absolutePath();
}
