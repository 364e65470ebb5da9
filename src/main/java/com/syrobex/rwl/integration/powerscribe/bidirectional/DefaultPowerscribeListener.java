/*
 * Receives PowerScribe callbacks and hands each one to execute, which passes a Runnable to
 * EventQueueUtilities.invokeNowOrLater; inside that Runnable an overridable hook method is called.
 * The final callback methods turn raw integer codes into ReportNotification, ReportStateType or
 * ReportNotification2 values before the hook sees them. Subclasses override only the hooks they
 * need, since each default hook is empty. The unknown-report handler is the one callback that acts
 * itself, building a warning text and showing it through the UserPromptInterface given at
 * construction.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringJoin;

import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerScribeListener;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification2;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportStateType;

public class DefaultPowerscribeListener implements PowerScribeListener {
    /**
     * Used only by handleUnknownPowerScribeReportNotification to show its warning dialog.
     */
    private final UserPromptInterface mUserPrompt;

    public DefaultPowerscribeListener(UserPromptInterface userPrompt) {
        mUserPrompt = userPrompt;
    }

    @Override
    public final void onLogin(final int usr_id) {
        // The callback argument is declared final so the anonymous Runnable can capture it; the
        // hook then runs wherever execute schedules the Runnable, not directly in this call.
        execute(new Runnable() {
            @Override
            public void run() {
                onLoginHook(usr_id);
            }
        });
    }

    /**
     * Empty by default; the final onLogin cannot be overridden, so subclasses react to logins
     * here.
     */
    public void onLoginHook(int usr_id) {
    }

    @Override
    public final void onLogoff(final int usr_id) {
        execute(new Runnable() {
            @Override
            public void run() {
                onLogOffHook(usr_id);
            }
        });
    }

    public void onLogOffHook(int usr_id) {
    }

    @Override
    public final void onLogoffQuery(final int usr_id) {
        execute(new Runnable() {
            @Override
            public void run() {
                onLogOffQueryHook(usr_id);
            }
        });
    }

    public void onLogOffQueryHook(int usr_id) {
    }

    @Override
    public final void onReportNotify(final int mro_id, final int rn, final int curr_state) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Both integer codes are converted inside the Runnable, so the conversion runs
                // wherever execute schedules it, before the hook is called.
                onReportNotifyHook(mro_id, ReportNotification.fromSymbol(rn), ReportStateType.fromSymbol(curr_state));
            }
        });
    }

    public void onReportNotifyHook(int mro_id, ReportNotification rn, ReportStateType state) {
    }

    @Override
    public final void onReportNotify2(final int mro_id, final int rn, final String[] accessionNumbers) {
        execute(new Runnable() {
            @Override
            public void run() {
                onReportNotify2Hook(mro_id, ReportNotification2.fromSymbol(rn), accessionNumbers);
            }
        });
    }

    public void onReportNotify2Hook(int mro_id, ReportNotification2 rn, String[] accessionNumbers) {
    }

    /**
     * Unlike the other callbacks this one is not final, so a subclass can replace the warning
     * dialog entirely.
     */
    @Override
    public void handleUnknownPowerScribeReportNotification(final int mroId,
            final String[] powerscribeAccessionNunmbers,
            final ReportNotification2 notification) {
        execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                // Accession numbers are joined with ", ", for example {"A1", "B2"} becomes "A1,
                // B2".
                String accNumStr = StringJoin.arrayJoin(powerscribeAccessionNunmbers, ", ");
                builder.append("MelvaVo detected that a unknown report with accession number(s): ");
                builder.append(accNumStr);
                builder.append(" was ");
                // The notification's name fills the verb slot of the sentence; a newline then
                // separates it from the advice line.
                builder.append(notification.getName());
                builder.append(" in Powerscribe.");
                builder.append("\n");
                builder.append("Try to locate the order in the MelvaVo worklist, and then retry your last action.");
                mUserPrompt.showWarningDialog("Unknown PowerScribe Report", builder.toString());
            }
        });

    }

    @Override
    public final void onReportQueueChanged(final int rpt_mrg) {
        execute(new Runnable() {
            @Override
            public void run() {
                onReportQueueChangedHook(rpt_mrg);
            }
        });
    }

    public void onReportQueueChangedHook(int rpt_mrg) {
    }

    /**
     * Single dispatch point for every callback, so changing how runnables are scheduled here
     * changes it for all hooks and the warning dialog at once.
     */
    private static void execute(Runnable runnable) {
        EventQueueUtilities.invokeNowOrLater(runnable);
    }
}
