package MelvaVo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Factory for ButtonBar panel.
 *
 */
public class ButtonBarPanelFactory {

    private JPanel panel;

    /**
     * Factory method to create the buttonBarPanel panel.
     * @param buttonBar the instance of the ButtonBar, to obtain delegated Actions
     * @param isVolumeViewer whether the volume viewer's toggle buttons are shown instead of the plain buttons
     * @return the buttonBar panel
     */
    public static JPanel create(final ViewerActions buttonBar, final boolean isVolumeViewer) {
        return new ButtonBarPanelFactory(buttonBar, isVolumeViewer).getPanel();
    }

    private ButtonBarPanelFactory(final ViewerActions buttonBar, final boolean isVolumeViewer) {
        panel = buildPanel(buttonBar, isVolumeViewer);
    }

    private JPanel buildPanel(final ViewerActions buttonBar, final boolean isVolumeViewer) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        // Volume viewers get toggle buttons so their state can stay selected, while other viewers
        // get plain buttons.
        if (!isVolumeViewer) {
            panel.add(createButton(buttonBar.getNewSessionAction()));
            panel.add(createButton(buttonBar.getAdvancedLayoutAction()));
            panel.add(createButton(buttonBar.getRotateAction()));
        } else {
            panel.add(createToggleButton(buttonBar.getMenuAction()));
            panel.add(createToggleButton(buttonBar.getToolbarAction()));
            panel.add(createToggleButton(buttonBar.getLayoutAction()));
        }

        // The common actions appear in both modes and always come after the mode-specific buttons.
        panel.add(createButton(buttonBar.getZoomAction()));
        panel.add(createButton(buttonBar.getPanAction()));
        panel.add(createButton(buttonBar.getCloseAction()));

        return panel;
    }

    private JToggleButton createToggleButton(final Action action) {
        JToggleButton button = new JToggleButton(action);
        applyHoverStyle(button);
        return button;
    }

    private JButton createButton(final Action action) {
        JButton button = new JButton(action);
        applyHoverStyle(button);
        return button;
    }

    // makes the button appear "clickable" while hovering over it
    private void applyHoverStyle(final AbstractButton button) {
        // make button appear like part of Panel initially
        button.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // The empty border is set before the listener is added, so a button with no hover still
        // looks like part of the panel.
        button.addMouseListener(createHoverListener(button));
    }

    // make button that slightly brighten on hover and reset on mouseRelease or exit to appear like part of Panel
    private MouseListener createHoverListener(final AbstractButton button) {
        return new MouseAdapter() {
            // The colours are captured when the listener is created, so later background changes
            // are overwritten on exit.
            private Color normal = button.getBackground();
            private Color hover = normal.brighter();

            @Override
            public void mouseReleased(final MouseEvent e) {
                // A button disabled by its click would keep the hover colour, because no exit may
                // follow; release resets it.
                if (!button.isEnabled()) {
                    button.setBackground(normal);
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Disabled buttons never take the hover colour.
                if (button.isEnabled()) {
                    button.setBackground(hover);
                }
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                button.setBackground(normal);
            }
        };
    }

    private JPanel getPanel() {
        return panel;
    }
}
