/*
 * Do-nothing implementation of PreferenceNodeInterface. Every getter returns the caller's default,
 * and every write, remove, clear and commit is ignored. The node has no children or keys. Because
 * preferenceNodeInterface returns this same object, any chain of sub-node lookups stays inside the
 * null node, and absolutePath is the one query that yields null rather than an empty value.
 */
package com.syrobex.lib.preferences;

public class NullPreferenceNodeInterface implements PreferenceNodeInterface
{
  @Override
  public void clear() {}
  
  @Override
  public String[] childrenNames()
  {
    // A new zero-length array on each call, so callers can loop over the result without a null
    // check.
    return new String[0];
  }
  
  @Override
  public String[] keys()
  {
    return new String[0];
  }
  
  @Override
  public String get(final String key, final String def)
  {
    return def;
  }
  
  @Override
  public void put(final String key, final String value, final String oldValue) {}
  
  @Override
  public boolean getBoolean(final String key, final boolean def)
  {
    return def;
  }
  
  @Override
  public void putBoolean(final String key, final boolean value, final boolean oldValue) {}
  
  @Override
  public void putBoolean(final String key, final boolean value) {}

  @Override
  public byte[] getByteArray(final String key, final byte[] def)
  {
    return def;
  }
  
  @Override
  public void putByteArray(final String key, final byte[] value, byte[] oldValue) {}
  
  @Override
  public double getDouble(final String key, final double def)
  {
    return def;
  }
  
  @Override
  public void putDouble(final String key, final double value, final double oldValue) {}
  
  @Override
  public void putDouble(final String key, final double value) {}

  @Override
  public float getFloat(final String key, final float def)
  {
    return def;
  }
  
  @Override
  public void putFloat(final String key, final float value, final float oldValue) {}
  
  @Override
  public void putFloat(final String key, final float value) {}
  
  @Override
  public String absolutePath()
  {
    return null;
  }
  
  @Override
  public int getInt(final String key, final int def)
  {
    return def;
  }

  @Override
  public long getLong(final String key, final long def)
  {
    return def;
  }

  @Override
  public PreferenceNodeInterface preferenceNodeInterface(final String nodePath)
  {
    return this;
  }
  
  @Override
  public void putInt(final String key, final int value, final int oldValue) {}
  
  @Override
  public void putInt(final String key, final int value) {}
  
  @Override
  public void putLong(final String key, final long value, final long oldValue) {}
  
  @Override
  public void putLong(final String key, final long value) {}
  
  @Override
  public void remove(final String key) {}
  
  /**
   * The Runnable is never run, so all work placed inside an atomic commit on this node is skipped,
   * not just its writes.
   */
  @Override
  public void runAtomicCommit(final Runnable r) {}
}
