/*
 * Defines fixed modality groups, each with a display name, a label, a set of DICOM modalities and
 * a GroupPriority, plus factories for custom groups that always get HIGH priority. The static
 * helpers pick the most important group from a collection, join group names with the unknown group
 * left out, and order groups by priority or alphabetically by name. Priority order follows
 * GroupPriority's declaration order, so HIGH groups come first.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.Modality;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NameFormatter {

    private static final GroupPriority HIGH_PRIORITY = GroupPriority.HIGH;
    private static final GroupPriority MEDIUM_PRIORITY = GroupPriority.MEDIUM;
    private static final GroupPriority LOW_PRIORITY = GroupPriority.LOW;
    private static final GroupPriority LOWEST_PRIORITY = GroupPriority.LOWEST;
    /**
     * Returned by getPrimary for an empty collection and removed from joinNames output; its LOWEST
     * priority sorts it last.
     */
    public static final NameFormatter UNKNOWN = new NameFormatter("Unknown", LOWEST_PRIORITY,
            Modality.UNKNOWN);
    public static final NameFormatter CT = new NameFormatter(Modality.CT.getModalityString(),
            HIGH_PRIORITY, Modality.CT);
    public static final NameFormatter ES = new NameFormatter(Modality.ES.getModalityString(),
            HIGH_PRIORITY, Modality.ES);
    public static final NameFormatter MG = new NameFormatter(Modality.MG.getModalityString(),
            HIGH_PRIORITY, Modality.MG);
    public static final NameFormatter MR = new NameFormatter(Modality.MR.getModalityString(),
            HIGH_PRIORITY, Modality.MR);
    public static final NameFormatter NM = new NameFormatter(Modality.NM.getModalityString(),
            HIGH_PRIORITY, Modality.NM);
    public static final NameFormatter OT = new NameFormatter(Modality.OT.getModalityString(),
            LOW_PRIORITY, Modality.OT);
    public static final NameFormatter PT = new NameFormatter(Modality.PT.getModalityString(),
            HIGH_PRIORITY, Modality.PT);
    public static final NameFormatter RF = new NameFormatter(Modality.RF.getModalityString(),
            HIGH_PRIORITY, Modality.RF);
    public static final NameFormatter US = new NameFormatter(Modality.US.getModalityString(),
            MEDIUM_PRIORITY, Modality.US);
    public static final NameFormatter XA = new NameFormatter(Modality.XA.getModalityString(),
            HIGH_PRIORITY, Modality.XA);
    /**
     * The only constant whose name and label differ: the name is "X-ray", the label is the CR
     * modality string, and it covers both CR and DX.
     */
    public static final NameFormatter XRAY = new NameFormatter("X-ray", Modality.CR
            .getModalityString(), HIGH_PRIORITY, Modality.CR, Modality.DX);
    private final String name;
    private final String label;
    private final Set modalities;
    private final GroupPriority priority;

    /**
     * The label defaults to the name.
     */
    private NameFormatter(final String name, final GroupPriority priority,
            final Modality... modalities) {
        this(name, name, priority, modalities);
    }

    private NameFormatter(final String name, final String label,
            final GroupPriority priority, final Modality... modalities) {
        super();
        this.name = name;
        this.label = label;
        // The varargs are copied into an unmodifiable set, so repeated modalities collapse into
        // one and later changes to the passed array do not show.
        this.modalities = Collections.unmodifiableSet(new HashSet(Arrays
                .asList(modalities)));
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Set getModalities() {
        return modalities;
    }

    private GroupPriority getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return name;
    }

    public Set getModalityNames() {
        // For CT the name equals the modality string, so the set has a single element, while XRAY
        // yields "X-ray" plus the CR and DX strings.
        final Set names = new HashSet();
        names.add(getName());
        for (final Modality modality : (Set<Modality>) getModalities()) {
            names.add(modality.getModalityString());
        }
        return names;
    }

    public static NameFormatter getPrimary(final Collection types) {
        // An empty collection returns UNKNOWN; otherwise the first element after the priority sort
        // wins, e.g. {US, OT, CT} gives CT, because HIGH sorts before MEDIUM and LOW.
        if (types.isEmpty()) {
            return UNKNOWN;
        }
        return (NameFormatter) sortByPriority(types).get(0);
    }

    public static String joinNames(final Collection types) {
        final List names = Lists.newArrayList(sortByPriority(types));
        // The empty body repeats remove until it returns false, so every occurrence of the UNKNOWN
        // constant goes; since equals is not overridden, matching is by identity, and a
        // create("Unknown") instance stays in the list.
        while (names.remove(UNKNOWN)) {
        }
        return StringJoin.listJoin(names, ", ");
    }

    public static Comparator comparator() {
        return new Comparator() {

            public int compareTypes(final NameFormatter t1,
                    final NameFormatter t2) {
                // Alphabetical by name with case-sensitive String.compareTo, with no regard to
                // priority.
                return nameOf(t1).compareTo(nameOf(t2));
            }

            @Override
            public int compare(final Object o1, final Object o2) {
                return compareTypes((NameFormatter) o1, (NameFormatter) o2);
            }
        };
    }

    public static List sortByPriority(final Collection types) {
        return CollectionUtilities.sort(types, priorityComparator());
    }

    private static Comparator priorityComparator() {
        return new Comparator() {

            public int comparePriority(final NameFormatter t1,
                    final NameFormatter t2) {
                // Enum compareTo follows declaration order, so HIGH sorts before MEDIUM, LOW and
                // LOWEST.
                return priorityOf(t1).compareTo(priorityOf(t2));
            }

            @Override
            public int compare(final Object o1, final Object o2) {
                return comparePriority((NameFormatter) o1, (NameFormatter) o2);
            }
        };
    }

    public static NameFormatter create(final String name,
            final String description, final Modality... modalities) {
        // Custom formatters always get HIGH priority, whichever factory is used.
        return new NameFormatter(name, description, HIGH_PRIORITY, modalities);
    }

    public static NameFormatter create(final String name,
            final Modality... modalities) {
        return new NameFormatter(name, HIGH_PRIORITY, modalities);
    }

    public static String nameOf(final NameFormatter f) {
        return f.name;
    }

    public static GroupPriority priorityOf(final NameFormatter f) {
        return f.getPriority();
    }
}
