/*
 * Maps each stream kind to a fixed integer id and back, using a table filled once when the enum
 * loads.
 */
package com.syrobex.volumerendering.service.protocol;

import java.util.HashMap;
import java.util.Map;

public enum StreamType
{
    CONNECTION_MANAGEMENT_STREAM(1),
    FOVIA_STREAM(2),
    CONTROL_STREAM(3),
    IV_VOLUME_LOADING(4);

    /**
     * Raw map keyed by autoboxed int ids, so getEnum must cast.
     */
    private static final Map LOOKUP_MAP;
    static
    {
        LOOKUP_MAP = new HashMap();
        LOOKUP_MAP.put(CONNECTION_MANAGEMENT_STREAM.mStreamTypeId, CONNECTION_MANAGEMENT_STREAM);
        LOOKUP_MAP.put(FOVIA_STREAM.mStreamTypeId, FOVIA_STREAM);
        LOOKUP_MAP.put(CONTROL_STREAM.mStreamTypeId, CONTROL_STREAM);
        LOOKUP_MAP.put(IV_VOLUME_LOADING.mStreamTypeId, IV_VOLUME_LOADING);
    }

    private final int mStreamTypeId;

    StreamType(int streamTypeId)
    {
        mStreamTypeId = streamTypeId;
    }

    public int getStreamTypeId()
    {
        return mStreamTypeId;
    }

    /**
     * Returns null for ids with no constant, such as 0 or 5.
     */
    public static StreamType getEnum(int id)
    {
        return (StreamType)LOOKUP_MAP.get(id);
    }
}
