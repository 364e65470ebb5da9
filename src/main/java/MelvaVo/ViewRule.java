/*
 * Rule that pairs a mammography view set with its own key set and a map from view keys to item
 * lists. Most queries delegate to the view set. getKeySet returns the rule's own keys, while
 * getKeys returns the view set's keys. Equality and hash code cover all three fields; UUID and
 * activity are unsupported.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ViewRule implements KeyedSet {

    private final MammographyViewSet viewSet;
    private final Set keys;
    private final Map itemsByView;

    public ViewRule(MammographyViewSet viewSet, Set keys, Map itemsByView) {
        super();

        this.viewSet = viewSet;
        this.keys = CollectionUtilities.finalSet(keys);
        this.itemsByView = CollectionUtilities.finalMap(itemsByView);
    }

    /** @return the keys to which this rule applies */
    public Set getKeySet() {
        return keys;
    }

    /** @return the items for the given key, or an empty list */
    public List getItemsFor(MammographyViewChronologyKey key) {
        // Keys outside the view set's view keys throw IllegalArgumentException; known views absent
        // from the map get the shared immutable empty list.
        if (!getViewKeys().contains(key)) {
            throw new IllegalArgumentException("The view is not part of this step definition: " + key);
        }
        if (!itemsByView.containsKey(key)) {
            return Collections.EMPTY_LIST;
        }
        else {
            return (List) itemsByView.get(key);
        }
    }

    /** @return the number of layout rows that share each grid row's columns */
    public int getColumnStride() {
        // Fixed at 2 for every rule.
        return 2;
    }

    public GridSize getCriteria() {
        return viewSet.getCriteria();
    }

    @Override
    public int getCount() {
        return StepDefinitionUtils.defaultCount;
    }

    @Override
    public Set getKeys() {
        return viewSet.getKeys();
    }

    public List getViewKeys() {
        return viewSet.getViewKeys();
    }

    @Override
    public UUID getUuid() {
        // Both throw UnsupportedOperationException, so callers must not treat a rule as an
        // identified, activatable set.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isActive() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        return viewSet.isEmpty();
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes as 31 * result + h, using 0 for null, over the same
        // fields that equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.itemsByView == null) ? 0 : this.itemsByView.hashCode());
        result = prime * result + ((this.keys == null) ? 0 : this.keys.hashCode());
        result = prime * result + ((this.viewSet == null) ? 0 : this.viewSet.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a ViewRule.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ViewRule other = (ViewRule) obj;
        // Each field is compared null-safely: two nulls match, one null does not.
        if (this.itemsByView == null) {
            if (other.itemsByView != null) {
                return false;
            }
        } else if (!this.itemsByView.equals(other.itemsByView)) {
            return false;
        }
        if (this.keys == null) {
            if (other.keys != null) {
                return false;
            }
        } else if (!this.keys.equals(other.keys)) {
            return false;
        }
        if (this.viewSet == null) {
            if (other.viewSet != null) {
                return false;
            }
        } else if (!this.viewSet.equals(other.viewSet)) {
            return false;
        }
        return true;
    }
}
