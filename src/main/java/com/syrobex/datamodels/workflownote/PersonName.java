/*
 * An immutable three-part person name with equality, hashing and a debug string over the first,
 * middle and last names.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

public class PersonName {
    
    private final String mFirstName;
    private final String mMiddleName;
    private final String mLastName;

    public PersonName(String iFirstName, String iMiddleName, String iLastName) {
        super();
        // All three parts are required, and checkNotNull throws NullPointerException on null, so a
        // name without a middle part still needs a non-null string here.
        mFirstName = checkNotNull(iFirstName);
        mMiddleName = checkNotNull(iMiddleName);
        mLastName = checkNotNull(iLastName);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The fields are mixed in first, last, middle order, giving
        // 31*(31*(31+h(first))+h(last))+h(middle). equals compares the same three fields, so equal
        // names always hash alike.
        result = prime * result + mFirstName.hashCode();
        result = prime * result + mLastName.hashCode();
        result = prime * result + mMiddleName.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        if (iObj == null) {
            return false;
        }
        if (getClass() != iObj.getClass()) {
            return false;
        }
        PersonName that = (PersonName) iObj;
        if (!mFirstName.equals(that.mFirstName)) {
            return false;
        }
        if (!mLastName.equals(that.mLastName)) {
            return false;
        }
        if (!mMiddleName.equals(that.mMiddleName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The output shows the internal field names, for example PersonName [mFirstName=A,
        // mMiddleName=B, mLastName=C].
        return "PersonName [mFirstName=" + mFirstName + ", mMiddleName=" + mMiddleName + ", mLastName=" + mLastName
            + "]";
    }
}
