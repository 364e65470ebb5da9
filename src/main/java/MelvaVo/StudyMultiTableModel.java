/*
 * Table model that shows study models grouped by key, with one inner table per group.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTableModel;

import java.util.Collection;
import java.util.List;

public class StudyMultiTableModel extends GenericMultiTableModel {

    public StudyMultiTableModel(RosterTableStructure tableStructure) {
        super(tableStructure);
    }

    /**
     * Must run on the event dispatch thread. It replaces all inner models, so models from earlier
     * calls are dropped.
     */
    public void setModels(List models) {
        EventQueueUtilities.ensureEventDispatcherThread();
        this.clear();
        this.addModelsFromMap(ModelGrouper.group(models));
    }

    public Collection getModels() {
        return this.getModelList();
    }

    /**
     * Returns a new list, so changing it leaves the inner models unchanged.
     */
    public List getModelList() {
        return Lists.newArrayList(this.getInnerModels());
    }

    private void addModelsFromMap(Multimap modelMap) {

        // Each key becomes one TableModelEntry labelled with that key, wrapping an ItemTableModel
        // over that key's models.
        for (Object o : modelMap.keySet()) {
            String key = (String) o;
            TableSource nodeTableModel = new TableSource(modelMap.get(key));
            ItemTableModel itemModel = new ItemTableModel(nodeTableModel, (RosterTableStructure) this.getTableStructure());
            TableModelEntry model = new TableModelEntry(key, itemModel);
            this.addInnerModel(model);
        }

    }

}
