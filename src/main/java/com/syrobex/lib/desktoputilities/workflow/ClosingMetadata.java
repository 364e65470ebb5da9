/*
 * Describes one item that can block or confirm closing: a context, a reason text, and either a
 * ReadyToCloseCommand or a CloseCommand with optional ButtonLabelOverrides. The private
 * constructor rejects a ready-to-close command combined with either of the others.
 * ClosingConfirmationUtilities reads isReadyToClose, the commands and the overrides to pick and
 * drive the dialogs.
 */
package com.syrobex.lib.desktoputilities.workflow;

/**
 * Provides the metadata for closing information for the 2 forms of closing commands.
 * 
 * They are populated by a CloseCommand or a ReadyToCloseCommand (both cannot be present).
 * 
 */
public class ClosingMetadata
{
    /**
     * Context tags with display text; several share a display name, for instance
     * THIRD_PARTY_DICTATION, INTELEDICTATION and MULTI_METHOD_DICTATION all give "dictation".
     */
    public enum ClosingContext
    {
        THIRD_PARTY_DICTATION("dictation"), INTELEDICTATION("dictation"), WINSCRIBE("WinScribe dictation"),

        BIDIRECTIONAL_POWERSCRIBE("PowerScribe"), 

        IMPRESSION("impression"),
        
        KEY_IMAGE("key images"), 
        
        TEACHING_CASE_IMAGE("teaching case images"), 
        
        USER_PREFERENCE("user preference"),
        
        PEER_REVIEW("peer review"), 
        
        TECH_REVIEW("image quality review"), 
        
        CRITICAL_RESULT("critical result communication"), 
        
        ORDER_NOTE("order note"),
        
        BIDIRECTIONAL_RADWHERE("RadWhere"),
        
        UNIDIRECTIONAL_POWERSCRIBE("PowerScribe"),
        
        UNIDIRECTIONAL_RADWHERE("RadWhere"), 
        
        EXTERNAL_PEER_REVIEW("peer review"),
        
        MULTI_METHOD_DICTATION("dictation"),
        
        TRANSCRIPTION("report"),
        
        SIGNING_WORKLIST("report"),
        ;
        
        private final String mDisplayName;
        
        private ClosingContext(String displayName)
        {
            mDisplayName = displayName;
        }
        
        public String getDisplayName()
        {
            return mDisplayName;
        }
    }

    private final ClosingContext mContext;
    private final String mReason;
    private final CloseCommand mCommand;
    private final ButtonLabelOverrides mCustomButtonCommand;
    private final ReadyToCloseCommand mReadyToCloseCommand;

    /**
     * Only path that stores a ReadyToCloseCommand, which makes isReadyToClose false; no
     * CloseCommand or overrides are kept.
     */
    public static ClosingMetadata createNonReadyToCloseMedatadata(ClosingContext context, String reason, ReadyToCloseCommand command)
    {
        return new ClosingMetadata(context, reason, command, null, null);
    }

    /**
     * The CloseCommand may be null; such entries still appear in the dialog but receive no save,
     * discard or cancel call.
     */
    public ClosingMetadata(ClosingContext context, String reason, CloseCommand command)
    {
        this(context, reason, null, command, null);
    }

    public ClosingMetadata(ClosingContext context, String reason, CloseCommand command, ButtonLabelOverrides buttonCommand)
    {
        this(context, reason, null, command, buttonCommand);
    }

    private ClosingMetadata(ClosingContext context, String reason, ReadyToCloseCommand readyCommand, CloseCommand command, ButtonLabelOverrides buttonCommand)
    {
        // A ready-to-close command may not be combined with a close command or with overrides; the
        // public constructors pass null for it.
        if (readyCommand != null && (command != null || buttonCommand != null))
        {
            throw new IllegalStateException("The three commands cannot be NOT null at the same time");
        }
        mContext = context;
        mReason = reason;
        mReadyToCloseCommand = readyCommand;
        mCustomButtonCommand = buttonCommand;
        mCommand = command;

    }

    public String getReason()
    {

        return mReason;
    }

    public CloseCommand getCloseCommand()
    {
        return mCommand;
    }

    public ReadyToCloseCommand getReadyToCloseCommand()
    {
        return mReadyToCloseCommand;
    }

    /**
     * True when no ReadyToCloseCommand is held, so entries built with the public constructors are
     * always ready.
     */
    public boolean isReadyToClose()
    {
        return mReadyToCloseCommand == null;
    }

    public ClosingContext getContext()
    {
        return mContext;
    }

    public boolean hasCustomButtons()
    {
        return mCustomButtonCommand != null;
    }

    /**
     * Returns null when there are no overrides, unlike getCustomButtons, which throws.
     */
    public ButtonLabelOverrides getCustomButtonCloseCommand()
    {
        return mCustomButtonCommand;
    }

    public ButtonLabelOverrides getCustomButtons()
    {
        if (mCustomButtonCommand == null)
        {
            throw new IllegalStateException("Use hasCustomButtons before calling this method to ensure that you have buttons available.");
        }

        return mCustomButtonCommand;
    }

    /**
     * Produces text such as "ClosingMetadata: reason:[Unsaved] with context: KEY_IMAGE", printing
     * the enum constant's name rather than its display name.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("ClosingMetadata: reason:[");
        builder.append(getReason());
        builder.append("]");

        builder.append(" with context: ");
        builder.append(getContext());

        return builder.toString();
    }
}
