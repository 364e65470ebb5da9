package MelvaVo;

/**
 * Base class for the part of a plugin that lives with one session (see ToolPlugin.createCommand).
 * Subclasses override what they need; the defaults do nothing.
 */
public abstract class HelpController {

    /**
     * The session this controller belongs to, fixed at construction.
     */
    protected final ProtocolRepository context;

    /**
     * The context is stored as given and never replaced, since the field is final.
     */
    public HelpController(ProtocolRepository context) {
        this.context = context;
    }

    public ProtocolRepository getContext() {
        return context;
    }

    /** Drops whatever the controller has cached for the session. */
    public void clearStateCache() {
    }

    /** Returns the controller to its state after construction. */
    public void onReset() {
    }

    /** Lets go of what the controller holds, when its session closes. */
    public void release() {
    }

    /** Stores the controller's settings in the session's preferences; nothing to store by default. */
    public void save() {
    }

    /** The closing questions (ClosingMetadata) of the unsaved work the controller holds; none by default. */
    public java.util.List getClosingMetadata() {
        // This is the shared immutable empty list, so callers must not add to what the default
        // returns.
        return java.util.Collections.EMPTY_LIST;
    }

    /** The items this controller adds for the workflow item from the given series; none by default. */
    public java.util.List collectItems(com.syrobex.datamodels.worklist.UniversalWorkflowItemId itemId, java.util.List series) {
        // The same shared immutable list; itemId and series are ignored unless a subclass
        // overrides this.
        return java.util.Collections.EMPTY_LIST;
    }
}
