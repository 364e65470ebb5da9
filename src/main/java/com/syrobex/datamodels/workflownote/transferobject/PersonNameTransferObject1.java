/*
 * Carries the first, middle and last name parts as plain fields, copied out of a PersonName by the
 * one-argument constructor and rebuilt into a new PersonName by readResolve.
 */
package com.syrobex.datamodels.workflownote.transferobject;

import com.syrobex.datamodels.workflownote.PersonName;

public class PersonNameTransferObject1 {

    private String mFirstName;
    private String mMiddleName;
    private String mLastName;

    public PersonNameTransferObject1() {
    }

    public PersonNameTransferObject1(PersonName personName) {
        mFirstName = personName.getFirstName();
        mMiddleName = personName.getMiddleName();
        mLastName = personName.getLastName();
    }

    /**
     * After only the no-argument constructor, all three parts reach the new PersonName as null.
     */
    public PersonName readResolve() {
        return new PersonName(mFirstName, mMiddleName, mLastName);
    }
}
