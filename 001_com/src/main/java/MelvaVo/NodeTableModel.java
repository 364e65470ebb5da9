package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.Collection;

/**
 * The contacts of one roster group, as the source of its table's rows.
 */
public class NodeTableModel implements GenericModel {
    private final Collection nodes;

    public NodeTableModel(Collection nodes) {
        this.nodes = nodes;
    }

    public Collection getNodes() {
        return nodes;
    }
}
