/*
 * Keeps one contact's roster and directory fields plus a presence record per resource, and answers
 * the RosterContact queries from them. The XMPP roster side fills name, group and subscription
 * through the setters. Directory fields arrive in bulk through updateMetadata, which overlays only
 * the keys a RosterEntryMetadata holds, so a partial update keeps earlier values. Presence lives
 * in a ConversationPresence built for the bare address: updateJidPresence records one resource,
 * clearPresence swaps in a new record, and the presence getters delegate to it. The static
 * predicates cast to RosterContact, so they filter any contact collection.
 */
package com.syrobex.viewer.im.model;

import MelvaVo.ConversationPresence;
import MelvaVo.PresenceStatus;
import MelvaVo.Jid;
import MelvaVo.RosterContact;
import MelvaVo.RosterKey;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket.ItemType;

/**
 * One roster contact as RosterModel keeps it: the name, group and subscription from the XMPP
 * roster, the directory fields from the dynamic roster, and the presence of each of its resources.
 */
public class RosterEntryImpl implements RosterContact
{
    /** A contact of the user's XMPP roster (not one known only from the directory). */
    public static final Predicate isRostered = new Predicate() {
        // Any non-null item type passes, ItemType.none and from included; only an entry that was
        // never given a subscription type fails.
        public boolean apply(Object entry) {
            return ((RosterContact) entry).getSubscriptionType() != null;
        }
    };

    /** A contact whose presence this user receives. */
    public static final Predicate isSubscribed = new Predicate() {
        public boolean apply(Object entry) {
            ItemType type = ((RosterContact) entry).getSubscriptionType();
            // "from" means the contact gets this user's presence, not the reverse, so it fails; a
            // null type also fails, and the == comparison cannot throw on it.
            return type == ItemType.both || type == ItemType.to;
        }
    };

    /**
     * Passes a contact whose best presence over all its resources PresenceStatus counts as online.
     */
    public static final Predicate isOnline = new Predicate() {
        public boolean apply(Object entry) {
            return PresenceStatus.isOnline(((RosterContact) entry).getComputedRosterPresence());
        }
    };

    private final String bareAddress;
    private String fullName;
    private String group;
    private ItemType subscriptionType;
    private String firstName;
    private String middleName;
    private String lastName;
    private String primaryRole;
    private String jobFunction;
    private String sessionPhoneNumber;
    private String sessionLocation;
    /**
     * Starts empty, and both updateMetadata and the copy constructor only assign non-null lists,
     * so getSpecialties never returns null.
     */
    private List specialties = new ArrayList();
    private String email;
    private String phoneNumber1;
    private String phoneNumber2;
    private String address;
    private String department;
    /**
     * Replaced as a whole by clearPresence, so code must not hold on to it across a clear.
     */
    private ConversationPresence presence;

    public RosterEntryImpl(String bareAddress)
    {
        this.bareAddress = bareAddress;
        // Each entry starts with a new presence record for its own bare address, so the presence
        // getters can be called before any presence arrives.
        this.presence = new ConversationPresence(bareAddress);
    }

    /**
     * A copy whose presence and specialties can change without touching the other.
     */
    public RosterEntryImpl(RosterEntryImpl other)
    {
        this.bareAddress = other.bareAddress;
        this.fullName = other.fullName;
        this.group = other.group;
        this.subscriptionType = other.subscriptionType;
        this.firstName = other.firstName;
        this.middleName = other.middleName;
        this.lastName = other.lastName;
        this.primaryRole = other.primaryRole;
        this.jobFunction = other.jobFunction;
        this.sessionPhoneNumber = other.sessionPhoneNumber;
        this.sessionLocation = other.sessionLocation;
        // Specialties and presence are the only mutable members, so only they are duplicated;
        // every other field is a String or an enum constant and can be shared.
        this.specialties = new ArrayList(other.specialties);
        this.email = other.email;
        this.phoneNumber1 = other.phoneNumber1;
        this.phoneNumber2 = other.phoneNumber2;
        this.address = other.address;
        this.department = other.department;
        this.presence = new ConversationPresence(other.presence);
    }

