/*
 * Wraps content in a scroll pane whose viewport paints a rounded, translucent text banner on top
 * of the view. Non-blank text shows the banner and starts a fade timer that raises its opacity
 * from 0.5 to 1, holds it for about 0.8 s, then fades it to 0 and hides it; blank text hides it at
 * once. Each new opacity reaches the pane through a callback that stores it and repaints. On every
 * paint the viewport draws the view first, then renders the banner off-screen and draws it with
 * the stored opacity. Timer control checks that it runs on the event dispatch thread.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Image.RenderingUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.FontConstants;

import java.awt.AlphaComposite;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class WatermarkScrollPane extends JScrollPane {

    private final WatermarkOverlay mWatermarkOverlay;
    private final FadeInOutTimer mFadeTimer;

    /**
     * Alpha of the whole banner, written by the timer callback and read by drawWatermark; it holds
     * the float default 0 until the first tick.
     */
    private float mTransparency;

    public WatermarkScrollPane(Color backgroundColor, Color labelColor) {
        mWatermarkOverlay = new WatermarkOverlay(backgroundColor, labelColor);

        mWatermarkOverlay.setVisible(false);

        FadeTimerCallback timerCallback = new FadeTimerCallback() {
            @Override
            public void transparencyChanged(float newTransparency) {
                // No repaint is requested when the opacity did not actually change.
                if (Float.compare(newTransparency, mTransparency) == 0) {
                    return;
                }

                mTransparency = newTransparency;

                repaint();
            }

            @Override
            public void timerStopped() {
                // Runs both on an explicit stop and after a fade-out reaches 0, so drawWatermark
                // then skips the banner.
                mWatermarkOverlay.setVisible(false);
            }
        };

        mFadeTimer = new FadeInOutTimer(timerCallback);
    }

    @Override
    public JViewport createViewport() {
        // Painting the banner after the children puts it on top of the scrolled view.
        return new JViewport() {
            @Override
            public void paintChildren(Graphics g) {
                super.paintChildren(g);
                drawWatermark(g);
            }
        };
    }

    @Override
    public void setViewportView(Component view) {
        ((JComponent)view).setOpaque(false);
        super.setViewportView(view);
    }

    /**
     * Blank text clears the banner, hides it and stops the timer, which reports timerStopped
     * again; non-blank text shows it and starts the fade, or extends a fade already running.
     */
    public void setWatermarkText(String text) {
        boolean textExists = !StringCheck.isStringBlank(text);
        if (!textExists) {
            mWatermarkOverlay.setText("");
            mWatermarkOverlay.setVisible(false);
            mFadeTimer.stop();
        } else {
            mWatermarkOverlay.setText(text);
            mWatermarkOverlay.setVisible(true);
            mFadeTimer.start();
        }
    }

    /**
     * With a pane 1000 wide, xSize is 300, so the banner is drawn at x 300 with width 400 and
     * height 60, 20 pixels below the top.
     */
    private void drawWatermark(Graphics g) {
        if (!mWatermarkOverlay.isVisible()) {
            return;
        }

        // Y position: 20 pixels under the top
        int margin = 20;
        // X position: 30% of the component width
        final int percent = 30;
        int xPosPercent = percent;
        int xSize = (xPosPercent * getWidth()) / 100;
        int xPos = xSize;
        // X size: component-width minus 2 times 30% component-width
        int width = (getWidth() - xSize * 2);

        int height = 60;

        // The overlay is not added to any container here, so it is rendered to an image at the
        // banner size on every paint.
        BufferedImage image = RenderingUtilities.renderOffScreen(mWatermarkOverlay, width, height);

        ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER).derive(mTransparency));
        // The composite set just above draws the image SRC_OVER at mTransparency, so at 0.5 the
        // banner is half as opaque as at 1.
        g.drawImage(image, xPos, margin, null);
    }

    /**
     * A banner panel whose background is painted at 0.8 alpha; drawn at a fade alpha of 0.5, that
     * background ends up at about 0.4.
     */
    public static class WatermarkOverlay extends JPanel {

        private static final float BACKGROUND_TRANSPARENCY = 0.8f;

        private final JLabel mLabel;
        private final Color mBackgroundColor;

        public WatermarkOverlay(Color backgroundColor, Color labelColor) {
            mBackgroundColor = backgroundColor;
            mLabel = new JLabel();
            mLabel.setFont(FontConstants.XLARGE_FONT);
            mLabel.setForeground(labelColor);
            mLabel.setHorizontalAlignment(SwingConstants.CENTER);

            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            // panel will contain label.
            setLayout(new CardLayout());
            // With a single card, the layout stretches the label over the whole panel inside the
            // 4-pixel border, so its centred text sits mid-banner.
            add(mLabel, "status");

            // set optimization flags for rendering
            setDoubleBuffered(false);
            // Non-opaque, so the corners outside the rounded rectangle stay transparent.
            setOpaque(false);
        }

        public void setText(String text) {
            mLabel.setText(text);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER).derive(BACKGROUND_TRANSPARENCY));

            drawRoundedBackground(g);

            super.paintComponent(g);
        }

        private void drawRoundedBackground(Graphics g) {
            g.setColor(mBackgroundColor);
            // Corner arcs are 10 pixels wide and high.
            g.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
        }

    }

    /**
     * This timer takes care of fading the watermark in and out.
     */
    public static class FadeInOutTimer {
        private static final float NO_TRANSPARENCY = 1f;
        /**
         * Every fade-in starts from half opacity and climbs 0.1 per 30 ms tick, reaching 1 in
         * about five ticks.
         */
        private static final float INITIAL_TRANSPARENCY = 0.5f;
        /**
         * How long full opacity is held before the fade-out begins; it is checked on each tick, so
         * the real hold runs up to one tick longer.
         */
        private static final long WAITING_TIME_MS = 800;

        private final FadeTimerCallback mCallback;

        private final Timer mTimer;

        private float mTransparency = INITIAL_TRANSPARENCY;

        private Mode mMode;

        /**
         * Set each time WAITING is entered; the hold is measured from this time.
         */
        private long mStartWaitingTime;

        public FadeInOutTimer(FadeTimerCallback callback) {
            mCallback = callback;
            // The timer ticks every 30 ms, and with an initial delay of 0 the first tick comes
            // immediately after start.
            mTimer = new Timer(30, createTimerCallback());
            mTimer.setInitialDelay(0);
            mMode = Mode.FADE_IN;
        }

        public void stop() {
            EventQueueUtilities.ensureEventDispatcherThread();
            mTimer.stop();
            // The callback fires even if the timer was not running, so the overlay is hidden in
            // every case.
            mCallback.timerStopped();
        }

        public void start() {
            EventQueueUtilities.ensureEventDispatcherThread();
            // While running, a fade out is cancelled and the waiting time restarts.
            if (mTimer.isRunning()) {
                switch (mMode) {
                case FADE_OUT:
                    // A fade-out that had dropped to, say, 0.8 jumps back to 0.5 and climbs again.
                    setMode(Mode.FADE_IN);
                    break;
                case WAITING:
                    // Entering WAITING again resets the start time, so new text is held for a full
                    // 800 ms.
                    setMode(Mode.WAITING);
                    break;
                default:
                    // Already fading in.
                }
            } else {
                setMode(Mode.FADE_IN);
                mTimer.start();
            }
        }

        private ActionListener createTimerCallback() {
            return new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    switch (mMode) {
                    case FADE_IN:
                        // On reaching 1 the mode switches to WAITING, but the value 1 is still
                        // reported on this tick.
                        mTransparency += 0.10;
                        if (mTransparency >= NO_TRANSPARENCY) {
                            mTransparency = NO_TRANSPARENCY;
                            setMode(Mode.WAITING);
                        }

                        mCallback.transparencyChanged(mTransparency);
                        break;
                    case FADE_OUT:
                        mTransparency -= 0.10;
                        // Going from 1 down by 0.1 reaches 0 after about ten ticks; 0 is reported
                        // before stop, which then hides the overlay.
                        if (mTransparency <= 0) {
                            mTransparency = 0;
                            mCallback.transparencyChanged(mTransparency);
                            stop();
                        } else {
                            mCallback.transparencyChanged(mTransparency);
                        }

                        break;
                    case WAITING:
                        // Fade out once the waiting time has elapsed.
                        if ((System.currentTimeMillis() - mStartWaitingTime) > WAITING_TIME_MS) {
                            setMode(Mode.FADE_OUT);
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                    }

                }
            };
        }

        /**
         * Each mode sets its own starting values: fade-in resets the opacity to 0.5, fade-out to
         * 1, and waiting records the start time.
         */
        private void setMode(Mode mode) {
            EventQueueUtilities.ensureEventDispatcherThread();
            mMode = mode;
            switch (mMode) {
            case FADE_IN:
                mTransparency = INITIAL_TRANSPARENCY;
                break;
            case FADE_OUT:
                mTransparency = NO_TRANSPARENCY;
                break;
            case WAITING:
                mStartWaitingTime = System.currentTimeMillis();
                break;
            default:
                throw new IllegalStateException();
            }
        }

        public enum Mode {
            FADE_IN, WAITING, FADE_OUT
        }
    }

    /**
     * transparencyChanged receives values from 0 to 1, and timerStopped is called after every
     * stop.
     */
    public interface FadeTimerCallback {
        void transparencyChanged(float newTransparency);

        void timerStopped();
    }

}
