/*
 * Groups two enums, one naming multi-method reporting actions and one naming SpeechMike buttons,
 * each constant carrying a human-readable label. Both enums offer a lookup that resolves a
 * constant by its exact enum name and returns null instead of throwing when no constant matches.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

public class MultiMethodReportingUtils
{
    public enum MultiMethodAction
    {
        BRING_MULTI_METHOD_REPORTING_WINDOW_TO_FRONT("Bring Multi-Method Reporting Window to Front"),
        GET_DRAFT("Get Draft / Edit Now"),
        NAVIGATE_TO_PREVIOUS_FIELD("Navigate to Previous Field"),
        NAVIGATE_TO_NEXT_FIELD("Navigate to Next Field"),
        NAVIGATE_TO_PREVIOUS_SECTION("Navigate to Previous Section"),
        NAVIGATE_TO_NEXT_SECTION("Navigate to Next Section"),
        SEND_TO_TRANSCRIPTIONIST("Send to Transcriptionist"),
        SIGN_REPORT("Sign Report"),
        SAVE_AS_DRAFT("Save As Draft"),
        PLAYBACK("Play"),
        RECORD("Record"),
        FWD("Fast Forward"),
        REWIND("Rewind");

        private final String mDisplayString;

        MultiMethodAction(final String displayString)
        {
            mDisplayString = displayString;
        }

        public String getDisplayString()
        {
            return mDisplayString;
        }

        /**
         * Matching uses the constant name, such as GET_DRAFT, not the display string. A null name
         * makes valueOf throw NullPointerException, which is not caught here.
         */
        public static MultiMethodAction lookup(final String name)
        {
            try
            {
                return MultiMethodAction.valueOf(name);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
    }

    public enum SpeechMikeButton
    {
        EOL("EOL"),
        F1("F1"),
        F2("F2"),
        F3("F3"),
        F4("F4"),
        OVERWRITE("INS/OVR");

        private final String mDisplayString;

        SpeechMikeButton(final String displayString)
        {
            mDisplayString = displayString;
        }

        /**
         * Returns the label, so OVERWRITE prints as INS/OVR; lookup(button.toString()) therefore
         * yields null for that constant, while F1 to F4 and EOL round-trip.
         */
        @Override
        public String toString()
        {
            return mDisplayString;
        }

        public static SpeechMikeButton lookup(final String name)
        {
            try
            {
                return SpeechMikeButton.valueOf(name);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
    }
}
