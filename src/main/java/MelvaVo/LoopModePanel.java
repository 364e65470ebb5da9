/*
 * Builds a black flow-layout panel holding two grouped toggle buttons, loop and bounce, that set
 * the playback controller's mode when clicked. A LoopModeListener registered with the controller
 * moves the selection when the mode changes elsewhere. The controller's current mode is selected
 * once at creation, and both 15 by 15 icons are loaded once in the static initializer.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class LoopModePanel {
    private static final ImageIcon bounceIcon;
    private static final ImageIcon loopIcon;

    public static JPanel createPanel(final CinePlaybackController viewerController) {
        final AbstractAction abstractAction = new AbstractAction(null, LoopModePanel.loopIcon) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                viewerController.setMode(LoopMode.LOOP);
            }
        };
        final AbstractAction abstractAction2 = new AbstractAction(null, LoopModePanel.bounceIcon) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                viewerController.setMode(LoopMode.BOUNCE);
            }
        };
        final AbstractButton button = new FlatToggleButton(abstractAction);
        final AbstractButton button2 = new FlatToggleButton(abstractAction2);
        // Grouping makes the two buttons mutually exclusive.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(button);
        buttonGroup.add(button2);
        viewerController.addListener(new LoopModeListener(button.getModel(), button2.getModel(), buttonGroup));
        final JPanel bottomPanel = new JPanel();
        bottomPanel.setBackground(Color.BLACK);
        bottomPanel.setLayout(new FlowLayout());
        bottomPanel.add(button);
        bottomPanel.add(button2);
        // Without this initial selection, neither button would show the current mode until the
        // controller next reported a change.
        selectMode(viewerController.getMode(), button.getModel(), button2.getModel(), buttonGroup);
        return bottomPanel;
    }

    /**
     * Maps LOOP to the first model and BOUNCE to the second; any other value, including null,
     * falls back to the first. Selecting through the group deselects the other button.
     */
    private static void selectMode(final LoopMode loopMode, final ButtonModel buttonModel, final ButtonModel buttonModel2, final ButtonGroup buttonGroup) {
        ButtonModel selected = null;
        if (loopMode == LoopMode.LOOP) {
            selected = buttonModel;
        }
        else if (loopMode == LoopMode.BOUNCE) {
            selected = buttonModel2;
        }
        else {
            selected = buttonModel;
        }
        buttonGroup.setSelected(selected, true);
    }

    /**
     * Public wrapper so LoopModeListener can reuse the private mapping.
     */
    public static void applySelection(final LoopMode mode, final ButtonModel model, final ButtonModel model2, final ButtonGroup group) {
        selectMode(mode, model, model2, group);
    }

    static {
        bounceIcon = IconLoader.getScaledIcon("media-bounce.png", 15, 15);
        loopIcon = IconLoader.getScaledIcon("media-loop.png", 15, 15);
    }
}
