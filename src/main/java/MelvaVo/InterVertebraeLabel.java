/*
 * Lists the gaps between adjacent vertebrae as spine labels in head-to-tail order, each with a
 * typical angle, a fixed radius of 5.0 and a usage tag; getNextLabel depends on that declaration
 * order through ordinal().
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

public enum InterVertebraeLabel implements SpineLabel {
    C1_2(4.0), 
    C2_3(3.5), 
    C3_4(2.5), 
    C4_5(-2.0), 
    C5_6(-9.0), 
    C6_7(-14.5), 
    C7_T1(-19.5), 
    T1_2(-23.5), 
    T2_3(-25.0), 
    T3_4(-22.5), 
    T4_5(-15.0), 
    T5_6(-7.5), 
    T6_7(-2.5), 
    T7_8(2.5), 
    T8_9(8.5), 
    T9_10(12.0), 
    T10_11(13.0), 
    T11_12(14.5), 
    T12_L1(13.5), 
    L1_2(8.0), 
    L2_3(3.0), 
    L3_4(-2.0), 
    L4_5(-22.5), 
    /**
     * L5_S1 applies only without an L6 while L5_6 and L6_S1 apply only with one, so filtering by
     * usage keeps exactly one lower-lumbar sequence.
     */
    L5_S1(-37.5, LabelUsage.WITHOUT_L6),
    L5_6(-30.0, LabelUsage.WITH_L6), 
    L6_S1(-37.5, LabelUsage.WITH_L6), 
    S1_2(-47.5);

    private static final double DEFAULT_RADIUS = 5.0;

    private final double typicalAngle;
    private final LabelUsage labelUsage;
    
    InterVertebraeLabel(double angle) {
        this(angle, LabelUsage.COMMON);
    }
    
    InterVertebraeLabel(double angle, LabelUsage usage) {
        this.typicalAngle = angle;
        this.labelUsage = usage;
    }

    @Override
    public String getName() {
        // displayNameOf swaps underscores for hyphens, e.g. C7_T1 becomes "C7-T1".
        return SpineLabelSet.displayNameOf(this.name());
    }

    @Override
    public double getTypicalAngle() {
        return typicalAngle;
    }

    @Override
    public double getTypicalRadius() {
        return DEFAULT_RADIUS;
    }
    
    @Override
    public LabelUsage getLabelUsage() {
        return this.labelUsage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SpineLabel getNextLabel(LabelingOrder order) {
        // The search starts from this constant's position among values(), so reordering constants
        // changes which label comes next.
        return SpineLabelFinder.findNearestLabel(order, ordinal(), InterVertebraeLabel.values(), this.getLabelUsage());
    }
}