    /**
     * Takes the fields the metadata holds; a field it does not hold keeps its value.
     */
    public void updateMetadata(RosterEntryMetadata metadata)
    {
        fullName = valueOr(metadata, RosterEntryMetadata.FULL_NAME, fullName);
        firstName = valueOr(metadata, RosterEntryMetadata.FIRST_NAME, firstName);
        middleName = valueOr(metadata, RosterEntryMetadata.MIDDLE_NAME, middleName);
        lastName = valueOr(metadata, RosterEntryMetadata.LAST_NAME, lastName);
        primaryRole = valueOr(metadata, RosterEntryMetadata.PRIMARY_ROLE_NAME, primaryRole);
        jobFunction = valueOr(metadata, RosterEntryMetadata.JOB_FUNCTION, jobFunction);
        sessionPhoneNumber = valueOr(metadata, RosterEntryMetadata.SESSION_PHONE_NUMBER, sessionPhoneNumber);
        sessionLocation = valueOr(metadata, RosterEntryMetadata.SESSION_PHYSICAL_LOCATION, sessionLocation);
        email = valueOr(metadata, RosterEntryMetadata.EMAIL, email);
        phoneNumber1 = valueOr(metadata, RosterEntryMetadata.PHONE1, phoneNumber1);
        phoneNumber2 = valueOr(metadata, RosterEntryMetadata.PHONE2, phoneNumber2);
        address = valueOr(metadata, RosterEntryMetadata.ADDRESS, address);
        department = valueOr(metadata, RosterEntryMetadata.DEPARTMENT, department);
        // Specialties are a List, not a String, so valueOr cannot be used; the copy keeps later
        // changes to the metadata's list from reaching this entry.
        if (metadata.get(RosterEntryMetadata.SPECIALTIES) != null)
        {
            specialties = new ArrayList((List) metadata.get(RosterEntryMetadata.SPECIALTIES));
        }
    }

    /**
     * A key the metadata lacks gives null, which keeps current; so a field can be set or changed
     * this way but never cleared. Example: metadata holding only EMAIL changes email and leaves
     * the twelve other String fields as they were. A non-String value under a String key throws
     * ClassCastException here.
     */
    private static String valueOr(RosterEntryMetadata metadata, RosterKey key, String current)
    {
        Object value = metadata.get(key);
        return value == null ? current : (String) value;
    }

    /**
     * Forgets the presence of every resource: the contact shows offline.
     */
    public void clearPresence()
    {
        // A new record rather than per-resource removals, so no resource's old presence can
        // survive the clear.
        presence = new ConversationPresence(bareAddress);
    }

    public void updateJidPresence(Jid jid, RosterPresence rosterPresence)
    {
        presence.setPresence(jid, rosterPresence);
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setSubscriptionType(ItemType subscriptionType)
    {
        this.subscriptionType = subscriptionType;
    }

    public String getBareAddress()
    {
        return bareAddress;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getGroup()
    {
        return group;
    }

    public String getPrimaryRole()
    {
        return primaryRole;
    }

    public String getJobFunction()
    {
        return jobFunction;
    }

    public ItemType getSubscriptionType()
    {
        return subscriptionType;
    }

    public String getSessionPhoneNumber()
    {
        return sessionPhoneNumber;
    }

    public String getSessionLocation()
    {
        return sessionLocation;
    }

    /**
     * Returns the live list, not a copy; a caller that changes it changes this entry.
     */
    public List getSpecialties()
    {
        return specialties;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPhoneNumber1()
    {
        return phoneNumber1;
    }

    public String getPhoneNumber2()
    {
        return phoneNumber2;
    }

    public String getAddress()
    {
        return address;
    }

    public String getDepartment()
    {
        return department;
    }

    /**
     * The resources a conversation goes to: the online ones, else the bare address.
     */
    public List getChattableJids()
    {
        return presence.getConversationTargets();
    }

    /**
     * The best presence of all resources (offline with none).
     */
    public RosterPresence getComputedRosterPresence()
    {
        return presence.getBestPresence();
    }

    public RosterPresence getRosterPresence(Jid resource)
    {
        return presence.getPresence(resource);
    }
}
