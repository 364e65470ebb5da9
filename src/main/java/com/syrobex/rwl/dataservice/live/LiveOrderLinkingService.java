/*
 * Wraps order linking queries so that each call opens a new client from the session provider's
 * base URL, username and session id. Whether protocol version 2 is available is decided once, in
 * the constructor, by checking whether the passed service object implements OrderLinkingService2.
 * That flag gates the batch and predefined-linking queries and decides whether
 * getOrderLinkingService2 returns the wrapper or null. The single-item query needs only version 1
 * and always goes to a fresh client.
 */
package com.syrobex.rwl.dataservice.live;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.orderlinkingservice.lib.OrderLinkingClient;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService1;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService2;
import com.syrobex.rwl.dataservice.OrderLinkingService;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

import java.util.List;

public class LiveOrderLinkingService implements OrderLinkingService
{

    private final OrderLinkingServiceImpl mOrderLinkingService;

    public LiveOrderLinkingService(final OrderLinkingService1 service, final SessionInfoProvider provider)
    {
        // Both arguments must be non-null; a null throws NullPointerException here rather than
        // later inside a query.
        Preconditions.checkNotNull(service);
        Preconditions.checkNotNull(provider);

        mOrderLinkingService = new OrderLinkingServiceImpl()
        {
            // The passed service is only inspected for its type here; it is not stored or called
            // afterwards.
            private final boolean mVersion2Supported = service instanceof OrderLinkingService2;
            private final SessionInfoProvider mSessionInfoProvider = provider;

            {
                // This instance initializer runs after the field initializers above, so the flag
                // is already set when it is tested; the trace is printed once per constructed
                // wrapper.
                if (!mVersion2Supported)
                {
                    DebugUtilities.printTrace("OrderLinkingService2 is not available. Long Term Parked information will not be available.");
                }
            }

            @Override
            public List queryLinkingInformation(WorkflowItemId id) throws WorklistQueryServiceException, ServiceException
            {
                // No version check is made here, since version 1 is treated as always supported.
                return OrderLinkingClient.createOrderLinkingServiceClient(mSessionInfoProvider.getBaseUrl(), mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId()).queryLinkingInformation(id);
            }

            @Override
            public List queryLinkingInformationBatch(List items) throws WorklistQueryServiceException, ServiceException
            {
                return createOrderLinkingService2Client().queryLinkingInformationBatch(items);
            }

            @Override
            public List queryPredefinedLinking(List items) throws WorklistQueryServiceException, ServiceException
            {
                return createOrderLinkingService2Client().queryPredefinedLinking(items);
            }

            // Two checks apply: the constructor flag rejects the call before any client is built,
            // and the instanceof test covers a freshly created client that lacks version 2 even
            // though the sample service had it. Either failure surfaces as
            // UnsupportedProtocolException.
            private OrderLinkingService2 createOrderLinkingService2Client() throws UnsupportedProtocolException, ServiceException
            {
                if (!mVersion2Supported)
                {
                    throw new UnsupportedProtocolException("OrderLinkingService2 not supported.");
                }

                OrderLinkingService1 service = OrderLinkingClient.createOrderLinkingServiceClient(mSessionInfoProvider.getBaseUrl(), mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId());

                if (service instanceof OrderLinkingService2)
                {
                    return (OrderLinkingService2) service;
                }
                else
                {
                    throw new UnsupportedProtocolException("OrderLinkingService2 not supported.");
                }
            }

            @Override
            public boolean isVersionSupported(int version)
            {
                // For example, version 1 gives true, version 2 mirrors the constructor flag, and 0
                // or 3 give false.
                if (version == 1)
                {
                    return true;
                }
                else if (version == 2)
                {
                    return mVersion2Supported;
                }
                else
                {
                    return false;
                }
            }
        };
    }

    @Override
    public OrderLinkingService1 getOrderLinkingService1()
    {
        return mOrderLinkingService;
    }

    @Override
    public OrderLinkingService2 getOrderLinkingService2()
    {
        // When version 2 is available this is the same object that getOrderLinkingService1
        // returns; otherwise callers receive null and must handle it.
        return mOrderLinkingService.isVersionSupported(2) ? mOrderLinkingService : null;
    }

    // Order linking service that also reports which protocol versions the server offers.
    private interface OrderLinkingServiceImpl extends OrderLinkingService2
    {
        /**
         * Lets getOrderLinkingService2 ask the wrapper about version 2 without exposing the flag
         * itself.
         */
        boolean isVersionSupported(int version);
    }
}
