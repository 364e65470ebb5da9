/*
 * Links orders by asking PowerScribe which accession numbers share a report, and forwards every
 * OrderLinker call to a DefaultOrderLinker built around that lookup. The strategy's
 * getExistingLinkingInformation maps each order id through queryExistingLink, which relies on
 * queryPowerScribe for the raw answer. Opened item ids come from the dictation system, and
 * predefined linking information is always an empty list. Missing data or a PowerScribe error
 * gives null for that order instead of an exception.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import DataStructures.Pair;

import StringUtilities.StringCheck;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeCommunicator;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.AbstractOrderLinkingDataStrategy;
import com.syrobex.rwl.orderlinking.DefaultOrderLinker;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinkingDataStrategy;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.worklist.integration.DefaultOrderId;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BiDirectionalPowerScribeOrderLinker implements OrderLinker {

    /**
     * All linking work is forwarded here; this class only supplies the PowerScribe-backed data
     * strategy and the predefined-linking flag.
     */
    private final DefaultOrderLinker mDefaultOrderLinker;

    public BiDirectionalPowerScribeOrderLinker(final ThirdPartyDictationSystem system, final PowerscribeCommunicator pwComm, WorklistDataService wds,
                                               LocalOrderStateTracker lost, PreferenceNodeInterface parentNode, Component aParent) {

        // The predefined-linking flag is read from the site configuration once, when this object
        // is constructed.
        mDefaultOrderLinker = new DefaultOrderLinker(createOrderLinkingDataStrategy(system, pwComm, wds, lost, parentNode, aParent), wds.getSiteConfiguration()
            .getPredefinedLinkingEnabled());
    }

    @Override
    public LinkedOrders link(OrderId key) {

        return mDefaultOrderLinker.link(key);
    }

    @Override
    public boolean isIdentityLinker() {

        return mDefaultOrderLinker.isIdentityLinker();
    }

    private static OrderLinkingDataStrategy createOrderLinkingDataStrategy(final ThirdPartyDictationSystem system, final PowerscribeCommunicator pwComm, WorklistDataService wds,
                                                                           LocalOrderStateTracker lost, PreferenceNodeInterface parentNode, Component aParent) {

        return new AbstractOrderLinkingDataStrategy(wds, lost, parentNode, aParent) {

            @Override
            public ImmutableSet getOpenedUniversalItemIds() {

                return system.getOpenedUniversalItemIds();
            }

            @Override
            public List getExistingLinkingInformation(List fromList) {

                // Each id in fromList is replaced by the result of queryExistingLink, which is
                // null when PowerScribe reports no link.
                return OrderLinkingUtilities.extractListFromSource(fromList, new Function<OrderId, LinkedOrders>() {

                    @Override
                    public LinkedOrders apply(OrderId id) {

                        return queryExistingLink(id);
                    }

                });
            }

            // Makes the leading accession the primary order and every other accession on the
            // report a secondary, all under the queried order's patient id. Example: querying B
            // for patient p, when PowerScribe reports leading A and accessions {A, B, C}, gives
            // primary (p, A) and secondaries (p, B) and (p, C).
            final LinkedOrders queryExistingLink(OrderId id) {

                Pair<String, Set> primaryOrderLookup = queryPowerScribe(id);
                if (primaryOrderLookup == null) {
                    return null;
                }
                String primaryAccession = primaryOrderLookup.getFirst();
                // Copied into a mutable set so the primary can be removed and does not appear as
                // its own secondary.
                Set secondaryAccessions = Sets.newHashSet(primaryOrderLookup.getSecond());
                secondaryAccessions.remove(primaryAccession);
                String patientId = id.getPatientId();
                ImmutableSet.Builder<OrderId> secondaryIds = ImmutableSet.builder();
                for (Iterator iterator = secondaryAccessions.iterator(); iterator.hasNext();) {
                    secondaryIds.add(new DefaultOrderId(patientId, (String) iterator.next()));
                }
                LinkedOrders result = new LinkedOrders(new DefaultOrderId(patientId, primaryAccession), secondaryIds.build());
                BiDirectionalPowerscribeDictationSystemUtilities.printDebug("Linked orders found for " + id + "= " + result); // NON-NLS
                return result;
            }

            @Override
            public List getPredefinedLinkingInformation(List fromList) {
                // Predefined linking information is not used here
                return Lists.newArrayList();
            }

            // Returns the leading accession paired with all accessions on that PowerScribe report.
            // Returns null when the accession has no PowerScribe id, when the leading accession is
            // blank, or when PowerScribe throws.
            private Pair<String, Set> queryPowerScribe(OrderId id) {

                try {
                    ImmutableSet pwIds = pwComm.accessionToUniqueID(id.getAccessionNumber());
                    if (pwIds.isEmpty()) {
                        return null;
                    }
                    // If one accession maps to several PowerScribe ids, the smallest is used; for
                    // {42, 17, 90} the lookup goes on with 17. The cast requires the ids to be
                    // Integers.
                    int minPId = (Integer) Ordering.natural().immutableSortedCopy(pwIds).get(0);
                    String leadingAccession = pwComm.getLeadingAccessionNumber(minPId);
                    if (StringCheck.isStringBlank(leadingAccession)) {
                        return null;
                    }
                    ImmutableSet followingAccessions = pwComm.uniqueIDToAccession(minPId);
                    return new Pair(leadingAccession, followingAccessions);
                } catch (PowerscribeException ex) {
                    BiDirectionalPowerscribeDictationSystemUtilities.printException("Error asking PowerScribe for order linking information for " + id, ex); // NON-NLS
                    // The error is logged and treated as no link, so linking carries on for the
                    // other orders.
                    return null;
                }
            }
        };
    }
}
