/*
 * Keeps RosterContact entries in a HashMap keyed by bare address, built from the given collection
 * and extended by addNode. A later entry with the same address replaces an earlier one, both at
 * construction and in addNode.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableSource implements GenericModel
{
    private final Map nodesByAddress;

    public TableSource(Collection nodes)
    {
        nodesByAddress = indexByAddress(nodes);
    }

    public List getNodes()
    {
        // An immutable snapshot in the map's unordered iteration order; nodes added later do not
        // appear in it.
        return ImmutableList.copyOf(nodesByAddress.values());
    }

    public boolean containsAddress(String address)
    {
        return nodesByAddress.containsKey(address);
    }

    public void addNode(RosterContact node)
    {
        nodesByAddress.put(node.getBareAddress(), node);
    }

    private static Map indexByAddress(Collection nodes)
    {
        Map result = Maps.newHashMap();
        for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
            // Every element must be a RosterContact, or the cast throws ClassCastException.
            RosterContact node = (RosterContact) iterator.next();
            result.put(node.getBareAddress(), node);
        }
        return result;
    }
}
