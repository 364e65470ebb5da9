/*
 * Holds a DICOM SR graphic type together with a raw list of items; the list is passed through
 * CollectionUtilities.finalList when the object is built, and neither field is reassigned.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.sr.GraphicType;

import java.util.List;

public class GraphicTypeSet {
    final private GraphicType graphicType;
    final private List items;

    public GraphicTypeSet(GraphicType gType, List gItems) {
        graphicType = gType;
        items = CollectionUtilities.finalList(gItems);    
    }

    public GraphicType getGraphicType() {
        return graphicType;
    }

    public List getItems() {
        return items;
    }    
}
