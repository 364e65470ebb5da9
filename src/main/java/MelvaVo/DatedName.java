/*
 * A value pair of a title and an optional date. Instances sort newest-date-first and fall back to
 * title order, and equals and hashCode compare both fields with nulls allowed.
 */
package MelvaVo;

import java.util.Date;

/**
 * A title and date stamp.
 * 
 */
public class DatedName implements Comparable {

    private final String title;
    private final Date date;

    /**
     * Constructs a <code>DatedName</code> for the specified title and date.
     * 
     * @param title
     *            Title
     * @param date
     *            Date stamp
     */
    public DatedName(String title, Date date) {
        super();
        this.title = title;
        this.date = date;
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {
        // A non-DatedName argument throws ClassCastException. The argument order is reversed, so a
        // later date sorts first. When either date is null, or the dates are equal, the titles
        // decide in natural order.
        DatedName dn = (DatedName) o;
        if (date != null && dn.date != null) {
            final int c = dn.date.compareTo(date);
            if (c != 0) {
                return c;
            }
        }
        return title.compareTo(dn.title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field contributes 0, matching equals, which treats two nulls as equal.
        result = prime * result + (date == null ? 0 : date.hashCode());
        result = prime * result + (title == null ? 0 : title.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact-class check means a subclass instance never equals a plain DatedName.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatedName other = (DatedName) obj;
        if (date == null) {
            if (other.date != null) {
                return false;
            }
        } else if (!date.equals(other.date)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        return true;
    }

}
