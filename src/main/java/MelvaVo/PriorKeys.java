/*
 * Defines the chronology tags that name a study's place in time, and orders them. The tags are
 * current, oldest, most-recent, mg-default-prior, numbered "p+N" and "mo+N". A weight table is
 * filled once in the static initializer. weightComparator puts higher weights first, so CURRENT
 * leads, then p+0 to p+49, then tags with no weight, and OLDEST comes last. monthOldComparator
 * puts every non-month tag first, in weight order, then month tags by ascending month.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PriorKeys
{
    /**
     * Tags absent from this map, such as MOST_RECENT and every mo+N tag, weigh 0.
     */
    private static final Map chronologyWeights = new HashMap();
    private PriorKeys() {
    }
    /**
     * Exclusive upper bound on N in p+N: mostRecentTag accepts 0 to 49.
     */
    public static final int MAX_MOST_RECENT_INDEX = 50;
    public static final String MOST_RECENT_PREFIX = "p+";
    public static final String MONTH_OLD_PREFIX = "mo+";
    public static final ChronologyTag CURRENT = ChronologyTag.forTag("current");
    public static final ChronologyTag MG_DEFAULT_PRIOR = ChronologyTag.forTag("mg-default-prior");
    public static final ChronologyTag MOST_RECENT_FIRST = mostRecentTag(0);
    public static final ChronologyTag OLDEST = ChronologyTag.forTag("oldest");
    public static final ChronologyTag MOST_RECENT = ChronologyTag.forTag("most-recent");

    /**
     * Must stay below the tag fields it reads, since static initialisation runs in source order
     * and those fields would still be null otherwise.
     */
    static
    {
        for(int i = 0; i < 50; i++)
        {
            ChronologyTag tag = mostRecentTag(i);
            // p+0 weighs 2147483646 and p+49 weighs 2147483597, all below CURRENT's 2147483647.
            chronologyWeights.put(tag, new Integer(0x7ffffffe - i));
        }

        chronologyWeights.put(CURRENT, new Integer(0x7fffffff));
        // 0x80000000 is Integer.MIN_VALUE, so OLDEST sorts after every other tag, including those
        // weighing 0.
        chronologyWeights.put(OLDEST, new Integer(0x80000000));
        // Shares p+0's weight, so weightComparator treats the two as equal.
        chronologyWeights.put(MG_DEFAULT_PRIOR, chronologyWeights.get(MOST_RECENT_FIRST));
    }

    public static ChronologyTag mostRecentTag(int i)
    {
        if(i < 0)
            throw new IllegalArgumentException("Most recent index can not be negative: " + i);
        if(i >= 50)
            throw new IllegalArgumentException("Most recent index can not exceed 49: " + i);
        else
            return ChronologyTag.forTag("p+" + i);
    }

    public static ChronologyTag monthOldTag(int monthOld)
    {
        if(monthOld < 1)
            throw new IllegalArgumentException("Month old can not be less than 1: " + monthOld);
        else
            return ChronologyTag.forTag("mo+" + monthOld);
    }

    /**
     * Compared by reference, so every other non-null tag counts as a prior: oldest, p+N, mo+N and
     * untabled tags.
     */
    public static boolean isPriorTag(ChronologyTag tag)
    {
        return tag != null && tag != CURRENT && tag != MOST_RECENT;
    }

    public static boolean isMonthOldTag(ChronologyTag tag)
    {
        return tag != null && tag.getTag().startsWith("mo+");
    }

    public static boolean isCurrentTag(ChronologyTag tag)
    {
        return CURRENT.equals(tag);
    }

    /**
     * True for the "p+N" tags of the most recent priors.
     */
    public static boolean isMostRecent(ChronologyTag tag)
    {
        return tag != null && tag.getTag().startsWith(MOST_RECENT_PREFIX);
    }

    /**
     * For example, "mo+6" gives 6. A tag that is not month-old gives -1, as does a suffix that
     * fails to parse, which is also logged.
     */
    public static int monthOfTag(ChronologyTag tag)
    {
        if(!isMonthOldTag(tag))
            return -1;
        try
        {
            return Integer.parseInt(tag.getTag().substring("mo+".length()));
        }
        catch(NumberFormatException ex)
        {
            DebugManager.getDefault().printError("Unable to parse the month of the chronology tag[" + tag.getTag() + "]");
            return -1;
        }
    }

    public static Comparator monthOldComparator()
    {
        final Comparator baseComparator = weightComparator();
        return new Comparator(){


            public int compareTags(ChronologyTag tag1, ChronologyTag tag2)
            {
                boolean monthOld1 = PriorKeys.isMonthOldTag(tag1);
                boolean monthOld2 = PriorKeys.isMonthOldTag(tag2);
                if(monthOld1 && monthOld2)
                    return PriorKeys.monthOfTag(tag1) - PriorKeys.monthOfTag(tag2);
                if(monthOld1 && !monthOld2)
                    return 1;
                if(!monthOld1 && monthOld2)
                    return -1;
                else
                    return baseComparator.compare(tag1, tag2);
            }

            @Override
            public int compare(Object obj, Object obj1)
            {
                return compareTags((ChronologyTag)obj, (ChronologyTag)obj1);
            }
        }
;
    }

    public static Comparator weightComparator()
    {
        return new Comparator(){
            public int compareTags(ChronologyTag tag1, ChronologyTag tag2)
            {
                int w1 = PriorKeys.chronologyWeight(tag1);
                int w2 = PriorKeys.chronologyWeight(tag2);
                // Uses branches rather than w1 - w2, because CURRENT's weight minus OLDEST's would
                // overflow int and flip the sign.
                if(w1 < w2)
                    return 1;
                return w1 != w2 ? -1 : 0;
            }

            @Override
            public int compare(Object obj, Object obj1)
            {
                return compareTags((ChronologyTag)obj, (ChronologyTag)obj1);
            }
        };
    }

    private static int weightOf(ChronologyTag tag)
    {
        Integer weight = (Integer)chronologyWeights.get(tag);
        if(weight != null)
            return weight.intValue();
        else
            return 0;
    }

    public static int chronologyWeight(ChronologyTag tag)
    {
        return weightOf(tag);
    }
}
