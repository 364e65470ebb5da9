/*
 * Shows an account-status dialog at most once per calendar day for each server host, and stores
 * the time of the last check per host in the display settings. checkAccountStatus reads that
 * stored time, and if it falls before today's midnight it calls showAccountStatusDialog and then
 * saves the current time. The dialog itself appears only when UserAccountExpiry reports the
 * account as expiring soon. It is shown on the Swing event thread, and the caller blocks until it
 * returns.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.prefs.BackingStoreException;

public class AccountStatusChecker
{
    private static final String ACCOUNT_CHECK_MESSAGE = "Checking account status for user {0} on host {1}";
    
    public static void checkAccountStatus(final ProtocolRepository context, final Frame frame) {
        // Both expiry dates are required. If either is null, nothing is checked and no time is
        // recorded.
        if (context.getUser().getAccountExpiryDate() == null || context.getUser().getPasswordExpiryDate() == null) {
            return;
        }
        try {
            final DisplaySettings settings = context.getDisplaySettings();
            final Map accountCheckTimes = settings.getAccountCheckTimes();
            final String host = context.getServerUrl().getHost();
            final String checkTime = (String) accountCheckTimes.get(host);
            // A host with no stored entry maps to 0, which is always before today, so the first
            // call for a host always checks.
            final long currentCheckTime = (checkTime == null) ? 0L : new Long(checkTime);
            if (isBeforeToday(currentCheckTime)) {
                showAccountStatusDialog(context, frame);
                // The time is recorded after the dialog call returns, whether or not the dialog
                // was shown, so a second call on the same day does nothing.
                accountCheckTimes.put(host, String.valueOf(System.currentTimeMillis()));
                settings.saveAccountCheckTimes(accountCheckTimes);
            }
        }
        catch (BackingStoreException e) {
            Log.exception("Preferences backing store exception while checking for account expiration.", e);
        }
    }
    
    private static void showAccountStatusDialog(final ProtocolRepository context, final Frame frame) {
        Log.trace(MessageFormat.format("Checking account status for user {0} on host {1}", context.getUser().getUsername(), context.getServerUrl().toString()));
        final UserAccountExpiry expiry = new UserAccountExpiry(context.getUser(), context.getServerUrl(), context.getControlFile());
        if (expiry.isAccountExpiringSoon()) {
            try {
                // invokeAndWaitFromAnyThread blocks until run() returns, so the check time is
                // stored only after setVisible(true) has returned.
                EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                    @Override
                    public void run() {
                        new AccountStatusDialog(expiry, frame, context.getControlFile()).setVisible(true);
                    }
                });
            }
            catch (Exception e) {
                Log.exception("Unexpected Exception while displaying the Account Status Dialog.", e);
            }
        }
    }
    
    private static boolean isBeforeToday(final long timeMillis) {
        // Clearing the time-of-day fields moves the calendar to midnight at the start of today, in
        // the default time zone. For example, a check stored at 23:00 yesterday is before midnight
        // and gives true, while one at 00:05 today gives false.
        final Calendar currentDay = Calendar.getInstance();
        currentDay.set(11, 0);
        currentDay.set(12, 0);
        currentDay.set(13, 0);
        currentDay.set(14, 0);
        return timeMillis < currentDay.getTimeInMillis();
    }
}
