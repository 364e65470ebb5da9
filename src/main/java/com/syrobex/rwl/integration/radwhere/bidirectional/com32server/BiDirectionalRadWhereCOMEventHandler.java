/*
 * Receives COM event callbacks and forwards them to a BiDirectionalRadWhereListener.
 * getComClassMethodDefinition registers nine event methods by numeric ID, name and parameter
 * classes. The report events (opened, closed, accession numbers changed) first resolve their raw
 * accession string through the accession number builder on an executor. The outcome then goes to a
 * call listener that either ignores it, shows a warning dialog, or runs the task against the
 * resolved dictation. Login and logout events skip resolution and go straight to the Swing event
 * thread; the remaining events are only logged.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.lib.com32bridge.AbstractCom32ServerEventObject;
import com.syrobex.lib.com32bridge.ComClassMethodDefinition;
import com.syrobex.lib.com32bridge.ComMethodDefinition;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * This class acts as an event handler for COM events sent from the RadWhere DLL.
 */
public class BiDirectionalRadWhereCOMEventHandler extends AbstractCom32ServerEventObject {
    
    /**
     * Turns the raw accession string carried by each report event into a RadWhereAccessionNumber;
     * it is only called from the callable that runs on mExecutor.
     */
    private final RadWhereAccessionNumberBuilder mAccessionNumberBuilder;
    /**
     * Label read once at construction; it appears only in the ambiguous-order warning dialog text.
     */
    private final String mDictationSystemName;
    /**
     * Runs the accession-number resolution callables, so a slow lookup does not hold up the COM
     * callback thread.
     */
    private final Executor mExecutor;
    private final UserPromptInterface mUserPromptInterface;
    /**
     * Starts as a listener whose methods do nothing, so it is never null and events that arrive
     * before setListener are dropped rather than failing.
     */
    private BiDirectionalRadWhereListener mListener;
    
    
    public BiDirectionalRadWhereCOMEventHandler(RadWhereAccessionNumberBuilder accessionNumberBuilder,
            DictationSystemFactoryDictationSystemEnum dictationSystem, UserPromptInterface userPromptInterface) {
        // Production path uses the shared thread cache from CallableUtilities as the executor; the
        // four-argument constructor lets tests inject their own.
        this(accessionNumberBuilder, dictationSystem, userPromptInterface, CallableUtilities.getUnderlyingThreadCache());
    }
    
    @VisibleForTesting
    public BiDirectionalRadWhereCOMEventHandler(RadWhereAccessionNumberBuilder accessionNumberBuilder,
            DictationSystemFactoryDictationSystemEnum dictationSystem, UserPromptInterface userPromptInterface, Executor executor) {
        // These two identifiers must be the same strings passed to ComClassMethodDefinition in
        // getComClassMethodDefinition.
        super("{C1FA1A92-068C-411F-BF7F-66DE29F51A22}", "{7619BB10-AF36-49F3-93EC-4CC87CB12663}");
        mAccessionNumberBuilder = accessionNumberBuilder;
        mDictationSystemName = dictationSystem.getLabel();
        mUserPromptInterface = userPromptInterface;
        mListener = new BiDirectionalRadWhereListener() {
            @Override
            public void reportOpened(String event, RadWhereDictation radWhereDictation, int documentCount, Boolean isAddendum,
                    String patientId, String patientName) {
            }
            @Override
            public void reportClosed(String event, RadWhereDictation radWhereDictation, int documentCount, Boolean isAddendum,
                    String patientId, String patientName) {
            }
            @Override
            public void accessionNumbersChanged(RadWhereDictation radWhereDictation) {
            }
            @Override
            public void userLoggedIn(String username) {
            }
            @Override
            public void userLoggedOut(String username) {
            }
        };
        mExecutor = executor;
    }
    
