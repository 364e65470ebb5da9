/*
 * Holds one user's RIS identity: an id, a domain, an access group name and numeric id, whether
 * that group holds one person, and whether this entry is the user's primary one. Each constructor
 * fills a different subset of these fields, and every field has a setter, so instances are mutable
 * value objects. Equality and hashing both cover all six fields. Change no field while an instance
 * sits in a hash-based set or map, or later lookups can miss it.
 */
package com.syrobex.datamodels.user;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * This class holds information about the RIS ids & access groups for a particular user
 * 
 * 
 */
public class UserRisInformation implements Serializable {

    private String mRisId;

    private String mRisDomain;

    private String mRisAccessGroupName;

    private int mRisAccessGroupId = -1; // -1 when not set since -1 is an invalid id.

    /**
     * No constructor sets this, so it stays false until setOnePersonGroup is called.
     */
    private boolean mIsOnePersonGroup;

    private boolean mIsPrimaryRisInformation;

    /**
     * Constructs a UserRisInformation with a specified risId, risDomain and accessGroup.
     * 
     * @param risId
     * @param risDomain
     * @param accessGroupName
     */
    public UserRisInformation( final String risId, final String risDomain, final String accessGroupName,
        final boolean isPrimaryRisInformation ) {
        // The group id is left at -1 here. This instance is therefore unequal to one built with
        // the same strings plus a real group id.
        mRisId = risId;
        mRisDomain = risDomain;
        mRisAccessGroupName = accessGroupName;
        mIsPrimaryRisInformation = isPrimaryRisInformation;
    }

    /**
     * Constructs a UserRisInformation with a specified risId, risDomain accessGroupName and accessGroupId.
     * 
     * @param risId
     * @param risDomain
     * @param accessGroupName
     * @param accessGroupId
     */
    public UserRisInformation( final String risId, final String risDomain, final String accessGroupName,
        final int accessGroupId, final boolean isPrimaryRisInformation ) {
        mRisId = risId;
        mRisDomain = risDomain;
        mRisAccessGroupName = accessGroupName;
        mRisAccessGroupId = accessGroupId;

        mIsPrimaryRisInformation = isPrimaryRisInformation;
    }

    /**
     * Constructs an empty UserRisInformation.
     */
    public UserRisInformation( final boolean isPrimaryRisInformation ) {
        // The id, domain and group name stay null and the group id stays -1. Two such instances
        // with the same primary flag are equal.
        mIsPrimaryRisInformation = isPrimaryRisInformation;
    }

    public boolean isPrimaryRisInformation() {
        return mIsPrimaryRisInformation;
    }

    public void setIsPrimaryRisInformation( final boolean isPrimaryRisInformation ) {
        mIsPrimaryRisInformation = isPrimaryRisInformation;
    }

    public String getRisId() {
        return mRisId;
    }

    public void setRisId( final String risId ) {
        mRisId = risId;
    }

    public String getRisDomain() {
        return mRisDomain;
    }

    public void setRisDomain( final String risDomain ) {
        mRisDomain = risDomain;
    }

    public String getRisAccessGroupName() {
        return mRisAccessGroupName;
    }

    public void setRisAccessGroupName( final String accessGroupName ) {
        mRisAccessGroupName = accessGroupName;
    }

    public void setRisAccessGroupId( final int accessGroupId ) {
        mRisAccessGroupId = accessGroupId;
    }

    public int getRisAccessGroupId() {
        return mRisAccessGroupId;
    }

    public void setOnePersonGroup( final boolean isOnePersonGroup ) {
        mIsOnePersonGroup = isOnePersonGroup;
    }

    public boolean isOnePersonGroup() {
        return mIsOnePersonGroup;
    }

    @Override
    public boolean equals( final Object object ) {
        if( this == object ) {
            return true;
        }
        if( object instanceof UserRisInformation ) {
            final UserRisInformation interest = (UserRisInformation)object;
            // Guava's Objects.equal treats two nulls as equal and boxes the int and boolean fields
            // before comparing them, so unset strings match each other.
            return Objects.equal( mRisId, interest.mRisId ) && Objects.equal( mRisDomain, interest.mRisDomain )
                && Objects.equal( mRisAccessGroupName, interest.mRisAccessGroupName )
                && Objects.equal( mRisAccessGroupId, interest.mRisAccessGroupId )
                && Objects.equal( mIsOnePersonGroup, interest.mIsOnePersonGroup )
                && Objects.equal( mIsPrimaryRisInformation, interest.mIsPrimaryRisInformation );
        }
        return false;
    }

    /**
     * Hashes exactly the fields compared in equals, so equal instances always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        // use Objects.hashCode( fields ) for convenience
        return Objects.hashCode( mRisId, mRisDomain, mRisAccessGroupName, mRisAccessGroupId, mIsOnePersonGroup,
            mIsPrimaryRisInformation );
    }

}
