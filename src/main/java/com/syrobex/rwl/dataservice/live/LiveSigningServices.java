/*
 * Gives access to two optional generations of signing services, each obtained through a
 * ServicesProvider that by default builds a client from the session provider. The constructor
 * probes each provider once. If version 1 yields no client, its provider is swapped for one that
 * always returns null; if version 2 yields none, getSigningServices2 returns null from then on.
 * Otherwise version 2 is exposed through a wrapper that asks the provider for a client on every
 * call. The wrapper's getItemsToSign also registers each returned item's worklist orders with the
 * service passed to setWorklistDataService, so that setter is expected to run before items are
 * fetched; until then null is passed to the registry.
 */
package com.syrobex.rwl.dataservice.live;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.worklistservice.lib.SigningServices1;
import com.syrobex.worklistservice.lib.SigningServices2;
import com.syrobex.worklistservice.lib.SigningStatusClient;

import java.util.List;
import java.util.Map;

public class LiveSigningServices
{
    /**
     * Holds either the caller's provider or, when the probe found no client, a provider that
     * always returns null.
     */
    private final ServicesProvider mSigningServices1Provider;
    /**
     * Null means version 2 was unavailable at construction; availability is not checked again
     * later.
     */
    private final SigningServices2 mSigningServices2;
    /**
     * Not final, and read on each getItemsToSign call, so a later setter call applies to later
     * fetches.
     */
    private WorklistDataService mWorklistDataService;

    public LiveSigningServices(SessionInfoProvider sessionInfoProvider)
    {
        this(defaultSigningServices1Provider(sessionInfoProvider), defaultSigningServices2Provider(sessionInfoProvider));
    }

    public LiveSigningServices(ServicesProvider signingServices1Provider, ServicesProvider signingServices2Provider)
    {
        // A ServiceException and a null result are treated alike: both mean the service is absent.
        SigningServices1 signingServices1 = null;
        try
        {
            signingServices1 = (SigningServices1) signingServices1Provider.get();
        }
        catch (ServiceException e)
        {
            // NORMAL: Could not establish a SigningServices1 connection to the server
        }
        if (signingServices1 == null)
        {
            // After this swap, getSigningServices1 returns null without contacting the server.
            mSigningServices1Provider = createNullServiceProvider();
        }
        else
        {
            mSigningServices1Provider = signingServices1Provider;
        }

        SigningServices2 signingServices2 = null;
        try
        {
            signingServices2 = (SigningServices2) signingServices2Provider.get();
        }
        catch (ServiceException e)
        {
            // NORMAL: Could not establish a SigningServices2 connection to the server
        }
        if (signingServices2 == null)
        {
            mSigningServices2 = null;
        }
        else
        {
            // The probed client is discarded; the wrapper obtains a new one from the provider on
            // each call.
            mSigningServices2 = createSigningServices2Wrapper(signingServices2Provider);
        }
    }

    public SigningServices1 getSigningServices1()
    {
        // Asks the provider again on each call, so the default provider builds a new client every
        // time; a ServiceException becomes null.
        try
        {
            return (SigningServices1) mSigningServices1Provider.get();
        }
        catch (ServiceException e)
        {
            return null;
        }
    }

    public SigningServices2 getSigningServices2()
    {
        return mSigningServices2;
    }

    public void setWorklistDataService(WorklistDataService worklistDataService)
    {
        mWorklistDataService = worklistDataService;
    }

    /**
     * Every method fetches a client from the provider and casts it to SigningServices2, so with
     * the default provider each call runs on a client built from the current session values.
     */
    private SigningServices2 createSigningServices2Wrapper(final ServicesProvider signingServices2Provider)
    {
        return new SigningServices2()
        {
            @Override
            public void startReportSignature(SigningItemId id) throws ServiceException
            {
                ((SigningServices2) signingServices2Provider.get()).startReportSignature(id);
            }

            @Override
            public String sign(SigningItemId id, String signingUsername, String signingPassword) throws ServiceException
            {
                return ((SigningServices2) signingServices2Provider.get()).sign(id, signingUsername, signingPassword);
            }

            @Override
            public Map getReports(List items) throws ServiceException
            {
                return ((SigningServices2) signingServices2Provider.get()).getReports(items);
            }

            @Override
            public List getItemsToSign() throws ServiceException
            {
                List itemsToSign = ((SigningServices2) signingServices2Provider.get()).getItemsToSign();
                // The list received is returned as is; only the registration has a side effect.
                // For example, with three items where the second has no orders, register is called
                // twice.
                for (SigningItem item : (List<SigningItem>) itemsToSign)
                {
                    List worklistOrders = item.getWorklistOrders();
                    if (worklistOrders.isEmpty())
                    {
                        // Skip over signing items that do not have worklist orders.
                        continue;
                    }

                    // Called once per item, with that item's full list of orders.
                    WorklistDataServiceRegistry.register(mWorklistDataService, worklistOrders);
                }
                return itemsToSign;
            }

            @Override
            public void cancelReportSignature(SigningItemId id) throws ServiceException
            {
                ((SigningServices2) signingServices2Provider.get()).cancelReportSignature(id);
            }
        };
    }

    private static ServicesProvider defaultSigningServices1Provider(final SessionInfoProvider sessionInfoProvider)
    {
        return new ServicesProvider()
        {
            @Override
            public SigningServices1 get() throws ServiceException
            {
                try
                {
                    // Only UnsupportedProtocolException is turned into a null result, which the
                    // constructor treats as unavailable; other exceptions propagate to the caller.
                    return SigningStatusClient.createSigningClient1(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId());
                }
                catch (UnsupportedProtocolException e)
                {
                    // Ignore exception; The Signing Services are optional.
                    DebugUtilities.printTrace("SigningServices1 is unsupported on this server.");
                    return null;
                }
            }
        };
    }

    private static ServicesProvider defaultSigningServices2Provider(final SessionInfoProvider sessionInfoProvider)
    {
        return new ServicesProvider()
        {
            @Override
            public SigningServices2 get() throws ServiceException
            {
                try
                {
                    // Same handling as for version 1, but builds the version 2 client.
                    return SigningStatusClient.createSigningClient2(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId());
                }
                catch (UnsupportedProtocolException e)
                {
                    // Ignore exception; The Signing Services are optional.
                    DebugUtilities.printTrace("SigningServices2 is unsupported on this server.");
                    return null;
                }
            }
        };
    }

    /**
     * Replaces the version 1 provider after a failed probe; get never throws and always returns
     * null.
     */
    private static ServicesProvider createNullServiceProvider()
    {
        return new ServicesProvider()
        {
            @Override
            public Object get()
            {
                return null;
            }
        };
    }

    /**
     * Supplies a signing service client, or null when the service is not available.
     */
    public interface ServicesProvider
    {
        /**
         * Implementations may return null or throw ServiceException; the constructor treats both
         * as unavailable, and getSigningServices1 maps an exception to null.
         */
        Object get() throws ServiceException;
    }
}
