package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Factory for spine label sets. Contains both vertebrae and inter-vertebrae
 * instances of this class. Methods use strings instead of label enums to allow
 * client code to avoid having to deal directly with enum values.
 *
 */
public class SpineLabelSet {

    /**
     * Sentinel for "no label". Every accessor throws IllegalStateException, so callers must
     * compare against it with == before calling anything on it. parseLabel and findLabel return it
     * for null or unknown names.
     */
    public static SpineLabel NULL_LABEL = new SpineLabel() {
        @Override
        public String getName() {
            throw new IllegalStateException();
        }

        @Override
        public double getTypicalAngle() {
            throw new IllegalStateException();
        }

        @Override
        public double getTypicalRadius() {
            throw new IllegalStateException();
        }

        @Override
        public SpineLabel getNextLabel(LabelingOrder order) {
            throw new IllegalStateException();
        }

        @Override
        public LabelUsage getLabelUsage() {
            throw new IllegalStateException();
        }
    };

    private static final String VERTEBRAE_LABEL_NAME = "Vertebrae";
    private static final String INTER_VERTEBRAE_LABEL_NAME = "Inter-vertebrae";

    /**
     * The two sets differ only in their enum class. values() lists them in this order, and
     * findLabel searches them in the same order.
     */
    public static final SpineLabelSet VERTEBRAE = new SpineLabelSet(VERTEBRAE_LABEL_NAME, VertebraeLabel.class);
    public static final SpineLabelSet INTER_VERTEBRAE = new SpineLabelSet(INTER_VERTEBRAE_LABEL_NAME,
            InterVertebraeLabel.class);

    private final String displayName;
    private final Class labelEnumClass;
    private final ImmutableList labels;

    @SuppressWarnings("unchecked")
    private SpineLabelSet(String name, Class enumClass) {
        this.displayName = name;
        this.labelEnumClass = enumClass;
        // EnumSet iterates in declaration order, so index 0 is the first declared constant and
        // list indexes match ordinals.
        this.labels = ImmutableList.copyOf(EnumSet.allOf(labelEnumClass));
    }

    /**
     * Returns the next nearest label from the given in a specified labeling
     * order. <br>
     * Prefer using
     * {@link SpineLabel#getNextLabel(LabelingOrder)} method.
     * 
     */
    public SpineLabel nextLabel(SpineLabel pos, LabelingOrder order) {
        // AUTO goes DESCENDING only from the first label and ASCENDING from anywhere else.
        // NULL_LABEL never equals the first label, so AUTO from NULL_LABEL resolves to ASCENDING.
        if (order == LabelingOrder.AUTO) {
            order = isFirstLabel(pos) ? LabelingOrder.DESCENDING : LabelingOrder.ASCENDING;
        }

        // NULL_LABEL cannot answer getNextLabel, so labeling starts at an end of the set.
        // DESCENDING starts at the first label, while ASCENDING and AUTO start at the last.
        if (pos == NULL_LABEL) {
            return (SpineLabel) (order == LabelingOrder.DESCENDING ? labels.get(0) : labels.get(labels.size() - 1));
        }

        return pos.getNextLabel(order);
    }

    /**
     * Parses the string representation of a label and returns this label from
     * this set. If this label set doesn't contain the selected string, it will
     * return {@link SpineLabelSet#NULL_LABEL}.<br>
     * If you want select from all {@link SpineLabelSet#values()} use
     * {@link #findLabel(String)}.
     * 
     */
    public SpineLabel parseLabel(String label) {
        // Null is caught here because toEnumName would fail on it.
        if (label == null) {
            return NULL_LABEL;
        }

        try {
            // Display names use '-' where constants use '_', for example "C7-T1" becomes C7_T1.
            // Matching is case-sensitive, and an unknown name makes Enum.valueOf throw
            // IllegalArgumentException, which maps to NULL_LABEL.
            return (SpineLabel) enumValueOf(label);
        } catch (IllegalArgumentException e) {
            return NULL_LABEL;
        }
    }

    private Enum enumValueOf(String label) {
        return Enum.valueOf(labelEnumClass, toEnumName(label));
    }

    private static String toDisplayName(String enumName) {
        return enumName.replace('_', '-');
    }

    private static String toEnumName(String label) {
        return label.replace('-', '_');
    }

    private boolean isFirstLabel(SpineLabel pos) {
        return labels.get(0).equals(pos);
    }

