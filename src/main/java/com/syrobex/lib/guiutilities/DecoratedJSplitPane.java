/*
 * A split pane for left/right layouts that replaces the Metal divider with its own. The divider
 * paints a diagonal pixel pattern in alternating highlight and shadow colors, then its border,
 * then its one-touch buttons. Those buttons are DecoratedSplitPaneDividerButton instances. Each
 * shows an arrow image loaded through loadIcon and is scaled to the divider width with the image's
 * aspect ratio. A custom layout manager centers the left arrow at one third and the right arrow at
 * two thirds of the divider height. The UI is rebuilt each time updateUI runs.
 */
package com.syrobex.lib.guiutilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalSplitPaneUI;

/**
 * Provides a JSplitPane with a different scheme for its divider.
 */
public class DecoratedJSplitPane extends JSplitPane {
    public DecoratedJSplitPane(final int newOrientation) {
        super(newOrientation);
        // Only HORIZONTAL_SPLIT is accepted, because the divider layout below stacks buttons along
        // the divider's height and gives each one the divider's full width, which fits a vertical
        // divider strip.
        if (newOrientation != JSplitPane.HORIZONTAL_SPLIT) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + " only supports left/right layout for now. ");
        }
    }

    @Override
    public void updateUI() {
        // Installs a fresh MetalSplitPaneUI subclass on every call; its only change is the divider
        // it creates.
        setUI(new MetalSplitPaneUI() {
            @Override
            public BasicSplitPaneDivider createDefaultDivider() {
                return new BasicSplitPaneDivider(this) {
                    private final Color mHighlightColor = MetalLookAndFeel.getControlHighlight();
                    private final Color mShadowColor = MetalLookAndFeel.getControlDarkShadow();
                    // The bump pattern cycles through these four entries, one entry per row,
                    // alternating highlight and shadow.
                    private final Color[] mBumpColors = new Color[] {mHighlightColor, mShadowColor, mHighlightColor, mShadowColor };
                    {
                        // The initializer replaces the divider's own layout, so the one-touch
                        // buttons are placed by the rules below.
                        setLayout(new LayoutManager() {
                            @Override
                            public void removeLayoutComponent(final Component aComp) {

                            }

                            @Override
                            public void addLayoutComponent(final String aName, final Component aComp) {

                            }

                            @Override
                            public void layoutContainer(final Container aParent) {
                                // Holds the tree lock while reading the children and setting
                                // bounds, as AWT layout managers do.
                                synchronized (aParent.getTreeLock()) {
                                    // This expects exactly the two one-touch buttons. Without
                                    // one-touch expandable enabled, the divider has no buttons, so
                                    // there is nothing to lay out.
                                    if (aParent.getComponentCount() != 2 && aParent.getComponentCount() != 0) {
                                        throw new IllegalStateException("Only supports 2 components");
                                    }
                                    // Each child must be a DecoratedSplitPaneDividerButton, which
                                    // is the type the create overrides below return; isLeft then
                                    // picks its slot.
                                    for (int i = 0; i < aParent.getComponentCount(); i++) {
                                        final Component child = aParent.getComponent(i);
                                        if (child instanceof DecoratedSplitPaneDividerButton) {
                                            final DecoratedSplitPaneDividerButton buttonToLayout = (DecoratedSplitPaneDividerButton)child;
                                            if (buttonToLayout.isLeft()) {
                                                layoutLeftButton(buttonToLayout, aParent);
                                            } else {
                                                layoutRightButton(buttonToLayout, aParent);
                                            } // end if statements.

                                        } else {
                                            throw new IllegalStateException("Children must be of type " + DecoratedSplitPaneDividerButton.class);
                                        } //end if

                                    } // end for

                                } //end synchronized block
                            }

                            // Centers the button on two thirds of the divider height, at x 1 and
                            // as wide as the divider. For example, height 300, zero insets and
                            // image height 10 give y = 200 - 5 = 195.
                            private void layoutRightButton(final DecoratedSplitPaneDividerButton aButton, final Container parent) {
                                final int verticalMargins = parent.getInsets().top + parent.getInsets().bottom;
                                final int height = aButton.getImageHeight() + verticalMargins; // Height will fit to the image.
                                aButton.setBounds(1, parent.getHeight() * 2 / 3 - height / 2, parent.getWidth(), height);
                            }

                            // Works like the right button but centers on one third of the height,
                            // at x 0; with height 300 and image height 10, y = 100 - 5 = 95.
                            private void layoutLeftButton(final DecoratedSplitPaneDividerButton aButton, final Container parent) {
                                final int verticalMargins = parent.getInsets().top + parent.getInsets().bottom;
                                final int height = aButton.getImageHeight() + verticalMargins; // Height will fit to the image.
                                aButton.setBounds(0, parent.getHeight() / 3 - height / 2, parent.getWidth(), height);
                            }

                            @Override
                            public Dimension preferredLayoutSize(final Container aParent) {
                                return minimumLayoutSize(aParent);
                            }

                            @Override
                            public Dimension minimumLayoutSize(final Container aParent) {
                                // Both the minimum and preferred sizes are just the divider's
                                // current size, so this layout never asks for a different size.
                                return new Dimension(aParent.getWidth(), aParent.getHeight());
                            }
                        });
                    }


                    @Override
                    public JButton createLeftOneTouchButton() {
                        // Both buttons take their width from getOneTouchButtonWidth and differ
                        // only in arrow direction.
                        return new DecoratedSplitPaneDividerButton(SwingConstants.LEFT, getOneTouchButtonWidth());
                    }

                    @Override
                    public JButton createRightOneTouchButton() {
                        return new DecoratedSplitPaneDividerButton(SwingConstants.RIGHT, getOneTouchButtonWidth());
                    }

                    private int getOneTouchButtonWidth() {
                        // Two pixels narrower than the divider; for example, a 10-pixel divider
                        // gives 8-pixel images.
                        return getDividerSize() - 2;
                    }

                    @Override
                    public void paint(final Graphics aG) {
                        // Replaces the default painting without calling super: the bumps come
                        // first, then the border over them, then the buttons last so they stay on
                        // top.
                        paintBumps(aG);
                        paintBorder(aG);
                        paintComponents(aG);
                    }

                    private void paintBorder(final Graphics aG) {
                        final Border border = getBorder();

                        if (border != null) {
                            final Dimension size = getSize();
                            // The border spans the whole divider, starting at its origin.
                            border.paintBorder(this, aG, 0, 0, size.width, size.height);
                        }
                    }

                    private void paintBumps(final Graphics aGraphics) {
                        final int totalBumpHeight = 4;
                        // Offsets the pattern so its four columns sit near the center; for
                        // example, width 10 gives centerX 3 and columns 3 to 6.
                        final int centerX = (getWidth() - totalBumpHeight) / 2;
                        int colorIndex = 0;
                        // Draws one pixel per row from y 4 to the bottom, with the x offset
                        // growing by one each row. Rows 4, 5, 6 and 7 are drawn at centerX + 0, 1,
                        // 2 and 3, and each diagonal stroke alternates highlight and shadow.
                        for (int bumpSize = 4; bumpSize < getHeight(); bumpSize++) {
                            aGraphics.setColor(mBumpColors[colorIndex]);
                            aGraphics.drawLine(centerX + colorIndex, bumpSize, centerX + colorIndex, bumpSize);
                            colorIndex++;
                            if (0 == (colorIndex % 4)) { // This reset the index to zero when it reaches 4
                                // which causes the pattern of the bump colors to cycle 0,1,2,3,0,1,2,3,...
                                colorIndex = 0;
                            } //end if
                        } //end for
                    }
                };
            }
        });
    }

    static Image loadIcon(final String aImageName) {
        // Looks the name up as an absolute classpath resource under /GuiUtilities/Icons/.
        // ImageIcon loads the image before returning, so its width and height are known to the
        // button constructor.
        final URL url = DecoratedJSplitPane.class.getResource("/GuiUtilities/Icons/" + aImageName);
        return new ImageIcon(url).getImage();
    }

    /**
     * An arrow button drawn only as a scaled image, with no border, focus painting, background or
     * keyboard focus.
     */
    public static class DecoratedSplitPaneDividerButton extends JButton {

        private final Image mImage;
        private final int mImageWidth;
        private final int mButtonType;
        private final int mImageHeight;

        /**
         * Provides a button based on the icon provided.
         *
         * @param aButtonType identifies the type of button to produce ({@link SwingConstants#LEFT} or {@link SwingConstants#RIGHT}).
         */
        public DecoratedSplitPaneDividerButton(final int aButtonType, final int aPreferWidth) {
            // Keeps the type so that isLeft can tell the divider layout which slot to use.
            mButtonType = aButtonType;
            // Uses the default cursor instead of inheriting the divider's cursor.
            setCursor(Cursor.getDefaultCursor());
            setBorderPainted(false);
            setOpaque(false);
            setFocusPainted(false);
            setBorderPainted(false);
            setRequestFocusEnabled(false);

            // Any type other than LEFT or RIGHT throws, so mImage is always set once the
            // constructor finishes.
            switch (aButtonType) {
                case SwingConstants.LEFT:
                    mImage = DecoratedJSplitPane.loadIcon("arrow_left.png");
                    break;
                case SwingConstants.RIGHT:
                    mImage = DecoratedJSplitPane.loadIcon("arrow_right.png");
                    break;
                default:
                    throw new IllegalArgumentException("unknown button type " + aButtonType);
            }

            // The loaded image's width over its height; for example, 16 by 32 gives 0.5.
            final double aspectRatio = (double)mImage.getWidth(null) / mImage.getHeight(null);
            // Image width is to fit the divider
            mImageWidth = aPreferWidth;
            // The height follows from the fixed width and the ratio and is truncated to an int;
            // width 8 with ratio 0.5 gives 16, while ratio 0.6 gives 13.33, truncated to 13.
            mImageHeight = (int)(mImageWidth / aspectRatio); // Keep aspect ratio
        }

        @Override
        public boolean isFocusable() {
            // Together with setRequestFocusEnabled(false), this means the button never takes
            // keyboard focus.
            return false;
        }

        public boolean isLeft() {
            return (mButtonType == SwingConstants.LEFT);
        }

        public int getImageHeight() {
            // The divider layout adds the parent's vertical insets to this to get the button
            // height.
            return mImageHeight;
        }

        @Override
        public void paintComponent(final Graphics aGraphics) {
            // Paints only the image, scaled to mImageWidth by mImageHeight at the top-left; there
            // is no background, text or border.
            aGraphics.drawImage(mImage, 0, 0, mImageWidth, mImageHeight, null);
        }
    }
}
