package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Base panel for a bordered view.
 * It manages which border is displayed around the panel, based on the state
 * of its model.
 */
public class BorderedViewPanel
        extends ScaledPainterPanel
        implements ActionComponent {

    /** Model returned by {@link #getActionModel}. */
    private final ViewStateHolder model;

    /** Performs the plumbing for {@link ActionListener} support. */
    private final MouseSelectionHandler listenerSupport;

    /** Borders to manage and apply. */
    private final BorderPair borders;

    /** Service to consult with for context. */
    private final ViewContextProvider presentation;

    /**
     * Sets up our model-state holder.
     *
     * @param model view model
     */
    public BorderedViewPanel(ViewStateHolder model,
                             ViewContextProvider presentation,
                             BorderPair borders) {
        // The context must come from the provider here, because the superclass constructor runs
        // before any field is set.
        super(presentation.getContext());
        this.presentation = presentation;
        this.borders = borders;
        this.model = model;

        // apply border and add repainter
        applyBorder(this.model.isDirty());
        this.listenerSupport = createListenerSupport();
        // Registered last; from here on, model changes refresh the panel.
        this.model.addListener(createRefreshListener());
    }

//**********************************************************************
//      ActionComponent support
//**********************************************************************

    /** @inheritDoc */
    @Override
    public void addActionListener(ActionListener listener) {
        // Listener plumbing may only be changed on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        listenerSupport.setActionListener(listener);
    }

    /** @inheritDoc */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /** @inheritDoc */
    @Override
    public ViewStateHolder getActionModel() {
        return model;
    }

//**********************************************************************
//      Border management
//**********************************************************************

    /** Sets the secondary border when true, else the primary one. */
    private void applyBorder(boolean secondary) {
        // A dirty model gets the secondary border, and a clean one the primary.
        if (secondary) {
            getComponent().setBorder(borders.getSecondaryBorder());
        } else {
            getComponent().setBorder(borders.getPrimaryBorder());
        }
    }

//**********************************************************************
//      Support methods
//**********************************************************************

    private MouseSelectionHandler createListenerSupport() {
        return new MouseSelectionHandler(this);
    }

    /** Refreshes the context and the border, then repaints. */
    private StateListener createRefreshListener() {
        return new StateListener() {
            @Override
            public void onStateChanged() {
                // The painter is refreshed before the border and repaint, so the repaint uses the
                // new context.
                setPainter(presentation.getContext());
                applyBorder(getActionModel().isDirty());
                getComponent().repaint();
            }
        };
    }
}
