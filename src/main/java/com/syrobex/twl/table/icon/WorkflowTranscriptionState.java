/*
 * Lists the display states a worklist row can show, each pairing an optional icon with a label;
 * UNKNOWN is the fallback and has neither.
 */
package com.syrobex.twl.table.icon;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import javax.swing.Icon;

public enum WorkflowTranscriptionState
{
    TRANSCRIBABLE(null, "To Transcribe"),
    RESERVED("reserved.png", "Reserved"),
    RESERVED_BY_OTHERS("reservedOthers.png", "Reserved By Others"),
    TRANSCRIBING("openOrder.png", "Transcribing"),
    TRANSCRIBING_BY_OTHERS("locked.png", "Transcribing By Others"),
    TRANSCRIBED("preliminary-report-readytoSign.png", "Transcribed"),
    UNKNOWN(null, null)
    ;

    private final Icon mStateIcon;
    private final String mStateDescription;

    private WorkflowTranscriptionState(String aIconResourceName, String aDescription) {
        this.mStateDescription = aDescription;
        // Icons are loaded once, when the enum is initialized; a null resource name, as for
        // TRANSCRIBABLE and UNKNOWN, leaves getIcon returning null.
        this.mStateIcon = aIconResourceName == null ? null : DesktopUtilitiesGuiCache.loadImage(aIconResourceName);
    }

    public Icon getIcon()
    {
        return mStateIcon;
    }

    public String getDescription()
    {
        return mStateDescription;
    }
}
