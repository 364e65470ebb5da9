/*
 * Fixed set of five transfer states, each with an icon file name and a label, ranked Local, Local
 * and Remote, Receiving, Waiting, then Remote. The private constructor leaves these constants as
 * the only instances. compareTo looks up both sides in the rank map and subtracts the ranks.
 */
package MelvaVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransferStatus implements Comparable
{
    public static final TransferStatus WAITING = new TransferStatus("status_weak_transfering.png", "Waiting..");
    public static final TransferStatus LOCAL = new TransferStatus("status_local.png", "Local");
    public static final TransferStatus BOTH = new TransferStatus("status_both.png", "Local and Remote");
    public static final TransferStatus REMOTE = new TransferStatus("status_remote.png", "Remote");
    public static final TransferStatus RECEIVING = new TransferStatus("status_transfering.png", "Receiving...");
    /**
     * Keys are the constants themselves; equals and hashCode are not overridden here, so lookups
     * go by identity.
     */
    private static final Map RANKS;

    /**
     * Static initialisation runs in source order, so the constants above already exist when they
     * are used as keys.
     */
    static
    {
        final Map mRank = new HashMap();
        mRank.put(LOCAL, new Integer(0));
        mRank.put(BOTH, new Integer(1));
        mRank.put(RECEIVING, new Integer(2));
        mRank.put(WAITING, new Integer(3));
        mRank.put(REMOTE, new Integer(4));

        RANKS = Collections.unmodifiableMap(mRank);
    }

    private final String iconName;
    private final String label;

    private TransferStatus(final String iconName, final String label)
    {
        this.iconName = iconName;
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getDescription()
    {
        return label;
    }

    public int compareTo(final Object o)
    {
        final TransferStatus rightStatus = (TransferStatus)o;

        final Integer rightRank = (Integer)RANKS.get(rightStatus);
        final Integer leftRank = (Integer)RANKS.get(this);

        // A missing rank makes failUnranked throw IllegalStateException before the subtraction.
        if (rightRank == null)
        {
            failUnranked(rightStatus);
        }
        if (leftRank == null)
        {
            failUnranked(this);
        }

        // Example: LOCAL (0) compared with REMOTE (4) gives -4, so LOCAL sorts first.
        return (leftRank.intValue() - rightRank.intValue());
    }

    private static void failUnranked(final TransferStatus status)
    {
        throw new IllegalStateException("TransferStatus being compared in not in the ranking map mRank: \"" + status.getLabel());
    }
}
