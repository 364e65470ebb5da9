/*
 * Base for named preference stores: each instance pairs an identifier fixed at construction with a
 * private map from preference names to string values, plus a revision number. Maps passed in or
 * handed out are copied, so callers never share the internal map, and put rejects null names and
 * values.
 */
package com.syrobex.datamodels.userprofile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractProfileModel {
    public final GenericIdentifier mGenericIdentifier;

    /**
     * Values are cast to String on read, so a non-string value copied in from a constructor map
     * fails in get or removeKey with ClassCastException.
     */
    private final Map mPreferenceMap;

    private long mProfileRevisionId;

    public AbstractProfileModel(GenericIdentifier genericIdentifier) {
        this(genericIdentifier, null);
    }

    public AbstractProfileModel(GenericIdentifier genericIdentifier, Map preferenceMap) {
        this(genericIdentifier, preferenceMap, 0);
    }

    public AbstractProfileModel(GenericIdentifier genericIdentifier, Map preferenceMap,
            long profileRevisionId) {
        // A null map yields an empty store; otherwise the entries are copied, so later changes to
        // the caller's map do not reach this object.
        mPreferenceMap = preferenceMap != null ? new HashMap(preferenceMap) : new HashMap();
        mGenericIdentifier = genericIdentifier;
        mProfileRevisionId = profileRevisionId;
    }

    /**
     * The copy shares the identifier object but gets its own map, so preference changes on either
     * copy stay separate.
     */
    public AbstractProfileModel(AbstractProfileModel abstractProfileModel) {
        mPreferenceMap = new HashMap(abstractProfileModel.mPreferenceMap);
        mGenericIdentifier = abstractProfileModel.mGenericIdentifier;
        mProfileRevisionId = abstractProfileModel.mProfileRevisionId;
    }

    public void put(String prefName, String prefValue) {
        if (prefName == null || prefValue == null) {
            throw new IllegalArgumentException("User Preference path and value must not be null");
        }

        mPreferenceMap.put(prefName, prefValue);
    }

    public String get(String prefName) {
        return (String) mPreferenceMap.get(prefName);
    }

    public String removeKey(String prefName) {
        return (String) mPreferenceMap.remove(prefName);
    }

    public Map getPreferenceMap() {
        return new HashMap(mPreferenceMap);
    }

    public int size() {
        return mPreferenceMap.size();
    }

    public Set keySet() {
        return new HashSet(mPreferenceMap.keySet());
    }

    public long getProfileRevisionId() {
        return mProfileRevisionId;
    }

    public void setProfileRevisionId(long profileRevisionId) {
        mProfileRevisionId = profileRevisionId;
    }
}
