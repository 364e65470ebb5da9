/*
 * A named, labelled node in a preference tree whose children are panes or nested groups, kept in
 * insertion order. Both add methods ignore a child already present by equals, so adding the same
 * child twice is harmless. hasDirtyPane, validatePreferences, saveAll and initAll walk the
 * children in order and recurse into nested groups depth first.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedObject;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class PreferenceGroup implements LocalizedObject {
  private String name;
  private String label;
  private Vector children;

  public PreferenceGroup(String name, String label) {
    this.name = name;
    this.label = label;
    this.children = new Vector();
  }

  public String getName() {
    return name;
  }

  public String getUiString() {
    return label;
  }

  public void addChildGroup(PreferenceGroup child) {
    // indexOf compares with equals, so an equal group added a second time is silently skipped.
    if (children.indexOf(child) != -1) {
      return;
    }

    children.addElement(child);
  }

  public void addPane(PreferencePane child) {
    if (children.indexOf(child) != -1) {
      return;
    }

    children.addElement(child);
  }

  public Enumeration getChildren() {
    return children.elements();
  }

  public Object getChild(int index) {
    // An index outside 0 to size minus 1 gives null instead of throwing.
    return ((index >= 0) && (index < children.size())) ? children.elementAt(index)
                                                       : null;
  }

  public int indexOfChild(Object child) {
    return children.indexOf(child);
  }

  public int getChildCount() {
    return children.size();
  }

  public boolean hasDirtyPane() {
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      Object child = iterator.next();

      // Only ConfigPanel children are asked whether they are modified; other panes count as
      // unchanged. The walk stops at the first modified one.
      if (child instanceof ConfigPanel) {
        if (((ConfigPanel) child).isModified()) {
          return true;
        }
      } else if (child instanceof PreferenceGroup) {
        if (((PreferenceGroup) child).hasDirtyPane()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Goes through all the panes and asks each whether it has an invalid preference.
   * Stops at the first one found and returns its metadata.
   */
  public InvalidPreferencesMetadata validatePreferences() {
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      Object child = iterator.next();
      InvalidPreferencesMetadata metadata = null;

      // Nested groups are searched depth first, so the first invalid pane in child order wins.
      if (child instanceof PreferencePane) {
        metadata = ((PreferencePane) child).validatePreferences();
      } else if (child instanceof PreferenceGroup) {
        metadata = ((PreferenceGroup) child).validatePreferences();
      }

      if (metadata != null) {
        return metadata;
      }
    }

    return null; //no errors found
  }

  public void saveAll() {
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      Object child = iterator.next();

      try {
        // Each child is saved inside its own try block, so one failing pane does not stop the
        // remaining siblings from saving.
        if (child instanceof PreferencePane) {
          ((PreferencePane) child).save();
        } else if (child instanceof PreferenceGroup) {
          ((PreferenceGroup) child).saveAll();
        }
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Error saving preference pane");
      }
    }
  }

  public void initAll() {
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      Object child = iterator.next();

      // Unlike saveAll, nothing is caught here: an exception from one init stops the rest of the
      // walk.
      if (child instanceof PreferencePane) {
        ((PreferencePane) child).init();
      } else if (child instanceof PreferenceGroup) {
        ((PreferenceGroup) child).initAll();
      }
    }
  }
}