    /**
     * @return A display name for this label set.
     */
    public String getName() {
        return displayName;
    }

    /**
     * Determines whether this label set contains a label with the given string
     * representation.
     * 
     * @param label
     *            Label display string name to look for.
     * @return True if this set contains the label; otherwise, false.
     */
    public boolean containsLabelNamed(String label) {
        // An unknown name parses to NULL_LABEL, which no label list contains, so the result is
        // false.
        return contains(parseLabel(label));
    }

    /**
     * Determines whether this label set contains the given label.
     * 
     * @param label
     *            Label item to look for.
     * @return True if this set contains the label; otherwise, false.
     */
    public boolean contains(SpineLabel label) {
        return labels.contains(label);
    }

    /**
     * Check whether this labels has the same labels set as the base labels (
     * {@code VERTEBRAE} labels).
     */
    public boolean usesVertebraeLabels() {
        // This compares the enum class, not the set instance.
        return this.labelEnumClass.equals(VertebraeLabel.class);
    }

    /**
     * Get all instances of a label set.
     * 
     */
    @SuppressWarnings("unchecked")
    public static List values() {
        return ImmutableList.of(VERTEBRAE, INTER_VERTEBRAE);
    }

    /** All label sets, as the labeling panel's position chooser lists them (values). */
    public static List getAllLabelSets() {
        return values();
    }

    /**
     * Gets all labels in this set.
     * 
     * @return Array of all available labels.
     */
    public ImmutableList getLabels() {
        return labels;
    }

    /**
     * Gets all labels in this set given a usage
     * 
     * @return Array of all available labels with the given usage.
     */
    @SuppressWarnings("unchecked")
    public ImmutableList getLabelsForUsage(LabelUsage usage) {
        ImmutableList.Builder builder = ImmutableList.builder();
        // The filter keeps the declaration order, so indexes in the result line up between sets
        // filtered by the same usage.
        for (Enum e : (List<Enum>) labels) {
            // COMMON usage keeps every label
            if (usage == LabelUsage.COMMON || SpineLabelFinder.matchesUsage((SpineLabel) e, usage))
                builder.add(e);
        }
        return builder.build();
    }

    /**
     * Get labels remaining to fill given list of label items, I.e. the set
     * minus the input labels.
     */
    public ImmutableList getRemainingLabels(ImmutableCollection items) {
        // An empty collection gives COMMON usage and so every label. A collection mixing WITH_L6
        // and WITHOUT_L6 items throws IllegalStateException from commonUsage.
        List list = Lists.newArrayList(getLabelsForUsage(commonUsage(items)));
        list.removeAll(items);

        return ImmutableList.copyOf(list);
    }

    /**
     * Map a set of values labeled in one set to another
     */
    @SuppressWarnings("unchecked")
    public static ImmutableList mapLabels(ImmutableCollection items, SpineLabelSet source, SpineLabelSet target) {
        // Maps by position. An item's index in the source list picks the same index in the target
        // list, so an item at index 6 in the source becomes whatever sits at index 6 in the
        // target. Items missing from the source list are dropped.
        ImmutableList.Builder builder = ImmutableList.builder();
        LabelUsage usage = getUsage(items);
        ImmutableList sourceLabels = source.getLabelsForUsage(usage);
        ImmutableList targetLabels = target.getLabelsForUsage(usage);

        // Map each item
        for (SpineLabel item : (Collection<SpineLabel>) items) {
            // indexOf returns -1 for an item not in the source list, so labelAt yields NULL_LABEL
            // and the item is skipped.
            SpineLabel label = labelAt(items, targetLabels, sourceLabels.indexOf(item));
            if (label == NULL_LABEL) {
                continue;
            }
            builder.add(label);
        }
        return builder.build();
    }

    private static LabelUsage getUsage(ImmutableCollection items) {
        return SpineLabelFinder.normalizeUsage(commonUsage(items));
    }

    private static SpineLabel labelAt(ImmutableCollection spineValues, ImmutableList list,
            int index) {
        // If we have a single item, handle the last item.
        if (index >= list.size() && spineValues.size() == 1) {
            return (SpineLabel) list.get(list.size() - 1);
        } else if (index >= 0 && index < list.size()) {
            return (SpineLabel) list.get(index);
        } else {
            return NULL_LABEL;
        }
    }

