/*
 * Interns frame-of-reference objects so each UID string maps to one shared instance; since equals
 * is not overridden, matching frames can be compared by identity. getInstance looks up the UID in
 * a static map and creates a missing entry while holding a lock on that map. Entries are never
 * removed.
 */
package com.syrobex.lib.imaging;

import java.util.HashMap;
import java.util.Map;

public class FrameOfReference {
    private static Map mFrameOfRefenceMap = new HashMap();

    private String mUid;

    private FrameOfReference(String frameOfReferenceUid) {
        mUid = frameOfReferenceUid;
    }

    public String getUid() {
        return mUid;
    }

    public static FrameOfReference getInstance(String frameOfReferenceUid) {
        // Locking the map makes the lookup and insertion one step, so two threads asking for a new
        // UID get the same instance.
        synchronized (mFrameOfRefenceMap) {
            FrameOfReference currentRef = (FrameOfReference) mFrameOfRefenceMap.get(frameOfReferenceUid);
            if (currentRef == null) {
                currentRef = new FrameOfReference(frameOfReferenceUid);
                mFrameOfRefenceMap.put(frameOfReferenceUid, currentRef);
            }
            return currentRef;
        }
    }

    public String toString() {
        return "FrameOfReference[" + mUid + "]";
    }
}
