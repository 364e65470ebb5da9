package MelvaVo;

import java.util.List;

public class ExportJobBuilder extends DicomEntryBase {
    
    private List items;
    
    public void setItems(List items) {
        this.items = items;       
    }
    
    /**
     * seriesRef, imageRef and toolRef come from DicomEntryBase. items is null until setItems is
     * called.
     */
    public CalcificationGroup build() {
        return new CalcificationGroup(seriesRef, imageRef, toolRef, items);
    }
    
}
