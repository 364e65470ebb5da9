package MelvaVo;

public abstract class AbstractBdoItem extends MenuToolbarHandler {

    public AbstractBdoItem(final Viewer viewer, final ViewerContext5 context) {
        super(viewer, context);
    }

    /**
     * Narrows the handler target to ViewerContext5. getTarget goes through it, so both return the
     * same object, and the cast fails for any other target type.
     */
    public final ViewerContext5 getBdo() {
        return (ViewerContext5) super.getContext();
    }

    @Override
    public HelpController getContext() {
        return getBdo();
    }

}
