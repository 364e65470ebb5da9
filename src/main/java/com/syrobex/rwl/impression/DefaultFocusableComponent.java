/*
 * Pairs a fixed Swing component, given at construction, with a changeable reference to a component
 * meant to receive focus by default.
 */
package com.syrobex.rwl.impression;

import javax.swing.JComponent;

public class DefaultFocusableComponent implements FocusableComponent {

    private final JComponent mComponent;
    private JComponent mDefaultFoscusableComponent;

    public DefaultFocusableComponent(JComponent component) {
        mComponent = component;
    }

    @Override
    public JComponent getComponent() {
        return mComponent;
    }

    @Override
    public JComponent getDefaultFocusableComponent() {
        // Returns null until setDefaultFocusableComponent has been called.
        return mDefaultFoscusableComponent;
    }

    @Override
    public void setDefaultFocusableComponent(JComponent component) {
        mDefaultFoscusableComponent = component;

    }

}
