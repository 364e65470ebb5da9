/*
 * Builds the Swing action for break-glass patient access, or returns no action when the feature is
 * off for this server or user. createBreakGlassAction reads the control file and the user's
 * privileges from the repository. It also wires a result listener that forwards to the detail
 * panel, and hands a BreakGlassSearchService to BreakGlassAction. The service turns each request
 * into a server call through BreakGlassAccessProxy, passed to CallableUtilities with the
 * event-thread invoker. Patient searches report back through restrictedSearchListener to a list of
 * SearchStateListener objects, and access grants report through GrantAccessCallback.
 */
package MelvaVo;

import DataModels.PatientModels.Patient;
import DataModels.SearchFramework.Match;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;

public class BreakGlassActions
{
    public static Action createBreakGlassAction(ProtocolRepository repository, DetailPanelData detailPanelData, PeriodicSearchConfig context)
    {
        boolean serviceAvailable = BreakGlassPrivileges.isBreakGlassServiceAvailable(repository.getControlFile());
        boolean isBreakGlassConfigured = BreakGlassPrivileges.isBreakGlassEnabled(repository.getControlFile());
        boolean isUseAugmentedBreakGlassConfigured = BreakGlassPrivileges.isAugmentedBreakGlassEnabled(repository.getControlFile());
        boolean isUserGrantedBreakGlassAbility = BreakGlassPrivileges.canUseBreakGlass(repository);
        // Access by patient id needs all three: server configuration, an available service and the
        // user's privilege. If any is false, the method returns null at the check below, whatever
        // the augmented flags say.
        boolean isBreakGlassEnabled = isBreakGlassConfigured && serviceAvailable && isUserGrantedBreakGlassAbility;
        boolean augmentedBreakGlassGranted = BreakGlassPrivileges.canUseAugmentedBreakGlass(repository);
        // Augmented mode is decided independently of the basic mode, but it only reaches
        // BreakGlassAction, which is built only when the basic mode is on.
        boolean isAugmentedBreakGlassEnabled =
            isUseAugmentedBreakGlassConfigured
         && serviceAvailable
         && augmentedBreakGlassGranted;
        // Exact matching is forced only on top of augmented mode. Augmented enabled with the
        // privacy setting off gives false, and privacy on with augmented disabled also gives
        // false.
        boolean isExactMatchRequiredForBreakGlassPatientNameAndDOBSearch =
            isAugmentedBreakGlassEnabled &&
            BreakGlassPrivileges.isBreakGlassPatientPrivacyEnabled(repository.getControlFile());

        // The trace block records every input and outcome of the decision before the early return,
        // so the log shows why the action is absent.
        Log.trace("==== Trying to determine if the Break Glass Access feature should be enabled ===========");
        Log.trace("Break Glass Service" + (serviceAvailable ? " is " : " is not ") + " available");
        Log.trace("Break Glass Feature" + (isBreakGlassConfigured ? " is " : " is not ") + "properly configured on the server");
        Log.trace("User" + (isUserGrantedBreakGlassAbility ? " has the " : " does not have the ") + "Break glass by patient Id privilege");
        Log.trace("Break Glass by patient Id will be" + (isBreakGlassEnabled ? " enabled " : " disabled "));
        Log.trace("Break Glass by patient name and date of birth Feature" + (isUseAugmentedBreakGlassConfigured ? " is " : " is not ") + "properly configured on the server");
        Log.trace("User" + (augmentedBreakGlassGranted ? " has " : " does not have the ") + "Augmented Break glass (by patient name and date of birth) privilege");
        Log.trace("Break Glass by patient name and date of birth will be" + (isAugmentedBreakGlassEnabled ? " enabled " : " disabled "));
        if(isAugmentedBreakGlassEnabled)
        {
            Log.trace("When performing break-glass searches for patients by patient name and date of birth, the server configuration" + (isExactMatchRequiredForBreakGlassPatientNameAndDOBSearch ? " is" : " is not") + " set to force an exact match.");
        }
        Log.trace("----------------------------------------------------------------------------------------");

        // Callers receive null rather than a disabled action, so they must check for null before
        // using the result.
        if (!isBreakGlassEnabled)
        {
            return null;
        }

        // Forwards selection, reset, query text and status messages from the break-glass search to
        // the detail panel, with no filtering of its own.
        SearchResultListener resultlistener = new SearchResultListener()
        {
            @Override
            public void onMatchSelected(Match match)
            {
                detailPanelData.performSearch(match);
            }

            @Override
            public void onReset()
            {
                detailPanelData.clearResults();
            }

            @Override
            public void onQueryChanged(String queryText)
            {
                detailPanelData.updateQuery(queryText);
            }

            @Override
            public void onStatus(String statusMsg)
            {
                detailPanelData.showStatus(statusMsg);
            }
        };

        // One proxy, built from the repository's server URL, user name and session-id notifier, is
        // shared by one search service.
        BreakGlassAccessProxy breakGlassAccessProxy = new BreakGlassAccessProxy(
                repository.getServerUrl(),
                repository.getUsername(),
                repository.getSessionIdNotifier());
        BreakGlassSearchService breakGlassSearchService = new BreakGlassSearchService(breakGlassAccessProxy);

        String breakGlassProtocolMsg = BreakGlassPrivileges.getAgreementText(repository.getControlFile());

        TextPair breakGlassMessageDetails = userIdentity(detailPanelData);

        // The same service object is passed in two positions; it implements both ItemListListener
        // and ParameterListener.
        return new BreakGlassAction(
        	detailPanelData,
            isAugmentedBreakGlassEnabled,
            isExactMatchRequiredForBreakGlassPatientNameAndDOBSearch,
            breakGlassSearchService,
            breakGlassSearchService,
            breakGlassProtocolMsg,
            breakGlassMessageDetails,
            resultlistener);
    }

