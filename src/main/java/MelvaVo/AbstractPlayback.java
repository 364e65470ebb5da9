/*
 * Implements the playback control interface by forwarding most calls to a shared
 * CinePlaybackController. It also keeps its own PLAY/STOP state, a position counter and a lock
 * toggle model. setDisplayState and deactivate change the local state only while the controller's
 * reversed flag is false. setDisplayState sets that flag itself through setBusy, so enabling
 * freezes the local state until setBusy(false) is called. The static helpers build black grid
 * panels, remove focus from nested components and attach click handlers that select the owning
 * view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Abstract class implementing common playback operations.
 */

public abstract class AbstractPlayback implements PlaybackControl {

    public CinePlaybackController controller;

    /**
     * The index lives here and not in the controller; getIndex and setIndex only read and write
     * this counter.
     */
    public PositionCounter position = new PositionCounter();

    /**
     * Starts as NONE, so isReady and isActive both return false until setDisplayState or
     * deactivate first runs.
     */
    private PlaybackState state = PlaybackState.NONE;

    public AbstractPlayback(CinePlaybackController controller) {

        this.controller = controller;

    }

    @Override
    public void reset() {

        controller.setResetPosition(true);
        controller.setSource(PlaybackState.PLAY);

    }

    /**
     * Writes the flag straight into the controller's reversed setting. While that setting is true,
     * setDisplayState and deactivate return without touching the local state.
     */
    @Override
    public void setBusy(boolean enable) {

        controller.setReversed(enable);
        controller.setSource(PlaybackState.PLAY);

    }

    @Override
    public void setDisplayState(boolean enabled, boolean resetPosition){

        if(controller.isReversed()) {

            return;

        }

        // The local state is set before setBusy runs, so a call with enabled true still records
        // PLAY and then makes later calls return early.
        state = PlaybackState.PLAY;

        controller.setResetPosition(resetPosition);
        // Enabling also moves the controller back to the PLAY state.
        setBusy(enabled);

    }

    @Override
    public boolean isReady() {

        return state == PlaybackState.PLAY;

    }

    @Override
    public void activate() {

        // abort stopping if lock button is enabled
        if(toggleModel.isSelected()) {

            return;

        }

        // Reached only when the lock toggle is off, so a locked playback keeps its controller
        // source.
        controller.setSource(PlaybackState.STOP);

    }

    @Override
    public void deactivate() {

        if(controller.isReversed()) {

            return;

        }

        // The local state becomes STOP even when the lock then keeps activate from telling the
        // controller.
        state = PlaybackState.STOP;
        activate();

    }

    @Override
    public boolean isActive() {

        return state == PlaybackState.STOP;

    }

    @Override
    final public void clearSelection() {

        controller.setSource(PlaybackState.PAUSE);

    }

    /**
     * isLocked, isModified and isEmpty ask whether the controller supports PLAY, PAUSE and STOP
     * respectively.
     */
    @Override
    public boolean isLocked() {

        return controller.supports(PlaybackState.PLAY);

    }

    @Override
    public boolean isModified() {

        return controller.supports(PlaybackState.PAUSE);

    }

    @Override
    public boolean isEmpty() {

        return controller.supports(PlaybackState.STOP);

    }

    @Override
    public boolean isLoaded() {

        return controller.isBusy();

    }

    @Override
    public int getIndex() {

        return position.getPosition();

    }

    @Override
    public void setIndex(int position) {

        this.position.setPosition(position);

    }

    @Override
    public LoopMode getState() {

        return controller.getMode();

    }

    @Override
    public void setState(LoopMode source) {

        controller.setMode(source);

    }

    /**
     * The same model backs every button from createToggleButton and the lock check in activate.
     */
    @Override
    public void setHighlighted(boolean sel) {

        toggleModel.setSelected(sel);

    }

    @Override
    public boolean isSelected() {

        return toggleModel.isSelected();

    }

    @Override
    public void repaint() {

        controller.start();

    }

    /**
     * Selects the view in its container and the container in its viewing area.
     */
    public static void refreshImage(final ImageView view) {

        FilmBox c = view.getDataSource();

        c.getViewingArea().selectSeriesAt(c.findIndexInArea(), view.getIndex());

    }

    public static JPanel createPanel() {

        final JPanel panel = new JPanel();

        panel.setCursor(new Cursor(0));
        panel.setLayout(new GridBagLayout());
        panel.setBackground(Color.BLACK);
        panel.setBorder(BorderFactory.createEmptyBorder());

        return panel;

    }

    /**
     * Walks the tree depth-first and clears focusability on every nested JComponent. The container
     * passed in keeps its own setting, and non-Swing children are skipped along with everything
     * below them.
     */
    public static void disableFocus(Container c) {

        for(int i = 0; i < c.getComponents().length; i++) {

            Component comp = c.getComponents()[i];

            if(comp instanceof JComponent) {

                JComponent jcomp = (JComponent)comp;

                jcomp.setFocusable(false);
                disableFocus(jcomp);

            }

        }

    }

    /**
     * Selects the view whenever a component is clicked.
     */
    public static void addClickHandlers(Container c, final ImageView view) {

        // Adds a new listener on every call, so running it twice on the same tree makes each press
        // select the view twice. The container passed in gets no listener.
        for(int i = 0; i < c.getComponents().length; i++) {

            Component comp = c.getComponents()[i];

            if(comp instanceof JComponent) {

                JComponent jcomp = (JComponent)comp;

                jcomp.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent me) {
                        refreshImage(view);
                    }
                });

                addClickHandlers(jcomp, view);

            }

        }

    }

    /**
     * Focus removal and click handlers reach only the inner panel's descendants; the wrapper gets
     * neither. Capping the maximum size at the preferred size stops the vertical BoxLayout from
     * stretching the panel, and center alignment keeps it horizontally centered.
     */
    public static JPanel wrapPanel(JPanel panel, ImageView view) {

        disableFocus(panel);
        addClickHandlers(panel, view);

        JPanel wrapper = new JPanel();

        panel.setMaximumSize(panel.getPreferredSize());
        panel.setAlignmentX(Component.CENTER_ALIGNMENT);

        wrapper.setBackground(Color.black);
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
        wrapper.add(panel);

        return wrapper;

    }

    public ButtonModel toggleModel = new JToggleButton.ToggleButtonModel();

    /**
     * Each call builds a new button on the shared model, so all such buttons toggle together.
     */
    public AbstractButton createToggleButton() {

        AbstractButton button = new ModelToggleButton(toggleModel);
        button.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
        button.setIcon(IconLoader.getScaledIcon("unlock.png", 15, 15));
        button.setSelectedIcon(IconLoader.getScaledIcon("lock.png", 15, 15));

        return button;

    }

}
