/*
 * Wires a worklist, a viewer, a dictation system and a patient-record system together so that none
 * of them calls another directly. After init, requests from the worklist, dictation and
 * patient-record sides arrive through control objects installed on them and are forwarded mostly
 * to the viewer. Viewer events come back through one viewer listener and are fanned out to every
 * registered WorkflowMediatorListener, and the worklist, dictation system and patient-record
 * system are themselves those listeners. init must run before viewer events reach anyone.
 */
package com.syrobex.rwl.workflow.mediator;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowDictationControl;
import com.syrobex.worklist.workflow.WorkflowDictationSystem;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;
import com.syrobex.worklist.workflow.WorkflowPatientRecordControl;
import com.syrobex.worklist.workflow.WorkflowPatientRecordSystem;
import com.syrobex.worklist.workflow.WorkflowViewer;
import com.syrobex.worklist.workflow.WorkflowViewerListener;
import com.syrobex.worklist.workflow.WorkflowWorklist;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is responsible for ensuring all controllers and listeners are hooked up properly and mediating the
 * interaction between them.
 */
public class WorkflowMediator {
    private final WorkflowWorklist mWorklist;
    private final WorkflowViewer mWorkflowViewer;
    private final WorkflowDictationSystem mDictationSystem;
    private final WorkflowPatientRecordSystem mPatientRecordSystem;

    /**
     * Listeners notified of viewer events, in the order they were added; duplicates are kept, so a
     * listener added twice is notified twice.
     */
    private final List mWorkflowMediatorListeners = Lists.newArrayList();

    public WorkflowMediator(final WorkflowWorklist worklist,
                            final WorkflowViewer viewer, 
                            final WorkflowDictationSystem dictationSystem,
                            final WorkflowPatientRecordSystem patientRecordSystem) {

        mWorklist = worklist;
        mWorkflowViewer = viewer;
        mDictationSystem = dictationSystem;
        mPatientRecordSystem = patientRecordSystem;

    }

    /**
     * Listeners go in first, so by the time the viewer listener is installed the fan-out list
     * already holds the worklist, dictation system and patient-record system, in that order.
     * Calling init again registers each of them a second time and installs fresh controls.
     */
    public void init() {
        addWorkflowMediatorListener(mWorklist);
        addWorkflowMediatorListener(mDictationSystem);
        addWorkflowMediatorListener(mPatientRecordSystem);

        registerWorklistControl();
        registerViewerListener();
        registerPatientRecordControl();
        registerDictationControl();
    }

    public void addWorkflowMediatorListener(final WorkflowMediatorListener mediatorListener) {
        mWorkflowMediatorListeners.add(mediatorListener);
    }
    /**
     * Does not depend on init: each call builds a new control that forwards view, close and
     * close-confirmation requests straight to the viewer.
     */
    public WorkflowMediatorControl getWorkflowMediatorControl() {
        return new WorkflowMediatorControl() {

            @Override
            public void viewOrder(final UniversalWorkflowItemId uwiID, 
                    final String username, 
                    final OrderClosingTabListener listener) {
                mWorkflowViewer.viewOrder(uwiID, username, listener);
                
            }

            @Override
            public void closeOrder(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.closeOrder(uwiID);
            }

            @Override
            public List confirmClosing(final UniversalWorkflowItemId uwiID) {
                return mWorkflowViewer.confirmClosing(uwiID);
            }
        };
    }

    /**
     * Each of the four patient-record operations is forwarded unchanged to the viewer.
     */
    private void registerPatientRecordControl() {
        mPatientRecordSystem.addWorkflowPatientRecordControl(new WorkflowPatientRecordControl() {

            @Override
            public void closeOrder(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.closeOrder(uwiID);
            }

            @Override
            public void makeCurrent(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.makeCurrent(uwiID);
            }

            @Override
            public void refreshOrder(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.refreshOrder(uwiID);
            }
            
            @Override
            public List confirmClosing(final UniversalWorkflowItemId uwiID) {
                return mWorkflowViewer.confirmClosing(uwiID);
            }

        });
    }

    /**
     * This listener is the only path from viewer events to the mediator listeners. Closed, current
     * and backgrounded events become closed, current and parked flags, and a closing confirmation
     * gathers answers from every listener.
     */
    private void registerViewerListener() {
        mWorkflowViewer.setViewerListener(new WorkflowViewerListener() {



            @Override
            public void orderClosed(final OrderEvent orderEvent) {
                flagOrderAsClosed(orderEvent);
                
            }

            @Override
            public void orderCurrent(final OrderEvent orderEvent) {
                flagOrderAsCurrent(orderEvent);
                
            }

            @Override
            public void orderBackgrounded(final OrderEvent orderEvent) {
                flagOrderAsParked(orderEvent);
                
            }

            @Override
            public List confirmClosing(final UniversalWorkflowItemId uwiID) {
               return flagOrderAsClosing(uwiID);
            }

        });
    }

