package MelvaVo;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll panes for the login window's lists.
 */
public final class ScrollPaneFactory {
    private ScrollPaneFactory() {
    }

    /** Scroll bars show only when the view does not fit. */
    public static JScrollPane createScrollPane(Component view) {
        // JScrollPane's default policies show each bar only as needed.
        return new JScrollPane(view);
    }
}
