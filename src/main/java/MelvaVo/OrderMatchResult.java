/*
 * Five fixed instances serve as an enumeration. The constructor is private, so no others exist and
 * results can be compared by identity.
 */
package MelvaVo;

public class OrderMatchResult
{
    public static final OrderMatchResult CURRENT_STUDY = new OrderMatchResult("CURRENT");
    public static final OrderMatchResult COMPARISON_STUDY = new OrderMatchResult("COMPARISON");
    public static final OrderMatchResult DIFFERENT_PATIENT_STUDY = new OrderMatchResult("DIFFERENT_PATIENT");
    public static final OrderMatchResult NEW_ACCESSION_STUDY = new OrderMatchResult("NEW_ACCESSION");
    public static final OrderMatchResult OTHER_STUDY = new OrderMatchResult("OTHER");

    private String label;

    private OrderMatchResult(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // Returns the short label given at creation, such as CURRENT for CURRENT_STUDY.
        return label;
    }
}
