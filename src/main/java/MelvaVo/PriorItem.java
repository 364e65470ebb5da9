/*
 * Wraps a prior study for display in a list, together with its current tag and matched flag;
 * identity rests only on the prior's study UID.
 */
package MelvaVo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI wrapper element for a prior study. In addition to the prior study itself,
 * holds the current item and whether the prior was matched.
 */
public class PriorItem implements Named {
    private final ChronologyTag current;
    private final SessionStudy prior;
    /**
     * Study UID of the prior, or null when there is none; equals and hashCode use only this field.
     */
    private final String priorKey;
    private boolean matched;

    public PriorItem(final ChronologyTag current, final SessionStudy prior, final boolean matched) {
        this.prior = prior;
        this.current = current;
        this.matched = matched;
        if (prior != null) {
            priorKey = prior.getStudyUid();
        } else {
            priorKey = null;
        }
    }

    public boolean isMatched() {
        return matched;
    }

    public SessionStudy getPrior() {
        return prior;
    }

    public ChronologyTag getCurrent() {
        return current;
    }

    @Override
    public String getName() {
        final SessionStudy study = getPrior();
        if (study == null) {
            return "No Matched Prior";
        }
        final Date date = study.getStudyDate();
        final String dateString = (date == null) ? "Unknown Date" :
                new SimpleDateFormat("yyyy MMM dd").format(date);
        return dateString + " | " + study.getDescription();
    }

    /**
     * Items for the same study UID are equal whatever their current tag or matched flag, and all
     * items without a prior are equal to each other; a null key hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((priorKey == null) ? 0 : priorKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PriorItem other = (PriorItem) obj;
        if (priorKey == null) {
            if (other.priorKey != null) {
                return false;
            }
        } else if (!priorKey.equals(other.priorKey)) {
            return false;
        }
        return true;
    }

}
