package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class TextFieldFilterHeaderEvent extends FilterHeaderEvent {

    /**
     * Indicates that the timer caused a change in text field contents
     */
    public static final Object TIMER_CAUSE = new Object();

    /**
     * Indicates that the edit was canceled
     */
    public static final Object CANCEL_CAUSE = new Object();


    /**
     * Stays null when built with the two-argument constructor.
     */
    private Object mCause;


    public TextFieldFilterHeaderEvent(GenericTableColumn columnEnum, List filterValues) {
        super(columnEnum, filterValues);
    }

    public TextFieldFilterHeaderEvent(GenericTableColumn columnEnum, List filterValues, Object cause) {
        this(columnEnum, filterValues);
        mCause = cause;
    }

    /**
     * Returns what caused this editor to send out a filter change event. Examples include, TIMER_CAUSE, KeyEvent, etc.
     */
    public Object getCause()
    {
        return mCause;
    }

}
