package MelvaVo;

/**
 * A fixed set of labelled results compared by reference. The private constructor prevents any
 * other instances.
 */
public class MatchResult2
{
    public static final MatchResult2 CURRENT_STUDY = new MatchResult2("CURRENT");
    public static final MatchResult2 COMPARISON_STUDY = new MatchResult2("COMPARISON");
    public static final MatchResult2 DIFFERENT_PATIENT_STUDY = new MatchResult2("DIFFERENT_PATIENT");
    public static final MatchResult2 NEW_ACCESSION_STUDY = new MatchResult2("NEW_ACCESSION");
    public static final MatchResult2 OTHER_STUDY = new MatchResult2("OTHER");

    private String label;

    private MatchResult2(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
