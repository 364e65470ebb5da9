/*
 * Keeps values in a Hashtable next to two parallel Vectors: one holds keys in insertion order, the
 * other a Boolean visibility flag at the same index. putVisible and putHidden append to both
 * lists, and removeValue removes from both at one index. Visibility lookups search the key list. A
 * level, which starts at STATE_TWO, and a name are carried as plain properties.
 */
package MelvaVo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class OrderedVisibilityProperties {
  public static final int STATE_ONE = 1;
  public static final int STATE_TWO = 2;
  private int level;
  private List keys;
  private List visibilityFlags;
  private Hashtable values;
  private String name;
  
  public OrderedVisibilityProperties() {
    level = STATE_TWO;
    keys = new Vector();
    visibilityFlags = new Vector();
    values = new Hashtable();
  }

  public Object getValue(String key_) {
    return values.get(key_);
  }
  
  public String getString(String key_) {
    try {
      // A missing or null value makes toString throw; the exception is swallowed and null is
      // returned.
      return getValue(key_).toString();
    } catch (Exception e) {
    }
    return null;
  }
  
  public void putVisible(String key_, Object value_) {
    // Putting an existing key again appends a second order entry, while the Hashtable keeps only
    // the newer value. indexOf then finds the first entry's flag.
    keys.add(key_);
    visibilityFlags.add(Boolean.TRUE);
    values.put(key_, value_);
  }
  
  public void putHidden(String key_, Object value_) {
    keys.add(key_);
    visibilityFlags.add(Boolean.FALSE);
    values.put(key_, value_);
  }

  public Object removeValue(String key_) {
    int index = keys.indexOf(key_);
    if (index != -1) {
      keys.remove(index);
      visibilityFlags.remove(index);
    }
    return values.remove(key_);
  }
  
   public List getKeys() {
    // Returns a shallow copy so callers cannot reorder the internal keys; the cast requires keys
    // to still be a Vector.
    return (List)((Vector)keys).clone();
  }
  
  public boolean isVisible(String key_) {
    int index = keys.indexOf(key_);
    if (index != -1) {
      return((Boolean)visibilityFlags.get(index)).booleanValue();
    }
    // Unknown keys count as visible.
    return true;
  }
  
  public void setVisible(String key_, boolean val_) {
    int index = keys.indexOf(key_);
    if (index != -1) {
      visibilityFlags.set(index, (val_ ? Boolean.TRUE : Boolean.FALSE));
    } 
  }
  
  public boolean hasVisibleEntry() {
    for (int i = 0; i < visibilityFlags.size(); i++) {
      if (((Boolean)visibilityFlags.get(i)).booleanValue()) {
        return true;
      }
    }
    
    return false;
  }
  
  public List getVisibilityFlags() {
    return visibilityFlags;
  }

  public void setVisibilityFlags(final List val_) {
    // The list replaces the flags entirely and must stay index-aligned with the keys.
    visibilityFlags = val_;
  }

  public String getName() {
    return name;
  }

  public void setName(final String val_) {
    name = val_;
  }
  
  public int getLevel() {
    return level;
  }
  
  public void setLevel(int val_) {
    level = val_;
  }
}
