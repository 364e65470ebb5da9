/*
 * Converts between text keys of the form "gggg,eeee" and two integer forms. The text key holds
 * four hex digits for the DICOM group, a comma, then the element. The integer forms are DDict
 * dnames, converted through DDict's group and element lookups, and packed tags with the group in
 * the high 16 bits and the element in the low 16. The plural methods convert each argument in
 * order and return an immutable copy. Parsing relies on the fixed layout that create produces.
 */
package com.syrobex.datamodels.dicom;

import com.garberex.dicom.DDict;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class SeriesDetailKey {

    public static String create(int group, int element) {
        String strGroup = toHex(group);
        String strElement =toHex(element);
        return strGroup + "," + strElement;
    }

    /**
     * Parses the first four characters as hex, so the key must begin with a four-digit group;
     * "0008,0060" gives 8.
     */
    public static int getGroup(String key) {
        return Integer.valueOf(key.substring(0, 4), 16);
    }

    /**
     * Parses everything after the comma at index 4 as hex; "0008,0060" gives 0x60, which is 96.
     */
    public static int getElement(String key) {
        return Integer.valueOf(key.substring(5), 16);
    }

    /**
     * Creates a key from a jdt dname.
     */
    public static String createFromJdtDname(int jdtDname) {
        return create(DDict.getGroup(jdtDname), DDict.getElement(jdtDname));
    }

    /**
     * Creates keys from jdt dnames.
     */
    public static ImmutableList createFromJdtDnames(int... jdtDnames) {
        List keyStrings = new ArrayList(jdtDnames.length);
        for (int jdtDname : jdtDnames) {
            keyStrings.add(createFromJdtDname(jdtDname));
        }
        return ImmutableList.copyOf(keyStrings);
    }

    /**
     * Looks up the jdt dname of a key.
     */
    public static int getJdtDname(String key) {
        return DDict.lookupDDict(getGroup(key), getElement(key));
    }    

    /**
     * Looks up the jdt dnames of keys.
     */
    public static ImmutableList getJdtDnames(String... keys) {
        ArrayList<Integer> jdtKeys = Lists.newArrayListWithCapacity(keys.length);
        for (String key : keys) {
            jdtKeys.add(getJdtDname(key));
        }
        return ImmutableList.copyOf(jdtKeys);
    }

    public static String createFromDcm4CheTag(int dcm4CheTag) {
        return create(dcm4CheTag >> 16, dcm4CheTag & 0xffff);
    }

    public static ImmutableList createFromDcm4CheTags(int... dcm4CheTags) {
        List keyStrings = new ArrayList(dcm4CheTags.length);
        for (int dcm4CheTag : dcm4CheTags) {
            keyStrings.add(createFromDcm4CheTag(dcm4CheTag));
        }
        return ImmutableList.copyOf(keyStrings);
    }

    /**
     * Packs the group into the upper 16 bits: "0028,0010" gives (0x28 << 16) | 0x10 = 0x00280010.
     */
    public static int getDcm4CheTag(String key) {
        return (getGroup(key) << 16) | getElement(key);
    }

    public static ImmutableList getDcm4CheTags(String... keys) {
        ArrayList<Integer> dcm4CheKeys = Lists.newArrayListWithCapacity(keys.length);
        for (String key : keys) {
            dcm4CheKeys.add(getDcm4CheTag(key));
        }
        return ImmutableList.copyOf(dcm4CheKeys);
    }

    /**
     * Left-pads with zeros to four lowercase hex digits, so 8 becomes "0008"; a string already
     * four or more digits long is returned unchanged.
     */
    private static String toHex(int i) {
        String str = Integer.toHexString(i);
        if (str.length() >= 4) { return str; } else {
            return "0000".substring(str.length()) + str;
        }
    }

    private SeriesDetailKey() {
    }
}
