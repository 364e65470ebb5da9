package MelvaVo;

import GuiUtilities.Util.LabelValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Creates a model consisting of Strings. The look-up is handled by a Map of String keys
 * to String labels.
 */
public class LabelValueModel {

    private List keys;
    private List labelValues;

    public LabelValueModel() {
        this(null);
    }

    public LabelValueModel(Map keyLabelMap) {
        labelValues = new ArrayList();
        populate(keyLabelMap);
    }

    /**
     * With a null map every known modality is both label and value. Otherwise the map value is the
     * label and the map key is the data key. keys and labelValues stay index-aligned in the map's
     * iteration order.
     */
    private void populate(Map keyLabelMap) {
        //if map is null then set up the values from the known modalities of DefaultLabels
        if (keyLabelMap == null) {
            keys = Arrays.asList(DefaultLabels.knownModalities);
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                labelValues.add(new LabelValuePair(key, key));
            }
            return;        
        } else {
            keys = new ArrayList();
            for (Iterator iterator = keyLabelMap.entrySet().iterator(); iterator.hasNext();) {
                // Entries must be String to String, or the casts throw ClassCastException.
                Map.Entry entry = (Map.Entry) iterator.next();
                String dataKey = (String) entry.getKey();
                String label = (String) entry.getValue();
                keys.add(dataKey);
                labelValues.add(new LabelValuePair(label, dataKey));
            }
            return;        
        }
    }

    public List getKeys() {
        return Collections.unmodifiableList(keys);
    }

    public List getLabelValues() {
        return Collections.unmodifiableList(labelValues);
    }

}
