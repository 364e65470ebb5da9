package MelvaVo;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A component of a fixed preferred width (and no preferred height) in a ProportionalScrollLayout,
 * which keeps that width for it.
 */
public class SpacerComponent extends JComponent {

    public SpacerComponent(int width) {
        // Zero preferred height, so the spacer adds width but no height.
        setPreferredSize(new Dimension(width, 0));
    }
}
