/*
 * Holds the outcome of matching one layout protocol against a study and offers two ways to rank
 * such outcomes. The quality comparator orders by image type matches, then step percentage, then
 * step count, then title. The date comparator orders by secondary match count, then by how close
 * each study's date lies to a given date. The static accessors read the private fields so both
 * comparators can reach them without getters for every value.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.util.Comparator;
import java.util.Date;

/**
 * Immutable result of matching one protocol against a study, optionally with a prior. Holds the
 * counts used to rank matches.
 */
public class ProtocolMatch {
    /**
     * Tolerance for comparing step percentages, so 0.500004 and 0.5 count as equal and the order
     * falls through to step count.
     */
    private static final double EPSILON = 1.0E-05;
    private final LayoutProtocol2 protocol;
    private final SessionStudy study;
    private final int imageTypeMatches;
    private final int stepCount;
    private final int secondaryMatchCount;
    /**
     * Only read by the quality comparator and toString.
     */
    private final double percentageOfSteps;

    public ProtocolMatch(LayoutProtocol2 protocol, SessionStudy study, int imageTypeMatches, int stepCount, int secondaryMatchCount, double percentageOfSteps) {
        this.protocol = protocol;
        this.study = study;
        this.imageTypeMatches = imageTypeMatches;
        this.stepCount = stepCount;
        this.secondaryMatchCount = secondaryMatchCount;
        this.percentageOfSteps = percentageOfSteps;
    }

    public SessionStudy getStudy() {
        return study;
    }

    public int getImageTypeMatches() {
        return imageTypeMatches;
    }

    public int getSecondaryMatchCount() {
        return secondaryMatchCount;
    }

    public LayoutProtocol2 getProtocol() {
        return protocol;
    }

    @Override
    public String toString() {
        return protocol.getTitle() + " (" + imageTypeMatches + " image types, " + percentageOfSteps + " percentage of steps, " + stepCount + " steps)";
    }

    /**
     * Best first: more image type matches, then a higher step percentage (differences within
     * EPSILON count as equal), then more steps, then title ascending ignoring case.
     */
    public static Comparator byMatchQuality() {
        return new Comparator<ProtocolMatch>() {
            @Override
            public int compare(ProtocolMatch match1, ProtocolMatch match2) {
                if (imageTypeMatchesOf(match2) != imageTypeMatchesOf(match1)) {
                    // Subtraction is safe here because the counts are small non-negative set
                    // sizes.
                    return imageTypeMatchesOf(match2) - imageTypeMatchesOf(match1);
                }
                // Subtracting match1 from match2 makes a positive diff mean match2 is better, so
                // returning 1 puts match2 first. For example, 0.8 for match1 and 0.6 for match2
                // gives -0.2, which returns -1 and keeps match1 ahead.
                double diff = percentageOf(match2) - percentageOf(match1);
                if (diff > EPSILON) {
                    return 1;
                }
                if (diff < -EPSILON) {
                    return -1;
                }
                if (stepCountOf(match2) != stepCountOf(match1)) {
                    // More steps sort first, so 5 steps for match1 and 3 for match2 gives 3 - 5 =
                    // -2 and match1 ranks higher.
                    return stepCountOf(match2) - stepCountOf(match1);
                }
                // Blank or null titles compare as empty and sort before named protocols.
                String name1 = StringCheck.isStringBlank(protocolOf(match1).getTitle()) ? "" : protocolOf(match1).getTitle();
                String name2 = StringCheck.isStringBlank(protocolOf(match2).getTitle()) ? "" : protocolOf(match2).getTitle();
                // Lowercasing both names makes the tiebreak case-insensitive, so titles differing
                // only in case compare as 0.
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        };
    }

    /**
     * Captures when as the reference date for every comparison made by the returned comparator.
     */
    private static Comparator dateProximityComparator(final Date when) {
        return new Comparator<ProtocolMatch>() {
            @Override
            public int compare(ProtocolMatch match1, ProtocolMatch match2) {
                return compareProximity(match1, match2);
            }
            public int compareProximity(ProtocolMatch match1, ProtocolMatch match2) {
                // More secondary matches first. Ties go to the study dated closest to when, which
                // therefore must be non-null.
                if (match1.getSecondaryMatchCount() != match2.getSecondaryMatchCount()) {
                    return match2.getSecondaryMatchCount() - match1.getSecondaryMatchCount();
                }
                // The smaller of the two differences returned by the matcher decides the order,
                // and equal differences leave the matches tied.
                long diff1 = MammographySequenceProtocolMatcher.dateDifferenceMillis(when, match1.getStudy().getStudyDate());
                long diff2 = MammographySequenceProtocolMatcher.dateDifferenceMillis(when, match2.getStudy().getStudyDate());
                if (diff1 < diff2) {
                    return -1;
                }
                if (diff1 > diff2) {
                    return 1;
                }
                return 0;
            }
        };
    }

    /**
     * Public entry point for the date comparator, which otherwise stays private.
     */
    public static Comparator createDateComparator(Date when) {
        return dateProximityComparator(when);
    }

    /**
     * The static accessors below give the quality comparator direct access to fields that have no
     * instance getter.
     */
    public static int imageTypeMatchesOf(ProtocolMatch protocolMatch) {
        return protocolMatch.imageTypeMatches;
    }

    public static double percentageOf(ProtocolMatch match) {
        return match.percentageOfSteps;
    }

    public static int stepCountOf(ProtocolMatch protocolMatch) {
        return protocolMatch.stepCount;
    }

    public static LayoutProtocol2 protocolOf(ProtocolMatch protocolMatch) {
        return protocolMatch.protocol;
    }

}
