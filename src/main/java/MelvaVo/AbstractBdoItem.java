package MelvaVo;

public abstract class AbstractBdoItem extends MenuToolbarHandler {

    public AbstractBdoItem(final Viewer viewer, final ApplicationPathConfiguration context) {
        super(viewer, context);
    }

    /**
     * Narrows the handler target to ApplicationPathConfiguration. getTarget goes through it, so both return the
     * same object, and the cast fails for any other target type.
     */
    public final ApplicationPathConfiguration getBdo() {
        return (ApplicationPathConfiguration) super.getContext();
    }

    @Override
    public HelpController getContext() {
        return getBdo();
    }

}
