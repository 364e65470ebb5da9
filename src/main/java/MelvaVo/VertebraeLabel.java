/*
 * Lists the vertebrae as spine labels in head-to-tail order, each with a typical angle and a usage
 * tag, where only L6 is limited to WITH_L6. The radius is derived from each constant's position,
 * and the next label is searched for from that same position.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

public enum VertebraeLabel implements SpineLabel {
    C1(4.0), 
    C2(4.0), 
    C3(3.0), 
    C4(2.0), 
    C5(-6.0), 
    C6(-12.0), 
    C7(-17.0), 
    T1(-22.0), 
    T2(-25.0), 
    T3(-25.0), 
    T4(-20.0), 
    T5(-10.0), 
    T6(-5.0), 
    T7(0.0), 
    T8(5.0), 
    T9(12.0), 
    T10(12.0), 
    T11(14.0), 
    T12(15.0), 
    L1(12.0), 
    L2(4.0), 
    L3(2.0), 
    L4(-15.0), 
    L5(-30.0),
    L6(-30.0, LabelUsage.WITH_L6),
    S1(-45.0), 
    S2(-50.0);

    private static final double BASE_RADIUS = 8.0;
    private static final double MAX_RADIUS = 20.0;

    private final double typicalAngle;
    private final LabelUsage labelUsage;
    
    VertebraeLabel(double angle) {
        this(angle, LabelUsage.COMMON);
    }
    
    VertebraeLabel(double angle, LabelUsage usage) {
        this.typicalAngle = angle;
        this.labelUsage = usage;
    }
    
    @Override
    public String getName() {
        return this.name();
    }

    @Override
    public double getTypicalAngle() {
        return typicalAngle;
    }

    @Override
    public double getTypicalRadius() {
        return computeRadius(ordinal());
    }
    
    @Override
    public LabelUsage getLabelUsage() {
        return this.labelUsage;
    }

    // Radius grows linearly from BASE_RADIUS at the first label to MAX_RADIUS at the last.
    private double computeRadius(int index) {
        // With 27 constants the divisor is 26, and the double product avoids integer truncation:
        // T7 at index 13 gives 8 + 12 * 13 / 26 = 14, and S2 at index 26 gives 20. Adding a
        // constant shifts every radius.
        return BASE_RADIUS + (MAX_RADIUS - BASE_RADIUS) * index / (VertebraeLabel.values().length - 1);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public SpineLabel getNextLabel(LabelingOrder order) {
        // Same search as the inter-vertebrae labels, over this enum's values and this label's own
        // usage.
        return SpineLabelFinder.findNearestLabel(order, ordinal(), VertebraeLabel.values(), this.getLabelUsage());
    }
}