    /**
     * Tasks read mListener when they run, not when they are queued, so an event already in flight
     * reaches whichever listener is set at that moment.
     */
    public void setListener(BiDirectionalRadWhereListener listener) {
        mListener = listener;
    }
    
    /*
     * Registers COM functions that can be called by RadWhere.
     */
    @Override
    public ComClassMethodDefinition getComClassMethodDefinition() {
        
        // ID = 1
        ComMethodDefinition openStudy = new ComMethodDefinition(1, "openStudy", new Class[] { String.class, String.class });
        // ID = 2
        ComMethodDefinition accessionNumbersChanged = new ComMethodDefinition(2, "accessionNumbersChanged", 
                new Class[] { String.class, String.class, Integer.class, Boolean.class, String.class, String.class });
        // ID = 3
        ComMethodDefinition reportClosed = new ComMethodDefinition(3, "reportClosed", 
                new Class[] { String.class, String.class, int.class, Boolean.class, String.class, String.class });
        // ID = 4
        ComMethodDefinition reportOpened = new ComMethodDefinition(4, "reportOpened", 
                new Class[] { String.class, String.class, int.class, Boolean.class, String.class, String.class });        
        // ID = 5
        ComMethodDefinition terminated = new ComMethodDefinition(5, "terminated", new Class[] { });
        // ID = 6
        ComMethodDefinition userLoggedIn = new ComMethodDefinition(6, "userLoggedIn", new Class[] { String.class });
        // ID = 7
        ComMethodDefinition userLoggedOut = new ComMethodDefinition(7, "userLoggedOut", new Class[] { String.class });
        // ID = 8
        ComMethodDefinition dictationStarted = new ComMethodDefinition(8, "dictationStarted", new Class[] { });
        // ID = 9
        ComMethodDefinition dictationStopped = new ComMethodDefinition(9, "dictationStopped", new Class[] { });

        // Each definition's name and parameter classes must match a public method of this class
        // exactly. For example, reportOpened declares int.class because its count parameter is a
        // primitive int, while accessionNumbersChanged declares Integer.class for its Integer
        // parameter. Changing a method signature therefore needs the matching definition changed
        // too.
        List<ComMethodDefinition> methodList = new ArrayList<ComMethodDefinition>();
        methodList.add(openStudy);
        methodList.add(accessionNumbersChanged);
        methodList.add(reportClosed);
        methodList.add(reportOpened);
        methodList.add(terminated);
        methodList.add(userLoggedIn);
        methodList.add(userLoggedOut);
        methodList.add(dictationStarted);
        methodList.add(dictationStopped);
        // Registers this instance as the target object, using the same identifiers as the
        // constructor passed to super.
        return new ComClassMethodDefinition("{C1FA1A92-068C-411F-BF7F-66DE29F51A22}",
                "{7619BB10-AF36-49F3-93EC-4CC87CB12663}", this, methodList);
    }


