/*
 * Wraps a SpeechMike button and its pressed or released state in an AWT ActionEvent, so button
 * activity can pass through action-listener code. Every instance shares one static source object,
 * id 0 and the same action command. Only the button and state fields distinguish events, and
 * equals and hashCode compare just those two values.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.logging.DebugUtilities;
import com.mmodal.cds.capture.IDeviceListener.Buttons;

import java.awt.event.ActionEvent;

public class SpeechMikeButtonEvent extends ActionEvent
{

    private final Buttons mButton;
    private final boolean mPressed;

    private static final Object SOURCE = new String("SpeechMikeButtonEventSource");

    public SpeechMikeButtonEvent(final Buttons button, final boolean pressed)
    {
        super(SOURCE, 0, "SpeechMike Button Event");

        mButton = button;
        mPressed = pressed;
    }

    public Buttons getButton()
    {
        return mButton;
    }

    public boolean isPressed()
    {
        return mPressed;
    }

    public static boolean isPressed(final ActionEvent event)
    {
        if (!(event instanceof SpeechMikeButtonEvent))
        {
            DebugUtilities.printTrace(
                "Assuming pressed since the event is not a SpeechMikeButtonEvent, got event: " + event);
            // Events of any other type are treated as presses, so a plain ActionEvent triggers
            // press handling rather than being ignored.
            return true;
        }

        return ((SpeechMikeButtonEvent)event).isPressed();
    }

    @Override
    public String toString()
    {
        return mButton + " [" + (mPressed ? "pressed" : "released") + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mButton == null) ? 0 : mButton.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (mPressed ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison means a subclass instance never equals an instance of this class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        SpeechMikeButtonEvent other = (SpeechMikeButtonEvent)obj;
        if (mButton != other.mButton)
        {
            return false;
        }
        if (mPressed != other.mPressed)
        {
            return false;
        }
        return true;
    }
}
