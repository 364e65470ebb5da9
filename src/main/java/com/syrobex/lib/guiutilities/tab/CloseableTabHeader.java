/*
 * Builds a tab header panel holding a title label and a close button. On every paint, the label
 * hands a CloseableTabHeaderHighlighter a small font-and-icon adapter plus the current highlight
 * flag; the highlighter is also refreshed on each UI change. By default, highlighted titles are
 * bold italic. Pressing the close button first consults tab content that implements CloseableTab,
 * which can veto the close. When autoClose is set, the content is then removed from its
 * JTabbedPane.
 */
package com.syrobex.lib.guiutilities.tab;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class CloseableTabHeader extends JPanel
{
    private final TabLabel mLabel;
    private final JComponent mTabPanel;
    private final boolean mAutoClose;

    /**
     * Uses a highlighter that switches between the default label font and its bold italic variant.
     */
    public CloseableTabHeader(final JComponent panel, final boolean autoClose, final String tabTitle, final Icon icon)
    {
        this(panel, autoClose, tabTitle, icon, new CloseableTabHeaderHighlighter()
        {
            // Both fonts stay null until update runs, which the label triggers while being
            // constructed, before its first paint.
            private Font mNormalFont = null;
            private Font mBoldFont = null;

            @Override
            public void update()
            {
                mNormalFont = new JLabel().getFont();
                mBoldFont = new JLabel().getFont().deriveFont(Font.ITALIC | Font.BOLD);
            }

            @Override
            public void applyTabHeaderParameters(final CloseableTabHeaderComponent component, final boolean isHighlighted)
            {
                if (isHighlighted)
                {
                    component.setFont(mBoldFont);
                }
                else
                {
                    component.setFont(mNormalFont);
                }
            }
        });
    }

    public CloseableTabHeader(final JComponent panel, final boolean autoClose, final String tabTitle, final Icon icon, final CloseableTabHeaderHighlighter highlighter)
    {
        mTabPanel = panel;
        mAutoClose = autoClose;
        setOpaque(false);

        mLabel = new TabLabel()
        {

            private final CloseableTabHeaderHighlighter mHighlighter;

            {
                this.setText(tabTitle);
                this.setIcon(icon);

                mHighlighter = highlighter;
                // Fills in the highlighter's fonts once mHighlighter has been assigned.
                updateHighlighter();
            }

            // setHighlighted only stores this flag; it takes effect at the next paint, when
            // paintComponent passes it to the highlighter.
            private boolean mIsHighlighted;

            public void setHighlighted(boolean isHighlighted)
            {
                mIsHighlighted = isHighlighted;
            }

            @Override
            public void paintComponent(final Graphics g)
            {
                // The highlighter applies its font and icon before the label paints, so a change
                // of highlight state shows on the next repaint.
                mHighlighter.applyTabHeaderParameters(new CloseableTabHeaderComponent()
                {
                    private final TabLabel mTabLabel = mLabel;
                    @Override
                    public void setFont(final Font font)
                    {
                        mTabLabel.setFont(font);
                    }

                    @Override
                    public void setIcon(final Icon anIcon)
                    {
                        mTabLabel.setIcon(anIcon);
                        // A new icon can change the label's size, hence the re-layout.
                        mTabLabel.doLayout();
                    }
                }, mIsHighlighted);
                super.paintComponent(g);
            }

            @Override
            public void updateUI()
            {
                super.updateUI();
                updateHighlighter();
            }

            private void updateHighlighter()
            {
                // updateUI may be called before the initializer block has assigned mHighlighter,
                // so a null highlighter is skipped.
                if (mHighlighter != null)
                {
                    mHighlighter.update();
                }
            }
        };

        JButton closeButton = new JButton()
        {
            {
                // The button is exactly the size of the close icon, with no border and no filled
                // content area, so only the icon shows.
                setPreferredSize(new Dimension(CLOSE_BUTTON_DIMMED_IMAGE.getIconWidth(), CLOSE_BUTTON_DIMMED_IMAGE.getIconHeight()));
                setToolTipText("Close tab");
                setContentAreaFilled(false);
                setFocusable(false);
                setBorder(null);
                setIcon(CLOSE_BUTTON_DIMMED_IMAGE);
                setRolloverIcon(CLOSE_BUTTON_HIGHLIGHTED_IMAGE);
                setPressedIcon(CLOSE_BUTTON_PRESSED_IMAGE);
            }

            private static ImageIcon CLOSE_BUTTON_DIMMED_IMAGE = new ImageIcon(CloseTabButton.class.getResource("/GuiUtilities/Icons/tabCloseButtonDimmed.png"));
            private static ImageIcon CLOSE_BUTTON_HIGHLIGHTED_IMAGE = new ImageIcon(CloseTabButton.class.getResource("/GuiUtilities/Icons/tabCloseButtonHighlighted.png"));
            private static ImageIcon CLOSE_BUTTON_PRESSED_IMAGE = new ImageIcon(CloseTabButton.class.getResource("/GuiUtilities/Icons/tabCloseButtonPressed.png"));

            @Override
            public void updateUI()
            {
                // always keep the basic UI, whatever the look and feel
                setUI(new BasicButtonUI());
            }
        };

        // Tab content implementing CloseableTab can refuse the close, which also skips the
        // automatic removal. Otherwise the content is told about the press before any removal.
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                if (mTabPanel instanceof CloseableTab)
                {
                    CloseableTab closeableTab = (CloseableTab) mTabPanel;
                    if (!closeableTab.isClosingAllowed())
                    {
                        return;
                    }
                    closeableTab.tabCloseButtonPressed();
                }
                if (CloseableTabHeader.this.mAutoClose)
                {
                    // The content's parent must be a JTabbedPane or null; null means the tab is
                    // already gone, so nothing is removed.
                    JTabbedPane tabbedPane = (JTabbedPane) mTabPanel.getParent();
                    if (tabbedPane != null)
                    {
                        tabbedPane.remove(mTabPanel);
                    }
                }
            }
        });

        setLayout(new GridBagLayout());

        GridBagBuilder constraintsBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1, 1);

        add(mLabel, constraintsBuilder.setLocation(0, 0).setInsets(5, 2, 5, 2).getConstraints());
        add(closeButton, constraintsBuilder.setLocation(1, 0).setInsets(6, 12, 5, 0).getConstraints());
    }

    /**
     * Stores the flag on the label only; nothing here requests a repaint.
     */
    public void setHighlighted(boolean isHighlighted)
    {
        mLabel.setHighlighted(isHighlighted);
    }

    public TabLabel getTabLabel()
    {
        return mLabel;
    }

    /**
     * Narrow view of the tab label handed to a highlighter, limited to font and icon changes.
     */
    public interface CloseableTabHeaderComponent
    {
        void setFont(final Font font);
        void setIcon(final Icon anIcon);
    }

    /**
     * update is called when the label is created and on each UI change; applyTabHeaderParameters
     * is called before every paint of the label.
     */
    public interface CloseableTabHeaderHighlighter
    {
        void update();
        void applyTabHeaderParameters(final CloseableTabHeaderComponent component, final boolean isHighlighted);
    }
}
