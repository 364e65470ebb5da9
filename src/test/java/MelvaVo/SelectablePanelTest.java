package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.border.Border;

import org.junit.jupiter.api.Test;

/**
 * A library thumbnail's highlight: unhighlighting gives the panel back the border it had.
 */
class SelectablePanelTest {

    @Test
    void unhighlightingRestoresTheBorderThatWasThere() {
        SelectablePanel panel = new SelectablePanel(new SelectableItem(StudyContext.DEFAULT, "", false, true, true, false));
        Border plain = panel.getBorder();

        panel.setHighlighted(true);
        panel.setHighlighted(false);

        // It must be the same object, not just an equal border: unhighlighting hands back what was
        // there before.
        assertSame(plain, panel.getBorder());
    }
}
