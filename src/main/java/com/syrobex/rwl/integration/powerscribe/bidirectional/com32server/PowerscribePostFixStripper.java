/*
 * Converts accession numbers to a stripped form by removing a postfix, and later gives back the
 * original IV numbers for a report. stripPostFix hands the removal to the wrapped PostFixStripper
 * and wraps each result in a PowerscribeAccessionNumber. Callers record each stripped/original
 * pair under an mroId through addToCache, and applyPostFix reads those pairs back. When the
 * wrapped stripper has no postfix ids, conversion is off and applyPostFix returns its input
 * unchanged without reading the cache. The cache is instance state shared by all calls, and
 * nothing here removes entries, so it only grows.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import StringUtilities.StringJoin;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PowerscribePostFixStripper {
    /**
     * Keys are mroIds, and each value holds one stripped number with its original IV number. The
     * linked multimap keeps a key's entries in insertion order, which sets the order of the array
     * getIvAccessionNumbers returns. As a set multimap it stores an equal key/value pair only
     * once.
     */
    private final Multimap mMroIdToPowerscribe = LinkedHashMultimap.<Integer, PowerscribePostFixStripperPowerscribeCacheItem>create();
    private final PostFixStripper mPostFixStripper;
    private final boolean mDoConversion;

    public PowerscribePostFixStripper(PostFixStripper postFixStripper) {
        mPostFixStripper = postFixStripper;
        // Read once at construction: conversion is on only if the stripper reports postfix ids,
        // and the value is not read again later.
        mDoConversion = mPostFixStripper.hasPostFixIds();
    }

    public boolean isEnabled() {
        return mDoConversion;
    }

    public ImmutableList stripPostFix(String[] accessionNumbers) {
        printTrace("Stripping post fix for accession numbers: " + accessionNumbers);
        ImmutableList.Builder accessionNumbersBuilder = ImmutableList.builder();
        // The whole array is stripped in one delegated call and then each string is wrapped. The
        // list keeps the delegate's order, which addToCache(int, List, String[]) relies on when it
        // pairs entries by index.
        for (String accessionNumber : mPostFixStripper.stripPostFix(accessionNumbers)) {
            accessionNumbersBuilder.add(new PowerscribeAccessionNumber(accessionNumber));
        }
        ImmutableList accessionNumberList = accessionNumbersBuilder.build();

        printTrace("Post fix stripped accession numbers: " + accessionNumberList);
        return accessionNumberList;
    }

    public PowerscribeAccessionNumber stripPostFix(String accessionNumber) {
        printTrace("Stripping post fix for accession number: " + accessionNumber);
        PowerscribeAccessionNumber strippedAccessionNumber = new PowerscribeAccessionNumber(
                mPostFixStripper.stripPostFix(accessionNumber));
        printTrace("Post fix stripped accession number: " + strippedAccessionNumber);
        return strippedAccessionNumber;
    }

    public String[] applyPostFix(int mroId, String[] psAccessionNumbers) {
        printTrace("Re-applying the post fix for report: " + mroId + " with accession numbers: "
                + StringJoin.arrayJoin(psAccessionNumbers, ","));
        String[] ivAccessionNumbers = psAccessionNumbers;
        // With conversion on, the passed numbers are ignored and the result is every IV number
        // cached for mroId, in insertion order. An mroId with no cache entries gives an empty
        // array.
        if (mDoConversion) {
            ivAccessionNumbers = getIvAccessionNumbers(mroId);
        }

        printTrace("The post fixed accession numbers for mroid: " + mroId + " are: "
                + StringJoin.arrayJoin(ivAccessionNumbers, ","));
        return ivAccessionNumbers;
    }

    public String applyPostFix(int mroId, String psAccessionNumber) {
        printTrace("Re-applying the post fix for report: " + mroId + " with accession numbers: " + psAccessionNumber);
        String ivAccessionNumber = psAccessionNumber;
        if (mDoConversion) {
            // Finds the cached entry for mroId whose stripped number equals psAccessionNumber;
            // with no match the result is null.
            ivAccessionNumber = getIvAccessionNumber(mroId, psAccessionNumber);
        }

        printTrace("The post fixed accession number for mroid: " + mroId + " is: " + ivAccessionNumber);
        return ivAccessionNumber;
    }

    public void addToCache(int mroId, List accessionNumbers, String[] ivAccessionNumbers) {
        // Pairs entries by position, so accessionNumbers.get(i) goes with ivAccessionNumbers[i].
        // The list must hold at least as many entries as the array, or get throws, and any extra
        // list entries are ignored. Each list element must be a PowerscribeAccessionNumber, or the
        // cast fails.
        for (int i = 0; i < ivAccessionNumbers.length; ++i) {
            addToCache(mroId, (PowerscribeAccessionNumber) accessionNumbers.get(i), ivAccessionNumbers[i]);
        }
    }

    public void addToCache(int mroId, PowerscribeAccessionNumber accessionNumber, String ivAccessionNumber) {
        printTrace("Adding to cache, mroId: " + mroId + ", powerscribe Acc. Num: " + accessionNumber
                + ", IV Acc. Num: " + ivAccessionNumber);
        PowerscribePostFixStripperPowerscribeCacheItem cacheItem = new PowerscribePostFixStripperPowerscribeCacheItem(
                mroId, accessionNumber.getAccessionNumber(), ivAccessionNumber);
        mMroIdToPowerscribe.put(mroId, cacheItem);
    }

    public void addToCache(Collection mroIds, PowerscribeAccessionNumber accessionNumber, String ivAccessionNumber) {
        // Records the same pair under every given mroId; each element must be an Integer, or the
        // cast fails.
        for (Integer mroId : (Collection<Integer>) mroIds) {
            addToCache(mroId, accessionNumber, ivAccessionNumber);
        }
    }

    private String[] getIvAccessionNumbers(int mroId) {
        Collection cacheItems = mMroIdToPowerscribe.get(mroId);
        ArrayList accessionNumbers = Lists.newArrayList();
        for (PowerscribePostFixStripperPowerscribeCacheItem item : (Collection<PowerscribePostFixStripperPowerscribeCacheItem>) cacheItems) {
            accessionNumbers.add(item.mIvAccessionNumber);
        }
        return (String[]) accessionNumbers.toArray(new String[accessionNumbers.size()]);
    }

    private String getIvAccessionNumber(int mroId, String psAccessionNumber) {
        // Scans the mroId's entries in a line, and the first match in insertion order wins.
        for (PowerscribePostFixStripperPowerscribeCacheItem item : (Collection<PowerscribePostFixStripperPowerscribeCacheItem>) mMroIdToPowerscribe.get(mroId)) {
            if (item.mPowerscribeAccessionNumber.equals(psAccessionNumber)) {
                return item.mIvAccessionNumber;
            }
        }
        return null;
    }

    private static void printTrace(String msg) {
        DebugUtilities.printTrace(PowerscribePostFixStripper.class.getSimpleName() + ": " + msg);
    }
}
