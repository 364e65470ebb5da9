/*
 * Builds a right-aligned panel with two buttons that each complete one asynchronous callback. OK
 * sets a result holding the value's key, and Cancel sets a cancellation. The buttons are created
 * once, so callers can disable OK or Cancel through the setters.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of an editor: OK returns the value's key to the callback, Cancel
 * returns a cancellation.
 */
public class OkCancelPanel {
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");

    /**
     * Private, so instances come only from create, which passes both arguments straight through.
     */
    private OkCancelPanel(final AsyncReturn callback, final KeyedValue value) {
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The key is read when OK is pressed, not when the panel is built, so the value's
                // latest key is returned.
                callback.set(AsyncResult.result(value.getKey()));
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                callback.set(AsyncResult.cancel());
            }
        });
        panel.add(okButton);
        panel.add(cancelButton);
    }

    public static OkCancelPanel create(AsyncReturn callback, KeyedValue value) {
        return new OkCancelPanel(callback, value);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Disabling OK stops that button from producing a result; Cancel stays as it is.
     */
    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }
}