    /**
     * The returned pair reads the title and subtitle from the panel on each call to getFirst or
     * getSecond, so it reflects later changes rather than a snapshot.
     */
    private static TextPair userIdentity(final DetailPanelData detailPanelData)
    {
    	return new TextPair()
    	{
            @Override
            public String getFirst()
            {
                return detailPanelData.getTitle();
            }

            @Override
            public String getSecond()
            {
                return detailPanelData.getSubtitle();
            }
    	};
    }

    /**
     * Every element of selectedMatches is cast to SearchStateListener, so a list holding anything
     * else raises ClassCastException when results or failures are delivered.
     */
    private static CallListener restrictedSearchListener(final List selectedMatches)
    {
        return new CallAdapter()
        {
            public void notifyListeners(List results)
            {
                for(Iterator i = selectedMatches.iterator(); i.hasNext(); )
                {
                    SearchStateListener listener = (SearchStateListener)i.next();
                    // Each listener gets its own immutable copy; Guava's copyOf throws
                    // NullPointerException for a null list or a null element.
                    listener.onItemsChanged(ImmutableList.copyOf(results));
                }
            }

            @Override
            public void handleException(Exception e)
            {
                // On failure every listener is told to cancel before the exception is logged, so
                // none is left waiting for a result.
                for(Iterator i = selectedMatches.iterator(); i.hasNext(); )
                {
                    SearchStateListener listener = (SearchStateListener)i.next();
                    listener.onCancel();
                }
                DebugManager.getDefault().printException("Failed to search for restricted patient", e);
            }

            @Override
            public void handleSuccess(Object obj)
            {
                // The call's result is treated as a List, which both search callables below
                // return.
                notifyListeners((List)obj);
            }
        };
    }


    /**
     * Each method only packages a server call in a Callable and passes it to
     * CallableUtilities.execute with the event-thread invoker. Results and failures come back
     * through listener objects, not return values.
     */
    static class BreakGlassSearchService implements ItemListListener, ParameterListener
    {
        private final BreakGlassAccessProxy patientService;

        public BreakGlassSearchService(BreakGlassAccessProxy patientService)
        {
            this.patientService = patientService;
        }

        @Override
        public void notify(final String patientId, final SearchResultListener listener)
        {
            // The grant has no result, so the Callable yields null; GrantAccessCallback receives
            // this service, the listener and the patient id to act on the outcome.
            CallableUtilities.execute(
                new Callable()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        patientService.selfGrantAccessToPatient(patientId);
                        return null;
                    }
                },
                new GrantAccessCallback(this, listener, patientId),
                Invoker.EVENT_THREAD_INVOKER);
        }

        @Override
        public void onItemsUpdated(final String searchOperator, final List selectedMatches)
        {
            // The operator string is used as the key for a single unrestricted lookup, so the
            // result holds zero or one patient. A null patient gives an empty list, and a found
            // patient gives a list of one.
            CallableUtilities.execute(
                new Callable()
                {
                    @Override
                    public List call() throws Exception
                    {
                        List results = Lists.newArrayList();
                        Patient patient = patientService.findPatientUnrestricted(searchOperator);
                        if (patient != null)
                        {
                            results.add(patient);
                        }
                        return ImmutableList.copyOf(results);
                    }
                },
                BreakGlassActions.restrictedSearchListener(selectedMatches),
                Invoker.EVENT_THREAD_INVOKER);
        }

        /**
         * Searches without restriction for the patients matching the two given values and
         * reports the results to the given listeners.
         */
        @Override
        public void onKeyedItemsUpdated(final String lastName,
                                        final String firstName,
                                        final List selectedMatches)
        {
            // The proxy's list is returned as is; restrictedSearchListener makes the per-listener
            // copies.
            CallableUtilities.execute(
                new Callable()
                {
                    @Override
                    public List call() throws Exception
                    {
                        return patientService.findPatientsUnrestricted(lastName, firstName);
                    }
                },
                BreakGlassActions.restrictedSearchListener(selectedMatches),
                Invoker.EVENT_THREAD_INVOKER);
        }
    }
}
