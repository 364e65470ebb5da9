/*
 * Checks that a horizontal split pane left without one-touch buttons lays out, and that its
 * divider can also lay itself out.
 */
package com.syrobex.lib.guiutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.jupiter.api.Test;

/**
 * A split pane left at its default, without one-touch buttons, can be laid out.
 */
class DecoratedJSplitPaneTest {

    @Test
    void laysOutWithoutOneTouchButtons() {
        DecoratedJSplitPane pane = new DecoratedJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        pane.setLeftComponent(new JLabel("left"));
        pane.setRightComponent(new JLabel("right"));
        pane.setSize(200, 100);
        pane.doLayout();

        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) pane.getUI()).getDivider();
        // Without one-touch buttons the divider holds no child components, and its own layout must
        // cope with that.
        assertEquals(0, divider.getComponentCount());
        divider.doLayout();
    }
}
