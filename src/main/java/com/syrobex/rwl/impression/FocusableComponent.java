/*
 * Declares read access to a wrapped Swing component and read-write access to its default focus
 * component.
 */
package com.syrobex.rwl.impression;

import javax.swing.JComponent;

public interface FocusableComponent {
    JComponent getComponent();
    JComponent getDefaultFocusableComponent();
    void setDefaultFocusableComponent(JComponent component);
}
