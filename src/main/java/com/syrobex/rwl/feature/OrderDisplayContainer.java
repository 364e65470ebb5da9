package com.syrobex.rwl.feature;

import com.syrobex.lib.guiutilities.color.UiColorScheme;

import javax.swing.JComponent;

/**
 * Receives components that extenders contribute to an order's display on the Preview Panel.
 */
public interface OrderDisplayContainer {

    /**
     * Add a JComponent on the Preview Panel
     */
    void addComponent(JComponent orderDisplay, String panelName);

    /**
     * Add a JComponent on the Preview Panel. The color scheme is for the entire panel. Do not customize the font
     * for a component.
     */
    void addComponent(JComponent orderDisplay, String panelName, UiColorScheme uiColorScheme);

}
