/*
 * Static helpers behind the reserve actions: permission checks, the "Reserve for" submenu of
 * recently chosen users, and running one reservation call over many items. reserveFor first moves
 * the chosen user to the front of the recent-user preference. It then hands a Callable from
 * createReservationCallable and a listener from createReservationCallListener to CallableUtilities
 * with the event-thread invoker. The callable tries every item, records each ServiceException
 * under the patient's name, and throws one AccumulatedServiceException at the end. The listener
 * refreshes the table after success or failure and turns collected errors into one dialog that
 * lists each patient once.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public final class ReservationUtilities {

    public static void addReserveForSubMenu(JPopupMenu popup, ReservationManager reservationManager,
            ReservableCounter reservableCounter, ReservationUtilitiesReserveForActionFactory reserveForActionFactory, Action fallbackAction, List selectedItems) {
        // The count of reservable items among the selection only decides whether the submenu is
        // enabled.
        final ReservableCounter.ReservableCount reservableCount = reservableCounter.count(selectedItems);
        final JMenu subMenu = createReserveForSubMenu(fallbackAction, reservationManager, reservableCount, reserveForActionFactory);
        popup.add(subMenu);
    }

    public static boolean canReserveForOther(ReservationManager reservationManager) {
        // Both conditions must hold: the feature is available and the current user may manage the
        // worklist. createReserveForSubMenu applies the same two checks.
        return reservationManager.isReserveForOthersAvailable()
                && reservationManager.isCurrentUserAllowedToManageWorklist();
    }

    public static boolean canReserveItem(ReservationManager reservationManager) {
        return reservationManager.isCurrentUserAllowedToReserveItem();
    }
    
    public static void reserveFor(ReservationUser reservationUser, ReservationManager reservationManager,
            TableActionContext reservationContext, ReservationCall reservationCall,
            List selectedReservationItems, String itemTypeName) {
        // Saved before the call starts, so the user enters the recent list even if the reservation
        // then fails.
        saveLastSelectedUser(reservationUser, reservationManager);
        // The operation text "Reserve for " plus the username prefixes every per-item log line and
        // the accumulated exception message.
        CallableUtilities.execute(
                createReservationCallable(reservationCall, selectedReservationItems,
                        reservationUser, "Reserve for " + reservationUser.getUsername()),
                createReservationCallListener("reserve", "reserved", itemTypeName,
                        reservationContext), Invoker.EVENT_THREAD_INVOKER);
    }
    
    public static CallListener createReservationCallListener(final String verb,
            final String verbPastTense, final String itemTypeName, final TableActionContext reservationContext) {
        return new CallAdapter<Void>() {
            @Override
            public void handleException(Exception e) {
                // The table is refreshed in both outcomes, since some items may have been reserved
                // before others failed.
                reservationContext.getTableCallback().refreshResults();
                // Only accumulated service errors reach the user as a dialog; any other exception
                // is only logged.
                if (e instanceof AccumulatedServiceException) {
                    handleServiceException(((AccumulatedServiceException) e).getAccumulatedException());
                } else {
                    DebugUtilities.printException("Unexpected exception in createReservationCallListener.handleException(): ", e);
                }
            }
            
            @Override
            public void handleSuccess(Void result) {
                reservationContext.getTableCallback().refreshResults();
            }
            
            private void handleServiceException(List accumulatedException) {
                final Set uniquePatients = findUniquePatients(accumulatedException);
                final String uniqueMessages = buildMessage(uniquePatients);
                // Item and patient plurals are chosen separately: the item plural comes from the
                // error count, the patient plural from the distinct names. For example, two
                // failures for one patient with item type "case" give "Cases could not be reserved
                // for this patient:". A single failure gives "The case could not be reserved for
                // this patient:".
                final String optionalPluralThese = uniquePatients.size() > 1 ? "these" : "this";
                final String itemType = accumulatedException.size() > 1 ? capitalizeFirstLetter(itemTypeName + "s")
                        : "The " + itemTypeName;
                final String optionalPluralPatientLabel = uniquePatients.size() > 1 ? "s" : "";
                final String errorMessage = new StringBuilder().append(itemType)
                        .append(" could not be ").append(verbPastTense)
                        .append(" for ").append(optionalPluralThese).append(" patient")
                        .append(optionalPluralPatientLabel).append(":\n\n")
                        .append(uniqueMessages).append("\n")
                        .append("Please try again or contact your PACS administrator for \n")
                        .append("assistance if the problem persists").toString();
                MultiMonitorOptionDialog.showMessageDialog(
                        reservationContext.getComponentToUseAsDialogParent(), errorMessage, "Cannot " + verb,
                        JOptionPane.ERROR_MESSAGE);
            }
        };
    }

    public static String capitalizeFirstLetter(String capitalizeFirstLetter) {
        if (StringCheck.isStringBlank(capitalizeFirstLetter)) {
            return capitalizeFirstLetter;
        }
        // Upper-cases only the first character and leaves the rest as it is. Blank input is
        // returned unchanged.
        return capitalizeFirstLetter.substring(0, 1).toUpperCase() + capitalizeFirstLetter.substring(1);
    }

    public static Callable createReservationCallable(final ReservationCall reservationCall,
            final List itemList, final ReservationUser selectedUser, final String operation) {
        return new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // Failures do not stop the loop; every later item is still tried.
                List errorList = new ArrayList();
                for (Iterator i = itemList.iterator(); i.hasNext();) {
                    ReservationItem item = (ReservationItem) i.next();
                    try {
                        // selectedUser is null when ReserveItemAction builds this callable; it is
                        // passed through unchanged.
                        reservationCall.execute(item, selectedUser);
                    } catch (ServiceException e) {
                        // The patient's full name becomes the exception message, which
                        // findUniquePatients later reads to list and deduplicate patients.
                        errorList.add(new ServiceException(item.getPatientFullName(), e));
                        DebugUtilities.printException(operation + " case item ID " + item.getItemIdentifier()
                                + " failed", e);
                    }
                }
                
                // For example, 5 items with 2 failures end in one exception whose message counts
                // the 2 errors, carrying both wrapped exceptions.
                if (errorList.size() > 0) {
                    throw new AccumulatedServiceException(errorList, operation);
                }
                return null;
            }
        };
        
    }

    private static void saveLastSelectedUser(ReservationUser reservationUser, ReservationManager reservationManager) {
        // Works on a copy. The new order is stored only by the save call at the end.
        final List lastSelectedUsers = new ArrayList(reservationManager.getLastSelectedUsersForReservationPreference());
        // Moves the user to the front. For example, [u2, u1] plus u1 becomes [u1, u2]. A new user
        // makes the list one longer, since nothing is trimmed here.
        if (lastSelectedUsers.contains(reservationUser.getUsername())) {
            lastSelectedUsers.remove(reservationUser.getUsername());
        }
        lastSelectedUsers.add(0, reservationUser.getUsername());
        reservationManager.saveLastSelectedUsersForReservationPreference(lastSelectedUsers);
    }

    private static String buildMessage(Set uniquePatients) {
        // Joined with newlines plus a trailing newline. HashSet iteration order means patients do
        // not appear in failure order.
        return StringJoin.collectionJoin(uniquePatients, "\n") + "\n";
    }

    private static Set findUniquePatients(List accumulatedException) {
        Set uniquePatients = new HashSet();
        for (Iterator it = accumulatedException.iterator(); it.hasNext();) {
            ServiceException exception = (ServiceException) it.next();
            // Duplicate patient names collapse into one entry.
            uniquePatients.add(exception.getMessage());
        }
        return uniquePatients;
    }

    private static class AccumulatedServiceException extends ServiceException {
        private final List mAccumulatedException;
        public AccumulatedServiceException(List accumulatedException, String operation) {
            super(accumulatedException.size() + " error(s) occured during " + operation + " operation");
            mAccumulatedException = accumulatedException;
        }
        public List getAccumulatedException() {
            // Callers get a read-only view of the collected errors.
            return Collections.unmodifiableList(mAccumulatedException);
        }
    }
    
    public static JMenu createReserveForSubMenu(Action reserveForAction,
            ReservationManager reservationManager, ReservableCounter.ReservableCount count,
            final ReservationUtilitiesReserveForActionFactory reserveForActionFactory) {
        final JMenu reserveForSubmenu = new JMenu("Reserve for");
        // The fallback action is always the first entry, even when there are no recent users.
        reserveForSubmenu.add(reserveForAction);

        // The separator is added only before the first recent user, so an empty list leaves just
        // the fallback item.
        boolean isLastUserListEmpty = true;
        
        final List lastUsers = reservationManager.getLastSelectedUsersForReservationPreference();
        final Map users = reservationManager.getReservationUsers();
        for (Iterator i = lastUsers.iterator(); i.hasNext();) {
            String username = (String) i.next();
            if (isLastUserListEmpty) {
                isLastUserListEmpty = false;
                reserveForSubmenu.addSeparator();
            }
            // Each stored username is looked up in the reservation user map and built into an
            // action, most recent first, because saveLastSelectedUser inserts at index 0.
            reserveForSubmenu.add(reserveForActionFactory.build((ReservationUser) users.get(username)));
        }
        
        // The whole submenu, fallback included, is enabled only when at least one selected item is
        // reservable and both permission checks of canReserveForOther pass.
        reserveForSubmenu.setEnabled(count.getReservableCount() > 0
                && reservationManager.isCurrentUserAllowedToManageWorklist()
                && reservationManager.isReserveForOthersAvailable());
        return reserveForSubmenu;
    }

    
    /**
     * Not instantiable; the class is used only through its static methods.
     */
    private ReservationUtilities() {}

}
