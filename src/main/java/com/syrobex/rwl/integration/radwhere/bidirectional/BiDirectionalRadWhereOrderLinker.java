/*
 * Links orders by forwarding to a DefaultOrderLinker that is built around an
 * OrderLinkingDataStrategy. When the caller passes no strategy, the constructor builds an
 * anonymous one. It takes opened item ids from the OpenedDictationsProvider, looks up existing
 * links per order id in the cache, and queries predefined links from the worklist data service's
 * order linking service. link and isIdentityLinker both pass straight to the wrapped linker.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.AbstractOrderLinkingDataStrategy;
import com.syrobex.rwl.orderlinking.DefaultOrderLinker;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.LinkedOrdersCache;
import com.syrobex.rwl.orderlinking.LinkedOrdersProvider;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinkingDataStrategy;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.util.List;

public class BiDirectionalRadWhereOrderLinker implements OrderLinker {
    /**
     * Built once in the constructor and never replaced; every OrderLinker call goes through it.
     */
    private final DefaultOrderLinker mDefaultOrderLinker;

    /**
     * The predefined-linking flag is read from the site configuration once, here, so a later
     * change to that setting does not reach this linker instance.
     */
    public BiDirectionalRadWhereOrderLinker(final OpenedDictationsProvider provider,
                                            final WorklistDataService worklistDataService,
                                            final LocalOrderStateTracker localOrderStateTracker,
                                            final PreferenceNodeInterface locationPreferenceNode,
                                            final Component parent,
                                            final LinkedOrdersCache cache,
                                            OrderLinkingDataStrategy dataStrategy) {
        // With no strategy supplied, a default is built that reads opened items from the provider
        // and existing links from the cache.
        if (dataStrategy == null) {
            dataStrategy = new AbstractOrderLinkingDataStrategy(worklistDataService, localOrderStateTracker, locationPreferenceNode, parent) {
                // Captured from the constructor parameter; each call to getOpenedUniversalItemIds
                // asks the provider again, so the result follows the provider's current state
                // rather than a snapshot.
                private final OpenedDictationsProvider mOpenedDictationsProvider = provider;
                // The cache must also implement LinkedOrdersProvider; otherwise this cast throws
                // ClassCastException when the default strategy is built.
                private final LinkedOrdersProvider mLinkedOrdersCache = (LinkedOrdersProvider) cache;

                @Override
                public ImmutableSet<UniversalWorkflowItemId> getOpenedUniversalItemIds() {
                    return mOpenedDictationsProvider.getOpenedUniversalItemIds();
                }

                @Override
                public List<LinkedOrders> getExistingLinkingInformation(final List orderIds) {
                    // Looks up each order id in the cache of dictations known to be linked.
                    return OrderLinkingUtilities.extractListFromSource(
                                    orderIds,
                                    new Function<OrderId, LinkedOrders>() {
                                        @Override
                                        public LinkedOrders apply(final OrderId orderId) {
                                            return mLinkedOrdersCache.getLinkedOrder(orderId);
                                        }
                                    });
                }

                @Override
                public List<LinkedOrders> getPredefinedLinkingInformation(final List orderIds) {
                    // Predefined links come from the data service's order linking service, not
                    // from the local cache used for existing links.
                    return OrderLinkingUtilities.queryPredefinedLinking(
                                    getWorklistDataService().getOrderLinkingService(),
                                    orderIds);
                }
            };
        }

        // Predefined linking is used only when the site configuration enables it.
        mDefaultOrderLinker = new DefaultOrderLinker(
                        dataStrategy,
                        worklistDataService.getSiteConfiguration().getPredefinedLinkingEnabled());
    }

    @Override
    public LinkedOrders link(final OrderId orderToLink) {
        return mDefaultOrderLinker.link(orderToLink);
    }

    @Override
    public boolean isIdentityLinker() {
        return mDefaultOrderLinker.isIdentityLinker();
    }

    /**
     * Supplies the ids of the items currently opened for dictation; the default strategy queries
     * it each time opened ids are needed.
     */
    public interface OpenedDictationsProvider {

        public ImmutableSet<UniversalWorkflowItemId> getOpenedUniversalItemIds();
    }
}