    /**
     * Worklist requests to view, dictate, close, open in unknown mode or make current go to the
     * viewer. Only dictation-lock acquisition goes to the dictation system, and its
     * DictationLockStatus is returned unchanged.
     */
    private void registerWorklistControl() {
        mWorklist.setWorklistControl(new WorkflowWorklistControl() {

            @Override
            public void startViewRequest(final UniversalWorkflowItemId uwiID, 
                    final String username, 
                    final OrderClosingTabListener tabMonitor) {
                mWorkflowViewer.viewOrder(uwiID, username, tabMonitor);
            }

            @Override
            public void startDictationRequest(final UniversalWorkflowItemId uwiID, 
                    final String username, 
                    final WorklistLockingErrorHandler callback, final OrderClosingTabListener tabMonitor) {
                mWorkflowViewer.dictateOrder(uwiID, username, callback, tabMonitor);
            }

            @Override
            public void closeOrderRequest(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.closeOrder(uwiID);
            }

            @Override
            public DictationLockStatus acquireDictationLock(final UniversalWorkflowItemId uwiID) {
                return mDictationSystem.acquireDictationLock(uwiID);
            }

            @Override
            public void startUnknownModeRequest(final UniversalWorkflowItemId uwiID, 
                    final String username, final OrderClosingTabListener tabMonitor) {
                mWorkflowViewer.openOrderInUnkownMode(uwiID, username, tabMonitor);
            }

            @Override
            public void makeCurrent(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.makeCurrent(uwiID);
            }
        });
    }

    /**
     * Completing dictation closes the order in the viewer. A dictation-opened event opens the
     * order with an empty username, since no username is supplied here.
     */
    private void registerDictationControl() {
        mDictationSystem.setDictationControl(new WorkflowDictationControl() {

            @Override
            public void dictationCompleted(final UniversalWorkflowItemId uwiID) {
                mWorkflowViewer.closeOrder(uwiID);
            }

            @Override
            public void dictationOpened(final UniversalWorkflowItemId uwiID, 
                    final OrderClosingTabListener tabMonitor) {
                mWorkflowViewer.openOrderInUnkownMode(uwiID, "", tabMonitor);
            }
            
            @Override
            public List confirmDictationClose(final UniversalWorkflowItemId uwiID) {
                return mWorkflowViewer.confirmClosing(uwiID);
            }


        });
    }

    /**
     * Iterates over a copy, so a listener that adds listeners during the callback neither disturbs
     * this pass nor receives this event. Listeners are called in registration order, and an
     * exception from one stops the rest.
     */
    private void flagOrderAsClosed(final OrderEvent orderEvent) {
        final ArrayList list = Lists.newArrayList(mWorkflowMediatorListeners);

        for (final ListIterator iter = list.listIterator(); iter.hasNext();) {
            final WorkflowMediatorListener listener = (WorkflowMediatorListener) iter.next();
            listener.flagOrderAsClosed(orderEvent);
        }
    }

    /**
     * Same snapshot and ordering rules as flagOrderAsClosed; the event object is passed unchanged
     * to each listener.
     */
    private void flagOrderAsCurrent(final OrderEvent orderEvent) {
        final ArrayList list = Lists.newArrayList(mWorkflowMediatorListeners);

        for (final ListIterator iter = list.listIterator(); iter.hasNext();) {
            final WorkflowMediatorListener listener = (WorkflowMediatorListener) iter.next();
            listener.flagOrderAsCurrent(orderEvent);
        }
    }


    /**
     * Reached from the viewer's backgrounded event, which listeners receive as parked.
     */
    private void flagOrderAsParked(final OrderEvent orderEvent) {

        final ArrayList list = Lists.newArrayList(mWorkflowMediatorListeners);

        for (final ListIterator iter = list.listIterator(); iter.hasNext();) {
            final WorkflowMediatorListener listener = (WorkflowMediatorListener) iter.next();
            listener.flagOrderAsParked(orderEvent);
        }
        
    }
    
    /**
     * Concatenates every listener's list in registration order, so with no listeners the result is
     * empty; lists of one and two items yield three. Each listener must return a non-null list,
     * because addAll throws NullPointerException on null.
     */
    private List flagOrderAsClosing(final UniversalWorkflowItemId uwiItemId) {

        final List list = Lists.newArrayList();
        final ArrayList mediators = Lists.newArrayList(mWorkflowMediatorListeners);

        for (final ListIterator iter = mediators.listIterator(); iter.hasNext();) {
            final WorkflowMediatorListener listener = (WorkflowMediatorListener) iter.next();
            list.addAll(listener.confirmClosing(uwiItemId));
        }
        return list;
        
    }


}
