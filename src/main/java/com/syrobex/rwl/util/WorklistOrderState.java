/*
 * States a worklist order can be in, each with a display label and an icon loaded once through
 * DesktopUtilitiesGuiCache when the enum is initialized.
 */
package com.syrobex.rwl.util;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import javax.swing.Icon;

/**
 * As with any enum, compareTo follows declaration order, so reordering the constants changes any
 * sort by state.
 */
public enum WorklistOrderState implements Comparable<WorklistOrderState> {
    IN_PROGRESS("notReady.png", "In Progress"),
    TO_READ("images-available.png", "To Read"),
    RESERVED("reserved.png", "Reserved"),
    RESERVED_BY_OTHERS("reservedOthers.png", "Reserved By Others"),
    /**
     * READING and PARKED share one icon, as do READING_BY_OTHERS and LONG_TERM_PARKED_BY_OTHERS;
     * only the description tells them apart.
     */
    READING("openOrder.png", "Reading"),
    READING_BY_OTHERS("locked.png", "Reading By Others"),
    PARKED("openOrder.png", "Parked"),
    LONG_TERM_PARKED("longTermParked.png", "Draft Created"),
    LONG_TERM_PARKED_BY_OTHERS("locked.png", "Draft Created By Others"),
    TRANSFERING("status_transfering.png", "Transferring"),
    DICTATED("dictated.png", "Dictated"),
    TO_SIGN("preliminary-report-readytoSign.png", "To Sign"),
    SIGNED("finalReportAvailable.png", "Signed"),
    /**
     * UNKNOWN has neither icon nor description, so both getters return null for it.
     */
    UNKNOWN(null, null);

    private final Icon mStateIcon;
    private final String mStateDescription;

    WorklistOrderState(String imageName, String stateDescription) {
        mStateDescription = stateDescription;
        mStateIcon = imageName == null ? null : DesktopUtilitiesGuiCache.loadImage(imageName);
    }

    public Icon getIcon() {
        return mStateIcon;
    }

    public String getDescription() {
        return mStateDescription;
    }

}
