/*
 * Defines a handler that supplies a Swing panel for an order and receives the order id, the
 * selected study, an enabled flag and refresh requests; EMPTY keeps no state and ignores every
 * setter.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface OrderPanelHandler {

    /**
     * No-op handler. getPanel returns a new empty JPanel on every call, and isReadOnly is false.
     */
    public static final OrderPanelHandler EMPTY = new OrderPanelHandler() {
        @Override
        public JComponent getPanel() {
            // Callers that need one stable panel should keep the returned component, since each
            // call gives a different instance.
            return new JPanel();
        }

        @Override
        public void setOrderId(OrderId orderId) {
        }

        @Override
        public void setSelection(SessionStudy study) {
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public void refresh() {
        }
    };

    public JComponent getPanel();

    public void setOrderId(OrderId orderId);

    public void setSelection(SessionStudy instance);

    public boolean isReadOnly();

    public void setEnabled(boolean enabled);

    public void refresh();
}
