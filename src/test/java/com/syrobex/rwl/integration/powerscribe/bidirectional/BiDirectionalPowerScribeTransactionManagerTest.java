/*
 * Drives BiDirectionalPowerScribeTransactionManager against proxies that replace the PowerScribe
 * COM invoker and the outward listener. The test then raises report events by hand and checks
 * which ones reach the listener. createManager wires these pieces and captures the event listener
 * the manager hands to the invoker factory, and notify fires events through it for the one report
 * the invoker proxy creates. The last two tests check ignore entries in the notification filter
 * directly, and how an accession array becomes linked orders.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerScribeListener;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification2;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.BiDirectionalPowerScribeCOMServerEventListener;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerScribeCOMInvoker;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerScribeCOMInvoker.PowerScribeCOMInvokerFactory;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribePostFixStripper;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The worklist opens and closes reports in PowerScribe; PowerScribe's notifications of what the
 * worklist did itself are dropped, those of the user's own actions in PowerScribe come through.
 */
class BiDirectionalPowerScribeTransactionManagerTest {

    /**
     * Report id held by the invoker proxy: createNewReport sets it to 42 and closeCurrentReport
     * resets it to 0.
     */
    private int mCurrentReport;
    /**
     * The manager's event listener. It is set only once the manager has asked the factory for an
     * invoker, so notify depends on that having happened.
     */
    private BiDirectionalPowerScribeCOMServerEventListener mEvents;
    /**
     * Every notification the manager passes on to the outward listener, in arrival order.
     */
    private final List mNotified = new ArrayList();
    private final BiDirectionalPowerScribeDictationCache mCache = new BiDirectionalPowerScribeDictationCache();

    private BiDirectionalPowerScribeTransactionManager createManager() {
        final PowerScribeCOMInvoker powerScribe = (PowerScribeCOMInvoker) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {PowerScribeCOMInvoker.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "accessionToUniqueID":
                            return ImmutableSet.of();
                        case "createNewReport":
                            return mCurrentReport = 42;
                        case "getCurrentReport":
                            return mCurrentReport;
                        case "closeCurrentReport":
                            mCurrentReport = 0;
                            return null;
                        default:
                            // Methods returning int get 0, because a proxy handler that returns
                            // null for a primitive result throws NullPointerException. All other
                            // methods get null.
                            return method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                });
        PowerScribeListener listener = (PowerScribeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PowerScribeListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onReportNotify2")) {
                        // args[1] is the notification's integer symbol, the same value notify
                        // passes as the second event argument.
                        mNotified.add(ReportNotification2.fromSymbol((Integer) args[1]));
                    }
                    return null;
                });
        PowerScribeCOMInvokerFactory invokerFactory = new PowerScribeCOMInvokerFactory() {
            public Object build(Object events) {
                // Keeps the manager's event sink so the test can raise PowerScribe events on it.
                mEvents = (BiDirectionalPowerScribeCOMServerEventListener) events;
                return powerScribe;
            }
        };
        // The transaction runner runs each transaction at once on the calling thread, so a hook's
        // effects are complete before the next assertion.
        return new BiDirectionalPowerScribeTransactionManager(null, transaction -> transaction.run(), mCache,
                new BiDirectionalPowerScribeNotificationFiltering(),
                new BiDirectionalPowerScribeTransactionManagerVisibilityListener() {
                    public void shown() {
                    }

                    public void hidden() {
                    }
                }, invokerFactory, listener, new PowerscribePostFixStripper(new PostFixStripper(null)));
    }

    private void notify(ReportNotification2 notification) {
        // Report 42 matches the id returned by the proxy's createNewReport, and A1 is the
        // accession opened in the test.
        mEvents.onReportNotify2(42, notification.getValue(), new String[] {"A1"});
    }

    @Test
    void echoesOfTheWorklistsOwnActionsAreDropped() throws Exception {
        BiDirectionalPowerScribeTransactionManager manager = createManager();
        manager.login("server", "user", "password", false, false);
        manager.openDictationHook(new UniversalWorkflowItemId("A1", "P1"), false);

        // The cache records the report created for A1, 42, as its MRO id.
        assertEquals(42, mCache.getDictationMetadata("A1").getMroId());
        // CREATED and OPENED answer the manager's own opening and are dropped. SIGNED was not
        // caused by the manager and is forwarded.
        notify(ReportNotification2.CREATED);
        notify(ReportNotification2.OPENED);
        notify(ReportNotification2.SIGNED);
        assertEquals(List.of(ReportNotification2.SIGNED), mNotified);

        manager.closeHook("A1");
        // The first CLOSED answers closeHook and is dropped. The second arrives with nothing
        // pending and is forwarded.
        notify(ReportNotification2.CLOSED);
        assertEquals(0, mCurrentReport);
        assertFalse(mCache.isDictationOpened("A1"));
        notify(ReportNotification2.CLOSED);
        assertEquals(List.of(ReportNotification2.SIGNED, ReportNotification2.CLOSED), mNotified);
    }

    @Test
    void markAsDictatedNotificationsAreIgnoredAsOneGroup() {
        BiDirectionalPowerScribeNotificationFiltering filtering = new BiDirectionalPowerScribeNotificationFiltering();
        filtering.addNotificationToIgnore(5, ReportNotification2.SIGNED);
        filtering.addNotificationToIgnore(5, ReportNotification2.APPROVED);
        // Report 5 has SIGNED and APPROVED registered. Even so, the check answers true for
        // SENT_TO_EDITOR and then false for SIGNED, so one notification uses up both entries
        // together.
        assertTrue(filtering.filterNotification(5, ReportNotification2.SENT_TO_EDITOR));
        assertFalse(filtering.filterNotification(5, ReportNotification2.SIGNED));
        // An entry under -1 matches a CREATED for report 7, but only once.
        filtering.addNotificationToIgnore(-1, ReportNotification2.CREATED);
        assertTrue(filtering.filterNotification(7, ReportNotification2.CREATED));
        assertFalse(filtering.filterNotification(7, ReportNotification2.CREATED));
    }

    @Test
    void theFirstAccessionNumberLeadsTheLinkedOrders() {
        LinkedOrders linkedOrders = BiDirectionalPowerscribeDictationSystem.parseLinkedOrders(
                new String[] {"A1", " ", "A2", "A3"});
        assertEquals("A1", linkedOrders.getLeadingOrder());
        assertEquals(ImmutableSet.of("A2", "A3"), linkedOrders.getLinkedOrders());
        assertThrows(IllegalArgumentException.class,
                () -> BiDirectionalPowerscribeDictationSystem.parseLinkedOrders(new String[] {""}));
    }
}