    /**
     * Traces the raw arguments, then resolves the accession string asynchronously; the listener
     * gets the resolved RadWhereDictation in place of the string, and only when resolution yields
     * a usable dictation.
     */
    public void reportOpened(final String event, final String accessionNumber, final int documentCount, 
            final Boolean isAddendum, final String patientId, final String patientName) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: reportOpened(): " 
                + createArgumentString(event, accessionNumber, documentCount, isAddendum, patientId, patientName));
        
        // The action and recovery messages are used only if the accession number turns out to be
        // ambiguous.
        executeListenerTask(new AbstractListenerTask(accessionNumber, "open a report", 
                "Please manually open the report in MelvaVo.") {
            @Override
            public void run(RadWhereDictation radWhereDictation) {
                mListener.reportOpened(event, radWhereDictation, documentCount, isAddendum, patientId, patientName);
            }
        });
    }

    
    /**
     * Follows the same resolve-then-dispatch path as reportOpened, ending in
     * listener.reportClosed.
     */
    public void reportClosed(final String event, final String accessionNumber, final int documentCount, 
            final Boolean isAddendum, final String patientId, final String patientName) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: reportClosed(): " 
                + createArgumentString(event, accessionNumber, documentCount, isAddendum, patientId, patientName));
        
        executeListenerTask(new AbstractListenerTask(accessionNumber, "close a report", 
                "Please manually close the report in MelvaVo.") {
            @Override
            public void run(RadWhereDictation radWhereDictation) {
                mListener.reportClosed(event, radWhereDictation, documentCount, isAddendum, patientId, patientName);
            }
        });
    }


    /**
     * documentCount, isAddendum and the patient fields are only traced here; the listener receives
     * just the resolved dictation.
     */
    public void accessionNumbersChanged(final String event, final String accessionNumber, final Integer documentCount,
            final Boolean isAddendum, final String patientId, final String patientName) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: accessionNumbersChanged() with: " 
                + createArgumentString(event, accessionNumber, documentCount, isAddendum, patientId, patientName));
        
        executeListenerTask(new AbstractListenerTask(accessionNumber, "change accession numbers", 
                "Please verify that you are viewing the correct report in MelvaVo.") {
            @Override
            public void run(RadWhereDictation radWhereDictation) {
                mListener.accessionNumbersChanged(radWhereDictation);
            }
        });
    }
    

    /**
     * Only traced; no listener method is called for this event.
     */
    public void openStudy(final String event, final String accessionNumber) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: openStudy() [" + event + ", " 
                + accessionNumber + "]");
    }
    
    
    public void terminated() {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: terminated()");     
    }
    
    
    public void userLoggedIn(final String username) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: userLoggedIn [" + username + "]");
        // Hands the listener call to the Swing event dispatch thread via invokeLater, so the COM
        // callback returns at once and listeners can touch UI state.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                mListener.userLoggedIn(username);
            }
        });
    }

    
    public void userLoggedOut(final String username) {
        BiDirectionalRadWhereUtilities.printTrace("COM event received: userLoggedOut [" + username + "]");
        // Same as userLoggedIn: no accession resolution, and the listener runs later on the Swing
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                mListener.userLoggedOut(username);
            }
        });
    }
    
    
    /**
     * Logged at debug level, unlike the other events, which are logged at trace level.
     */
    public void dictationStarted() {
        BiDirectionalRadWhereUtilities.printDebug("COM event received: dictationStarted");     
    }


    public void dictationStopped() {
        BiDirectionalRadWhereUtilities.printDebug("COM event received: dictationStopped");     
    }


    /**
     * The Integer parameter lets both the primitive int counts of the report events and the
     * Integer count of accessionNumbersChanged pass through, the int values being autoboxed.
     */
    private String createArgumentString(String event, String accessionNumber, Integer documentCount, Boolean isAddendum,
            String patientId, String patientName) {
        
        StringBuilder builder = new StringBuilder();
        builder.append("[site: " + event + ", ")
               .append("accession: " + accessionNumber + ", ")
               .append("status: " + documentCount + ", ")
               .append("isAddendum: " + isAddendum + ", ")
               .append("plainText: " + patientId + ", ")
               .append("richText: " + patientName + "]");
        return builder.toString();
    }
    
    
    private void executeListenerTask(ListenerTask listenerTask) {
        // Two stages: the callable runs the builder on mExecutor, and its result or exception is
        // handed to the call listener, with EVENT_THREAD_INVOKER passed as the invoker.
        CallableUtilities.executeAsync(
                createRadWhereAccessionNumberCallable(listenerTask.getAccessionNumber()),
                createCallListener(listenerTask, mDictationSystemName, mUserPromptInterface), 
                Invoker.EVENT_THREAD_INVOKER, mExecutor);
    }
   

    /**
     * Static, so the callback uses only the task, the label and the prompt interface passed in,
     * not instance state.
     */
    private static CallListener createCallListener(final ListenerTask listenerTask, 
            final String dictationSystemName, final UserPromptInterface userPromptInterface) {
        return new CallAdapter<RadWhereAccessionNumber>() {

            @Override
            public void handleSuccess(RadWhereAccessionNumber radWhereAccessionNumber) {
                // The sentinels are compared by identity, so the builder must return these shared
                // constants, not equal copies, for them to be recognised.
                if (radWhereAccessionNumber == RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER ||
                    radWhereAccessionNumber == RadWhereAccessionNumber.UNRESOLVED_ACCESSION_NUMBER) {
                    BiDirectionalRadWhereUtilities.printWarning("Ignoring COM event callback for invalid " 
                            + "accession number: " + listenerTask.getAccessionNumber());
                    
                } else if (radWhereAccessionNumber == RadWhereAccessionNumber.AMBIGUOUS_ACCESSION_NUMBER) {
                    // For a reportOpened event this dialog reads "...Unable to determine the order
                    // while trying to open a report from <label>", then a blank line and the
                    // recovery text.
                    userPromptInterface.showWarningDialog(
                            "Unable to Find a Matching Order", 
                            "MelvaVo and " + dictationSystemName + " are not synchronized.\nUnable to determine the order "
                            + "while trying to " + listenerTask.getActionMessage() + " from " + dictationSystemName 
                            + "\n\n" + listenerTask.getRecoveryMessage());

                } else {
                    // The only branch that reaches the listener, via the task's run method.
                    listenerTask.run(radWhereAccessionNumber.getRadWhereDictation());
                }
            }
            
            @Override
            public void handleException(Exception e) {
                // Resolution failures are only logged; no dialog is shown and the listener is not
                // called.
                BiDirectionalRadWhereUtilities.printException("An error occured while attempting to resolve a RadWhere " 
                        + "accession number: " + listenerTask.getAccessionNumber(), e);
            }
        };        
    }
    
    
    private Callable createRadWhereAccessionNumberCallable(final String radWhereAccessionNumberString) {
        // Nothing is resolved when this is created; build runs only when the executor invokes
        // call().
        return new Callable<RadWhereAccessionNumber>() {
            @Override
            public RadWhereAccessionNumber call() throws Exception {
                return mAccessionNumberBuilder.build(radWhereAccessionNumberString);
            }
        };
    }


    /**
     * Holds the three strings the call listener needs; each report event supplies run as an
     * anonymous subclass that captures that event's other arguments.
     */
    public static abstract class AbstractListenerTask implements ListenerTask {

        private final String mAccessionNumber;
        private final String mActionMessage;
        private final String mRecoveryMessage;
        
        public AbstractListenerTask(String accessionNumber, String actionMessage, String recoveryMessage) {
            mAccessionNumber = accessionNumber;
            mActionMessage = actionMessage;
            mRecoveryMessage =recoveryMessage;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getAccessionNumber() {
            return mAccessionNumber;
        }

        
        /**
         * {@inheritDoc}
         */
        @Override
        public String getActionMessage() {
            return mActionMessage;
        }
        
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String getRecoveryMessage() {
            return mRecoveryMessage;
        }
    }


    /**
     * Contract between the event methods and createCallListener: the accession string to resolve,
     * the texts for the warning dialog, and the action to run on success.
     */
    public interface ListenerTask {
        
        /**
         * @return the accession number to match in RWL to find the correct {@link RadWhereAccessionNumber}.
         */
        String getAccessionNumber();

        /**
         * @return the message signifying the overall action being attempted by the task (used to build error warnings).
         */
        String getActionMessage();
        
        /**
         * @return a message signifying how to react to the task error (used to build error warnings).
         */
        String getRecoveryMessage();

        /**
         * Executes the listener event on the given {@link RadWhereDictation} object.
         * 
         * @param radWhereDictation
         *            the {@link RadWhereDictation} the COM object response event refers to.
         */
        void run(RadWhereDictation radWhereDictation);
    }
}
