/*
 * Wraps a java.util.prefs.Preferences node as a PreferenceNodeInterface. Reads go straight to the
 * peer, and writes reach it only when the value differs from its old value. Every node made by
 * preferenceNodeInterface keeps the root manager, so absolute paths resolve from the root,
 * absolutePath is measured against the root's peer, and runAtomicCommit uses the root's committer.
 * A BackingStoreException from clear, childrenNames or keys is logged and becomes an empty result,
 * while flush lets it propagate.
 */
package com.syrobex.lib.preferences;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This allows you to view any java.util.Preferences tree as a transactional
 * tree; atomic commits go through runAtomicCommit(Runnable).
 */
public class PreferenceNodeManager implements PreferenceNodeInterface
{
  /**
   * Sub-nodes store it too, but runAtomicCommit reads it only from mRoot.
   */
  private final AtomicCommitter mAtomicCommitter;
  private final Preferences mPreferencesPeer;
  /**
   * Points to this on a root manager; a sub-node receives its creator's mRoot, so this field
   * always refers to a root manager.
   */
  private final PreferenceNodeManager mRoot;
  
  /**
   * Root constructor
   * @param preferencesNode the node
   * @param atomicCommitter the committer
   */
  public PreferenceNodeManager(final Preferences preferencesNode, final AtomicCommitter atomicCommitter)
  {
    mAtomicCommitter = atomicCommitter;
    mPreferencesPeer = preferencesNode;
    mRoot = this;
  }
  
  /**
   * Sub Node constructor - keeps the root so that paths starting with "/"
   * are resolved from it.
   * 
   * @param root the root manager
   * @param preferenceNode the node
   * @param committer the committer
   */
  private PreferenceNodeManager(final PreferenceNodeManager root, final Preferences preferenceNode, final AtomicCommitter committer)
  {
    mAtomicCommitter = committer;
    mPreferencesPeer = preferenceNode;
    mRoot = root;
  }
  
  /**
   * Rooted at a descendant of basePreferences: for node "/proj/ui" the peer is
   * basePreferences.node("proj/ui"), and that node, not basePreferences, becomes the root for
   * absolute paths.
   */
  public PreferenceNodeManager(final Preferences basePreferences, final String node, final AtomicCommitter committer)
  {
    this(buildPreferenceNodes(basePreferences, node), committer);
  }
  
  /**
   * Delegates to Preferences.flush on this node's peer, and its BackingStoreException reaches the
   * caller.
   */
  public void flush() throws BackingStoreException
  {
    mPreferencesPeer.flush();
  }
  
  private static Preferences buildPreferenceNodes(final Preferences preferences, final String path)
  {
    // Only a non-empty path without a leading slash is rejected. The slash is then stripped so
    // that node() resolves the rest relative to preferences rather than from the top of the tree.
    if (path.length() > 0 && !path.startsWith("/"))
    {
      throw new IllegalArgumentException(path + " must start with a \"/\".");
    }
    
    return StringCheck.isStringBlank(path) ? preferences : preferences.node(path.substring(1));
  }
  
  public Preferences getUserNode()
  {
    return mPreferencesPeer;
  }
  
  public String name()
  {
    return mPreferencesPeer.name();
  }
  
  /**
   * Joins the non-blank parts in order, each with a leading "/": ("p", null, "a", "") gives
   * "/p/a".
   */
  public static String createNodePath(final String project, final String startNode, final String subNode1, final String subNode2)
  {
    String s = "";
    if (!StringCheck.isStringBlank(project))
    {
      s += "/" + project;
    }
    if (!StringCheck.isStringBlank(startNode))
    {
      s += "/" + startNode;
    }
    if (!StringCheck.isStringBlank(subNode1))
    {
      s += "/" + subNode1;
    }
    if (!StringCheck.isStringBlank(subNode2))
    {
      s += "/" + subNode2;
    }
    return s;
  }
  
  @Override
  public String get(final String key, final String def)
  {
    return mPreferencesPeer.get(key, def);
  }
  
  @Override
  public boolean getBoolean(final String key, final boolean def)
  {
    return mPreferencesPeer.getBoolean(key, def);
  }
  
  @Override
  public byte[] getByteArray(final String key, final byte[] def)
  {
    return mPreferencesPeer.getByteArray(key, def);
  }
  
  @Override
  public double getDouble(final String key, final double def)
  {
    return mPreferencesPeer.getDouble(key, def);
  }
  
  @Override
  public float getFloat(final String key, final float def)
  {
    return mPreferencesPeer.getFloat(key, def);
  }
  
  @Override
  public int getInt(final String key, final int def)
  {
    return mPreferencesPeer.getInt(key, def);
  }
  
  @Override
  public long getLong(final String key, final long def)
  {
    return mPreferencesPeer.getLong(key, def);
  }
  
  @Override
  public void put(final String key, final String value, final String oldValue)
  {
    // With a non-null value, a null oldValue always counts as changed, which is how
    // PreferenceNodeUtilities.setMap forces every entry to be written.
    if (!value.equals(oldValue))
    {
      mPreferencesPeer.put(key, value);
    }
  }
  
