package MelvaVo;

import DataModels.SearchFramework.Operator;

/**
 * Search operators paired with their display labels.
 */
public class ContainsFilterOperator {
    public static final ContainsFilterOperator containsAll =
            new ContainsFilterOperator(Operator.CONTAINSALL, "contains all of");
    public static final ContainsFilterOperator containsAny =
            new ContainsFilterOperator(Operator.CONTAINSANY, "contains any of");
    public static final ContainsFilterOperator equalsOp =
            new ContainsFilterOperator(Operator.EQUALS, "equals");
    public static final ContainsFilterOperator beginsWith =
            new ContainsFilterOperator(Operator.BEGINS, "begins with");
    public static final ContainsFilterOperator containsNone =
            new ContainsFilterOperator(Operator.CONTAINSNONE, "contains none of");

    /**
     * Every instance must be listed here for labelFor to find its label.
     */
    public static final ContainsFilterOperator[] VALUES =
            new ContainsFilterOperator[] {containsAll, containsAny, equalsOp, beginsWith, containsNone};

    /** Creates a new operator with its display label. */
    private ContainsFilterOperator(Operator o, String n) {
        operator = o;
        label = n;
    }

    private Operator operator;
    private String label;

    public Operator getOperator() {
        return operator;
    }

    /**
     * Returns the display label of the given operator.
     *
     * @param o a {@link DataModels.SearchFramework.Operator}
     *     object.
     * @return the label, or an empty string if the operator is not listed.
     */
    public static String labelFor(Operator o) {
        for (ContainsFilterOperator item : VALUES) {
            // Identity comparison; the first matching entry wins.
            if (item.getOperator() == o) {
                return item.toString();
            }
        }

        return "";
    }

    @Override
    public String toString() {
        // Returning the label lets lists and combo boxes that display toString show it directly.
        return label;
    }
}