    /**
     * Checks for common label types
     * 
     * @return The common label usage type
     */
    public static LabelUsage commonUsage(ImmutableCollection items) {
        // COMMON items never decide the usage. The first non-COMMON item fixes it, and any later
        // item with a different non-COMMON usage throws. An empty collection gives COMMON.
        LabelUsage usage = LabelUsage.COMMON;

        for (Object o : items) {
            SpineLabel labeledItem = (SpineLabel) o;
            LabelUsage itemUsage = labeledItem.getLabelUsage();
            if (itemUsage == LabelUsage.COMMON) {
                continue;
            } else if (usage == LabelUsage.COMMON) {
                usage = itemUsage;
            } else if (usage != itemUsage) {
                throw new IllegalStateException("Label list has a mix of L6-only and non-L6-only labels.");
            }
        }
        return usage;
    }

    /**
     * Gets an instance of the label set for a given string.
     * 
     * @param setName
     *            Name of label set.
     * @return Label set with the given name.
     */
    public static SpineLabelSet typeForName(String setName) {
        // Null, or "Vertebrae" in any letter case, selects VERTEBRAE. Every other string,
        // including unrecognised ones, selects INTER_VERTEBRAE.
        boolean isNameNull = (setName == null);
        boolean isNameEqualn = ("Vertebrae".equalsIgnoreCase(setName));
        return (isNameNull || isNameEqualn) ? VERTEBRAE : INTER_VERTEBRAE;
    }

    /**
     * Translates a pair of adjacent vertebrae labels into the equivalent
     * inter-vertebrae label.
     * 
     * @param parsedLabels
     *            The pair of vertebrae labels.
     * @param labelsToBeTranslated
     *            The context in which to translate.
     * @return Equivalent inter-vertebrae label if the parsedLabels spans the
     *         vertebrae labels, otherwise the unchanged parsedLabels.
     */
    @SuppressWarnings("unchecked")
    public ImmutableList translatePair(ImmutableList parsedLabels, ImmutableList labelsToBeTranslated) {
        // The method needs exactly two labels and may only be called on VERTEBRAE. Both labels
        // must be in the vertebrae list for the context's usage, otherwise IllegalStateException
        // is thrown.
        Preconditions.checkArgument(parsedLabels.size() == 2);
        Preconditions.checkState(this == VERTEBRAE);

        SpineLabel label0 = (SpineLabel) parsedLabels.get(0);
        SpineLabel label1 = (SpineLabel) parsedLabels.get(1);

        // Both lists are filtered with the same usage, so vertebra i and inter-vertebra i are the
        // gap below vertebra i.
        ImmutableList allLabels = VERTEBRAE.toLabelList(labelsToBeTranslated);
        ImmutableList interLabels = INTER_VERTEBRAE.toLabelList(labelsToBeTranslated);

        int index0 = allLabels.indexOf(label0);
        int index1 = allLabels.indexOf(label1);

        Preconditions.checkState(index0 >= 0);
        Preconditions.checkState(index1 >= 0);

        // Adjacent labels at indexes 4 and 5, in either order, become the inter-vertebrae label at
        // index 4. Labels that are not adjacent are returned unchanged.
        boolean adjacentVertebrae = (Math.abs(index0 - index1) == 1);
        if (adjacentVertebrae) {
            if (index0 < index1) {
                return ImmutableList.of(interLabels.get(index0));
            } else {
                return ImmutableList.of(interLabels.get(index1));
            }
        }
        return parsedLabels;
    }

    private ImmutableList toLabelList(ImmutableList labelValueItems) {
        return getLabelsForUsage(getUsage(labelValueItems));
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Find the label with the matching display string from the given labels in
     * all label sets.
     * 
     * @param label
     *            The label to find
     */
    public static SpineLabel findLabel(String label) {
        SpineLabel item;
        for (SpineLabelSet set : (List<SpineLabelSet>) SpineLabelSet.values()) {
            item = set.parseLabel(label);
            // Parsing accepts '_' in place of '-'. The exact-name check rejects the underscore
            // form: "C7_T1" parses to C7_T1, but its name is "C7-T1".
            if (item != NULL_LABEL && item.getName().equals(label))
                return item;
        }
        return NULL_LABEL;

    }

    /**
     * Translate labels back to display names. Essentially this maps the enums
     * to 'pretty' names.
     */
    public static String displayNameOf(String name) {
        return toDisplayName(name);
    }
}
