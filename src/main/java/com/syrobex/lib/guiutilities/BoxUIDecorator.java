/*
 * Wraps a component to show it as a titled box. The wrapped component is made opaque, painted in
 * the scheme's background color and given an EdgeColorTitledBorder in the scheme's border color,
 * and the wrapper is filled with it.
 */
package com.syrobex.lib.guiutilities;

import com.syrobex.lib.guiutilities.border.EdgeColorTitledBorder;
import com.syrobex.lib.guiutilities.color.UiColorScheme;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JComponent;

public class BoxUIDecorator extends JComponent {
    private final JComponent mComponent;
    private final UiColorScheme mColorScheme;

    public BoxUIDecorator(final JComponent aComponent, final String aTitle, final UiColorScheme aColorScheme) {
        super();
        mColorScheme = aColorScheme;
        mComponent = aComponent;

        // A CardLayout with a single card makes the wrapped component fill the whole wrapper.
        setLayout(new CardLayout());
        add(mComponent, "component");
        mComponent.setOpaque(true);
        mComponent.setBackground(mColorScheme.getBackgroundColor());
        // The title is stored as the component's name so that updateUI can rebuild the border from
        // it.
        mComponent.setName(aTitle);

        updateBorder(mColorScheme.getBorderColor(), aTitle);
    }

    private void updateBorder(final Color aBorderColor, final String aTitle) {
        mComponent.setBorder(new EdgeColorTitledBorder(aBorderColor, aTitle));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // On a UI update, the background and border colors are read from the scheme again and the
        // border is rebuilt, so they are reapplied and not left to the new UI defaults.
        mComponent.setBackground(mColorScheme.getBackgroundColor());
        updateBorder(mColorScheme.getBorderColor(), mComponent.getName());
    }
}