  @Override
  public void putByteArray(final String key, final byte[] value, final byte[] oldValue)
  {
    // Arrays.equals compares contents, so an equal but separate array is not rewritten.
    if (!Arrays.equals(value, oldValue))
    {
      mPreferencesPeer.putByteArray(key, value);
    }
  }
  
  @Override
  public void putBoolean(final String key, final boolean value, final boolean oldValue)
  {
    if (value != oldValue)
    {
      mPreferencesPeer.putBoolean(key, value);
    }
  }
  
  @Override
  public void putDouble(final String key, final double value, final double oldValue)
  {
    if (value != oldValue)
    {
      mPreferencesPeer.putDouble(key, value);
    }
  }
  
  @Override
  public void putFloat(final String key, final float value, final float oldValue)
  {
    if (value != oldValue)
    {
      mPreferencesPeer.putFloat(key, value);
    }
  }
  
  @Override
  public void putInt(final String key, final int value, final int oldValue)
  {
    if (value != oldValue)
    {
      mPreferencesPeer.putInt(key, value);
    }
  }
  
  @Override
  public void putLong(final String key, final long value, final long oldValue)
  {
    if (value != oldValue)
    {
      mPreferencesPeer.putLong(key, value);
    }
  }
  
  @Override
  public void remove(final String key)
  {
    // A null key is ignored here and never passed to the peer.
    if (key == null)
    {
      return;
    }
    mPreferencesPeer.remove(key);
  }
  
  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder();
    
    sb
      .append(absolutePath())
      .append(" : java.util.Preferences peer -> ")
      .append(mPreferencesPeer.absolutePath());
    return sb.toString();
  }
  
  @Override
  public PreferenceNodeInterface preferenceNodeInterface(final String path)
  {
    // "a//b" and "a/" are rejected. "/" alone is allowed and, once its leading slash is stripped,
    // resolves through the root with an empty relative path.
    if (path.indexOf("//") != -1)
    {
      throw new IllegalArgumentException("\"" + path + "\" contains \"//\".");
    }
    if (!path.equals("/") && path.endsWith("/"))
    {
      throw new IllegalArgumentException("\"" + path + "\" ends with \"/\".");
    }
    if (path.startsWith("/"))
    {
      // Re-enters on the root with the slash removed, so "/x/y" from any sub-node becomes
      // root.preferenceNodeInterface("x/y").
      return mRoot.preferenceNodeInterface(path.substring(1));
    }
    
    return new PreferenceNodeManager(mRoot, mPreferencesPeer.node(path), mAtomicCommitter);
  }
  
  @Override
  public void runAtomicCommit(final Runnable r)
  {
    // Going through mRoot means every node of one tree commits through the committer given to the
    // root, whatever committer a sub-node holds.
    mRoot.mAtomicCommitter.runAtomicCommit(r);
  }
  
  @Override
  public void clear()
  {
    try
    {
      mPreferencesPeer.clear();
    }
    catch (BackingStoreException e)
    {
      handleBackingStoreException(e);
    }
  }
  
  /**
   * Only logs, so callers carry on as if the operation succeeded or found nothing.
   */
  private void handleBackingStoreException(final BackingStoreException e)
  {
    DebugManager.getDefault().printError("Caught unexpected exception " + e);
  }
  
  @Override
  public String[] childrenNames()
  {
    try
    {
      return mPreferencesPeer.childrenNames();
    }
    catch (BackingStoreException e)
    {
      handleBackingStoreException(e);
    }
    // Reached only after a logged BackingStoreException, so an empty array can mean a failed read
    // as well as a node with no children.
    return new String[]{};
  }
  
  @Override
  public String[] keys()
  {
    try
    {
      return mPreferencesPeer.keys();
    }
    catch (BackingStoreException e)
    {
      handleBackingStoreException(e);
    }
    return new String[]{};
  }
  
  @Override
  public void putBoolean(final String key, final boolean value)
  {
    mPreferencesPeer.putBoolean(key, value);
  }
  
  @Override
  public void putDouble(final String key, final double value)
  {
    mPreferencesPeer.putDouble(key, value);
  }
  
  @Override
  public void putFloat(final String key, final float value)
  {
    mPreferencesPeer.putFloat(key, value);
  }
  
  @Override
  public void putInt(final String key, final int value)
  {
    mPreferencesPeer.putInt(key, value);
  }
  
  @Override
  public void putLong(final String key, final long value)
  {
    mPreferencesPeer.putLong(key, value);
  }
  
  @Override
  public String absolutePath()
  {
    // Strips the root peer's absolute path as a prefix: with a root peer at "/app" and this peer
    // at "/app/a/b" the result is "/a/b", and the root itself gives "".
    final String root = mRoot.mPreferencesPeer.absolutePath();
    return mPreferencesPeer.absolutePath().substring(root.length());
  }
}
