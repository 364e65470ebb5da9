/*
 * Three labeling orders whose toString gives a display label; getAllLabelingOrders returns them in
 * a LinkedHashSet, keeping the declaration order AUTO, ASCENDING, DESCENDING.
 */
package Viewer.Imaging.Annotation.SpineLabeling;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

public enum LabelingOrder {
    AUTO("Automatic"),
    ASCENDING("Ascending"),
    DESCENDING("Descending"),;
    
    private final String label;
    
    private LabelingOrder(String label) {
        this.label = label;
    }
    
    public static Set getAllLabelingOrders() {
        return Sets.newLinkedHashSet(Arrays.asList(LabelingOrder.values()));
    }
    
    @Override
    public String toString() {
        return label;
    }
    
}
