/*
 * Finds the nearest spine label next to a given index whose usage fits a requested usage.
 * Ascending order searches toward lower indices and any other order toward higher ones.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

public class SpineLabelFinder
{
    /**
     * The search starts at the neighbour, so the label at index itself is never returned; if
     * nothing matches, NULL_LABEL is returned. For example, ASCENDING with index 3 checks 2, then
     * 1, then 0.
     */
    public static SpineLabel findNearestLabel(final LabelingOrder labelingOrder, final int index, final SpineLabel[] labels, final LabelUsage labelUsage) {
        final LabelUsage normalizeUsage = normalizeUsage(labelUsage);
        final int step = (labelingOrder == LabelingOrder.ASCENDING) ? -1 : 1;
        int i = index + step;
        while (!isOutOfRange(labels, i)) {
            final SpineLabel spineLabel = labels[i];
            if (matchesUsage(spineLabel, normalizeUsage)) {
                return spineLabel;
            }
            i += step;
        }
        return SpineLabelSet.NULL_LABEL;
    }

    public static LabelUsage normalizeUsage(final LabelUsage labelUsage) {
        // COMMON is treated as WITHOUT_L6; every other usage passes through unchanged.
        return (labelUsage == LabelUsage.COMMON) ? LabelUsage.WITHOUT_L6 : labelUsage;
    }

    private static boolean isOutOfRange(final SpineLabel[] labels, final int index) {
        return index < 0 || index >= labels.length;
    }

    /**
     * A label whose own usage is COMMON matches any requested usage.
     */
    public static boolean matchesUsage(final SpineLabel spineLabel, final LabelUsage labelUsage) {
        final LabelUsage usage = spineLabel.getLabelUsage();
        return usage == LabelUsage.COMMON || usage == labelUsage;
    }
}
