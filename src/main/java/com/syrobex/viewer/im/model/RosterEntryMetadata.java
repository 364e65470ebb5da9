/*
 * Collects the directory fields the dynamic roster sent for one contact, for
 * RosterEntryImpl.updateMetadata to overlay. toMetadata walks KEYS, maps each key to the record's
 * field name through RosterFieldMapping, and stores only non-null values, so a key absent from the
 * map means the server did not send that field. The map is filled only in toMetadata; the public
 * constructor gives an instance whose get returns null for every key.
 */
package com.syrobex.viewer.im.model;

import MelvaVo.ContactRecord;
import MelvaVo.RosterFieldMapping;
import MelvaVo.RosterKey;
import MelvaVo.XmppAddressUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The directory fields the server sent for one roster contact, by key. A field the server did not
 * send has no value.
 */
public class RosterEntryMetadata
{
    public static final RosterKey ADDRESS = new RosterKey(String.class, "Address");
    public static final RosterKey DEPARTMENT = new RosterKey(String.class, "Department");
    public static final RosterKey EMAIL = new RosterKey(String.class, "Email");
    public static final RosterKey FIRST_NAME = new RosterKey(String.class, "FirstName");
    public static final RosterKey FULL_NAME = new RosterKey(String.class, "FullName");
    public static final RosterKey PHONE1 = new RosterKey(String.class, "Phone1");
    public static final RosterKey PHONE2 = new RosterKey(String.class, "Phone2");
    public static final RosterKey TITLE = new RosterKey(String.class, "Title");
    public static final RosterKey MIDDLE_NAME = new RosterKey(String.class, "MiddleName");
    public static final RosterKey LAST_NAME = new RosterKey(String.class, "LastName");
    public static final RosterKey SESSION_PHONE_NUMBER = new RosterKey(String.class, "SessionPhoneNumber");
    public static final RosterKey SESSION_PHYSICAL_LOCATION = new RosterKey(String.class, "SessionPhysicalLocation");
    public static final RosterKey PRIMARY_ROLE_NAME = new RosterKey(String.class, "PrimaryRoleName");
    public static final RosterKey JOB_FUNCTION = new RosterKey(String.class, "JobFunction");
    /**
     * The one List-typed key; readers cast its value to List, not String.
     */
    public static final RosterKey SPECIALTIES = new RosterKey(List.class, "Specialties");

    /**
     * Only the keys listed here are read by toMetadata; a key declared above but left out of this
     * list is never filled.
     */
    private static final List KEYS = Collections.unmodifiableList(Arrays.asList(new RosterKey[] { ADDRESS, DEPARTMENT,
        EMAIL, FIRST_NAME, FULL_NAME, PHONE1, PHONE2, TITLE, MIDDLE_NAME, LAST_NAME, SESSION_PHONE_NUMBER,
        SESSION_PHYSICAL_LOCATION, PRIMARY_ROLE_NAME, JOB_FUNCTION, SPECIALTIES }));

    private final String bareAddress;
    /**
     * Holds only keys whose record value was non-null.
     */
    private final Map values = new HashMap();

    public RosterEntryMetadata(String bareAddress)
    {
        this.bareAddress = bareAddress;
    }

    /**
     * The fields of a contact record from the dynamic roster, under the bare form of its jid.
     */
    public static RosterEntryMetadata toMetadata(ContactRecord record)
    {
        // Stored under the bare form of the record's jid so it lines up with the bare address a
        // RosterEntryImpl is kept under.
        RosterEntryMetadata metadata = new RosterEntryMetadata(XmppAddressUtils.extractBareAddress(record.getJid()));
        for (int i = 0; i < KEYS.size(); i++)
        {
            RosterKey key = (RosterKey) KEYS.get(i);
            Object value = record.getProperty(RosterFieldMapping.lookupField(key));
            // Skipping nulls keeps "not sent" distinct from a value: a record with Email but no
            // Phone1 yields a map of one key, and updateMetadata then keeps the entry's current
            // phoneNumber1.
            if (value != null)
            {
                metadata.values.put(key, value);
            }
        }
        return metadata;
    }

    public String getBareAddress()
    {
        return bareAddress;
    }

    /**
     * Null for a field the server did not send.
     */
    public Object get(RosterKey key)
    {
        return values.get(key);
    }
}
