/*
 * Chooses a layout protocol for a study and matches its prior studies, using worklist orders
 * fetched in the background when the matcher is built. The constructor starts two fetches: the
 * current patient with candidate patients that have relevant orders, then the remaining
 * candidates; both merge their results into one shared set. Only the first fetch's completion sets
 * ordersLoaded and releases the latch, so waiting depends on it alone. The async methods wait on
 * that latch for up to thirty seconds, then match protocols through an advanced, custom and
 * user-preferences chain, or build prior matches from a snapshot of the orders.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.InterruptableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ViewingFrameLayoutMatcher
{
    /**
     * Upper bound, in seconds, for a single waitForOrders call; a timeout only logs a warning and
     * returns.
     */
    private static final int ORDER_WAIT_SECONDS = 30;
    private final Viewer viewerContext;
    /**
     * Written by the first fetch's callback and read by waiting matcher threads; volatile so the
     * write is visible across threads without locking.
     */
    private volatile boolean ordersLoaded = false;
    /**
     * Counted down once by the first-round callback and never reset, so every await after that
     * returns at once.
     */
    private CountDownLatch ordersLatch = new CountDownLatch(1);
    /**
     * Both fetch rounds add to this from their callbacks while matchers may be reading, so readers
     * take a snapshot instead of iterating it directly.
     */
    private final Set/*<WorklistOrder>*/ receivedOrders = Collections.synchronizedSet(new HashSet());

    public ViewingFrameLayoutMatcher(final Viewer viewerContext, final String patientId)
    {
        Log.trace("ViewingFrameLayoutMatcher Initialized for patient ID: " + patientId);
        this.viewerContext = viewerContext;
        //: request the orders for the current patient and the candidate patients
        requestOrders(patientId);
    }

    private void requestOrders(final String patientId)
    {
        // Candidates with a relevant order go to the priority round and the rest to the background
        // round; each ImmutableSet drops repeated ids.
        final ImmutableSet.Builder/*<String>*/ relevantIds = ImmutableSet.builder();
        final ImmutableSet.Builder/*<String>*/ nonRelevantIds = ImmutableSet.builder();

        final RelevantPriorManager manager = viewerContext.getLoadManager().getRelevantPriorManager();
        for (final Object cpid : manager.getCandidatePatientIdManager().getCandidatePatientIds())
        {
            final String candidateId = (String) cpid;
            if (manager.hasRelevantOrder(candidateId))
            {
                relevantIds.add(candidateId);
            }
            else
            {
                nonRelevantIds.add(candidateId);
            }
        }
        // The current patient is always queried in the priority round, whether or not it is also a
        // candidate.
        relevantIds.add(patientId);

        //: 1st round-trip, priority
        fetchOrders(viewerContext.getContext(), relevantIds.build(),
                "current patient and relevant candidate patients", createOrdersReadyCallback());

        //: 2nd round-trip, background
        fetchOrders(viewerContext.getContext(), nonRelevantIds.build(),
                "non-relevant candidate patients", createNoOpRunnable());
    }

    /**
     * Runs at the end of the priority round; it marks the orders as loaded and releases any thread
     * blocked in waitForOrders.
     */
    private Runnable createOrdersReadyCallback()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                ordersLoaded = true;
                ordersLatch.countDown();
            }
        };
    }

    /**
     * Nothing waits on the background round, so its completion does nothing; its orders simply
     * join receivedOrders whenever they arrive.
     */
    private static Runnable createNoOpRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
            }
        };
    }

    /**
     * Waits for the priority orders, then builds the prior match; the result goes to the listener
     * through EVENT_THREAD_INVOKER. Orders from the background round may not be in the snapshot
     * yet.
     */
    public Cancellable matchPriorsAsync(final SessionStudy study, final ProtocolSearchRequest layout, final List priors,
                                        final KvCollectionAccess intrinsic, final CallListener listener)
    {
        return CallableUtilities.execute(new InterruptableCallable()
        {
            @Override
            public StudyMatchResult callSpi() throws Exception
            {
                waitForOrders("ViewingFrameLayoutMatcher waiting for current patient "
                        + "and relevant candidate patients orders before matching priors");
                return matchPriors(study, layout, intrinsic, priors);
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Waits for the priority orders, then matches protocols and hands only the first match to the
     * listener.
     */
    public Cancellable matchProtocolAsync(final SessionStudy study, final KvCollectionAccess intrinsic,
                                          final boolean untapped, final boolean ignoreQQ, final CallListener listener)
    {
        return CallableUtilities.execute(new InterruptableCallable()
        {
            @Override
            public ProtocolSearchRequest callSpi() throws Exception
            {
                waitForOrders("ViewingFrameLayoutMatcher waiting for current patient "
                        + "and relevant candidate patient orders before matching protocols");
                final List layouts = matchProtocols(study, intrinsic, untapped, ignoreQQ);
                return (ProtocolSearchRequest) layouts.get(0);
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    //there should always be a layout protocol and it should always be the first in list
    public List matchProtocols(final SessionStudy study, final KvCollectionAccess intrinsic, final boolean untapped, final boolean ignoreQQ)
    {
        // Synchronous callers must wait for the priority round first. Until its callback has run,
        // this throws IllegalStateException, and that includes the case after a waitForOrders
        // timeout or interrupt.
        ensureOrdersLoaded();
        // Only a VIEWER frame tries the advanced and custom protocols; other frames go straight to
        // user preferences.
        final boolean advanced = viewerContext.getFrameType() == FrameType.VIEWER;
        List results = Collections.emptyList();

        if (advanced)
        {
            Log.trace("ViewingFrameLayoutMatcher: Matching a basic, advanced or sequence protocol for "
                    + SessionStudy.describeStudy(study));

            //: get procedure for main study, not for priors.
            final WorklistRequestedProcedure procedure = findRequestedProcedure(snapshotReceivedOrders(), study);
            // The procedure is null when no order or procedure matches, and it is passed to the
            // selector as is.
            results = new LayoutSequenceSelector(viewerContext, intrinsic)
                .matchProcedures(study, procedure, untapped, ignoreQQ);
            // An empty advanced result falls back to custom protocols, which are matched without
            // any procedure.
            if (results.isEmpty())
            {
                //: Try matching a custom layout protocol
                results = createLayoutManager(viewerContext).matchProcedures(study, null, untapped, ignoreQQ);
            }
        }
        else
        {
            Log.trace("ViewingFrameLayoutMatcher: Matching a basic protocol for " + SessionStudy.describeStudy(study));
        }

        //: Failed to match either advanced or custom layout protocol
        if (results.isEmpty())
        {
            // Last fallback for both frame types, also matched without a procedure.
            results = new UserPreferencesProtocolProvider(viewerContext.getContext())
                .matchProcedures(study, null, untapped, ignoreQQ);
        }
        // Assumes at least one result; an empty list here makes get(0) throw
        // IndexOutOfBoundsException.
        Log.trace("ViewingFrameLayoutMatcher: Matched protocol: " + ((ProtocolSearchRequest) results.get(0)).getTitle());
        return results;
    }

    private void ensureOrdersLoaded()
    {
        if (ordersLoaded == false)
        {
            throw new IllegalStateException("Should ensure that the orders are loaded "
                    + "before trying to match protocols.");
        }
    }

    /**
     * Chooses the builder by layout kind. An active layout is cast to LayoutProtocol2 and gets a
     * map of requested procedures per study. A created layout, or any other, is cast to
     * LayoutProtocol and gets an empty map. A layout of the wrong type makes the cast throw
     * ClassCastException.
     */
    private StudyMatchResult matchPriors(final SessionStudy study, final ProtocolSearchRequest layout, final KvCollectionAccess intrinsic,
                                         final List priors)
    {
        if (layout.isActive())
        {
            final LayoutSequenceSelector mgr = new LayoutSequenceSelector(viewerContext, intrinsic);
            final Set ordersSnapshot = snapshotReceivedOrders();
            final Map procsMap = mapProceduresByStudy(study, priors, ordersSnapshot);
            return mgr.buildItem((LayoutProtocol2) layout, study, priors, procsMap);

        }
        else if (((LayoutProtocol) layout).isCreated())
        {
            // Don't search prior procedures for the custom layout protocol
            return createLayoutManager(viewerContext).buildItem((LayoutProtocol) layout, study, priors, Collections.emptyMap());
        }
        else
        {
            return new UserPreferencesProtocolProvider(viewerContext.getContext()).buildItem(
                (LayoutProtocol) layout, study, priors, Collections.emptyMap());
        }
    }

    /**
     * Custom protocols are searched only when advanced layout is enabled for the context;
     * otherwise this logs a trace and returns an EmptyWorklistProvider.
     */
    private static ProtocolSelector createLayoutManager(final Viewer context)
    {
        if (AdvancedLayoutHandler.isAdvancedLayoutEnabled(context.getContext()))
        {
            return new CustomLayoutProtocolSelector(context.getContext());
        }

        DebugUtilities.printTrace("Advanced layout management disabled, " + "will not search for custom layout protocol");
        return new EmptyWorklistProvider();
    }

    /**
     * Queries each patient id in turn inside a background callable and collects all the orders
     * into one set. A ServiceException from any query ends the whole round, drops the orders
     * already collected, and is only logged by handleException. The round's runnable runs from
     * handleFinally rather than handleSuccess, so the priority latch is released even when the
     * fetch fails.
     */
    private void fetchOrders(final ProtocolRepository source, final ImmutableSet patientIds, final String description,
                             final Runnable runnable)
    {
        CallableUtilities.execute(new Callable() //fetch the orders in background..
        {
            @Override
            public Set call() throws Exception
            {
                final Set orders = Sets.newHashSet();
                DebugUtilities.printTrace(MessageFormat.format("ViewingFrameLayoutMatcher: "
                        + "getting orders for {0} {1}.", Integer.valueOf(patientIds.size()), description));
                for (final Iterator iter = patientIds.iterator(); iter.hasNext(); )
                {
                    final String patientId = (String) iter.next();
                    DebugUtilities.printTrace(MessageFormat.format("ViewingFrameLayoutMatcher: "
                            + "getting orders for {0}, PId = {1}.", description, patientId));
                    orders.addAll(queryOrders(patientId, source));
                }
                return orders;
            }
        }, new CallAdapter() //notify on the callback..
        {
            @Override
            public void handleSuccess(final Object value)
            {
                storeOrders((Set) value);
            }

            @SuppressWarnings("unchecked")
            public void storeOrders(final Set fetchedOrders)
            {
                // Merges this round's orders into the set shared with the other round.
                receivedOrders.addAll(fetchedOrders);
                DebugUtilities.printTrace(MessageFormat.format(
                        "ViewingFrameLayoutMatcher: {0} orders received;", description));
            }

            @Override
            public void handleException(final Exception e)
            {
                DebugUtilities.printException(MessageFormat.format(
                        "ViewingFrameLayoutMatcher: error while getting orders for the {0}", description), e);
            }

            @Override
            public void handleFinally()
            {
                runnable.run();
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Iterating a Collections.synchronizedSet requires holding its lock, and copyOf iterates; the
     * immutable copy gives matching a fixed set while the background round may still be adding.
     */
    @SuppressWarnings("unchecked")
    private ImmutableSet snapshotReceivedOrders()
    {
        synchronized (receivedOrders)
        {
            return ImmutableSet.copyOf(receivedOrders);
        }
    }

    /**
     * Returns at once if the orders are already loaded. Otherwise it blocks for up to
     * ORDER_WAIT_SECONDS; on a timeout it logs a warning, and on an interrupt it stops waiting. In
     * both cases it returns with ordersLoaded still false.
     */
    private void waitForOrders(final String message)
    {
        if (ordersLoaded == true)  //already have the orders
        {
            return;
        }

        try
        {
            final long startTime = System.currentTimeMillis();
            DebugUtilities.printTrace(message);
            if (ordersLatch.await(ORDER_WAIT_SECONDS, TimeUnit.SECONDS))
            {
                final long deltaTime = System.currentTimeMillis() - startTime;

                final String logMsg = "ViewingFrameLayoutMatcher waited " + deltaTime
                        + " ms for HL7 (WorklistOrder) information.";

                // A wait longer than half a second is logged as a warning: 750 ms warns, while 200
                // ms is only traced.
                if (deltaTime > 500)
                {
                    DebugUtilities.printWarning(
                        logMsg
                        + " This is slow. "
                        + "HL7 information is required "
                        + "before images can be displayed. Is BZ34620 the problem?"
                    );
                }
                else
                {
                    DebugUtilities.printTrace(logMsg);
                }

            }
            else
            {
                DebugUtilities.printWarning("Timeout while attempting to get patient orders");
            }
        }
        catch (final InterruptedException e)
        {
            // stop waiting for the orders
        }
    }

    /**
     * Uses the procedure's normalized modality when it is non-blank and known to ModalityRegistry,
     * looked up case-insensitively. A null procedure, a blank value or an unknown modality falls
     * back to the study's primary modality; only the unknown case logs an error.
     */
    public static NameFormatter resolveStudyModality(final SessionStudy study, final WorklistRequestedProcedure procedure)
    {
        final String modality = procedure == null ? null : (String)
                procedure.getProperty(WorklistRequestedProcedure.NormalizedModality);

        if (!StringCheck.isStringBlank(modality))
        {
            final NameFormatter group = ModalityRegistry.getInstance().findIgnoringCase(modality);

            if (group != NameFormatter.UNKNOWN)
            {
                return group;
            }

            DebugUtilities.printError("ViewingFrameLayoutMatcher: Unknown Normalized Modality: "
                    + modality + " for study " + SessionStudy.describeStudy(study));
        }
        return study.getPrimaryModality();
    }

    /**
     * Returns no orders when there is no data source or it has no capabilities. Otherwise it uses
     * findStudies when the query service reports itself available and findSeries when it does not.
     * A ServiceException from either call propagates to fetchOrders.
     */
    private static List/*<WorklistOrder>*/ queryOrders(final String patientId, final ProtocolRepository provider) throws ServiceException
    {
        final SeriesLocator imageSet = provider.getDataSource();

        if (imageSet != null && imageSet.getCapabilities() != null)
        {
            final RemoteQueryService query = imageSet.getCapabilities();
            if (query.isAvailable())
            {
                return query.findStudies(patientId);
            }
            else
            {
                return query.findSeries(patientId);
            }
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Maps the main study and each prior to its requested procedure. A study with no matching
     * order or procedure gets no entry at all, rather than a null value.
     */
    private static Map mapProceduresByStudy(final SessionStudy study, final List priors, final Set/*<WorklistOrder>*/ orders)
    {
        final Map procsMap = Maps.newHashMapWithExpectedSize(priors.size() + 1);
        for (final Iterator iter = CollectionUtilities.addAll(priors, new SessionStudy[]{study}).iterator(); iter.hasNext(); )
        {
            final SessionStudy element = (SessionStudy) iter.next();
            final WorklistRequestedProcedure procedure = findRequestedProcedure(orders, element);
            if (procedure != null)
            {
                procsMap.put(element, procedure);
            }
        }
        return procsMap;
    }

    //this is a brute force search over all the orders.
    private static WorklistRequestedProcedure findRequestedProcedure(final Set/*<WorklistOrder>*/ orders, final SessionStudy study)
    {
        // The order is found by patient id and accession number, and the procedure within it by
        // this requested procedure id.
        final String orderId = study.firstSeries().getSeriesHeader().getRequestedProcedureId();
        final String patientId = study.getListener().getPatientId();
        final String acc = study.getAccessionNumber();
        final String baseMsg = "ViewingFrameLayoutMatcher: Trying to find procedure for "
                + SessionStudy.describeStudy(study) + " and RPID = [" + orderId + "]: ";

        //find the order. Matches patientId and acc# against a list of orders.
        final WorklistOrder order = findOrder(orders, patientId, acc);

        if (order == null)
        {
            DebugUtilities.printTrace(baseMsg + "No procedure found (there is no worklist order)");
            return null;
        }

        final List/*<WorklistRequestedProcedure>*/ requestedProcedures = Lists.newArrayList(order.getRequestedProcedures());

        //Get the requested procedure. Matches orderId against the procedures of the order.
        //If there is no orderId, just return the first one.
        WorklistRequestedProcedure procedure = null;
        // When an id is given, only an exact match counts: an order with procedures A and B,
        // searched with id C, yields null, not A. A blank id takes the first procedure, or null if
        // the order has none.
        if (!StringCheck.isStringBlank(orderId))
        {
            for (final Iterator iter = requestedProcedures.iterator(); iter.hasNext(); )
            {
                final WorklistRequestedProcedure p = (WorklistRequestedProcedure) iter.next();
                if (orderId.equals(p.getRequestedProcedureId()))
                {
                    procedure = p;
                    break;
                }
            }
        }
        else if (!requestedProcedures.isEmpty())
        {
            procedure = (WorklistRequestedProcedure) requestedProcedures.get(0);
        }

        //How we found the procedure.
        if (procedure == null)
        {
            DebugUtilities.printTrace(baseMsg + "No procedure found");
        }
        else
        {
            DebugUtilities.printTrace(baseMsg + "Found Procedure. Study Classifier attributes are: "
                    + procedure.logStudyClassifierAttributes());
        }
        return procedure;
    }

    //find an order. Matches patientId and acc# against a list of orders.
    private static WorklistOrder findOrder(final Set/*<WorklistOrder>*/ orders, final String patientId, final String accessionNumber)
    {
        // Uses the first order that passes the patient id and accession filter, or returns null
        // when none passes.
        final List filtered = WorklistSearchUtilities.filterOrders(orders,
                WorklistSearchUtilities.buildPatientIdAndAccessionMatch(patientId, accessionNumber));

        if (filtered.isEmpty())
        {
            DebugUtilities.printDebug("ViewingFrameLayoutMatcher: No order found for patient ID = "
                    + patientId + " acc# = " + accessionNumber);
            return null;
        }
        return (WorklistOrder) filtered.get(0);
    }

}
