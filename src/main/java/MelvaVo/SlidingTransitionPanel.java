/*
 * Slides a panel's content in or out along one of four directions by painting a snapshot image at
 * a moving offset. animate restarts a Swing timer that moves progress by 0.05 every 15 ms and
 * repaints the parent. paint draws the snapshot translated by the current progress until progress
 * leaves the range 0 to 1; the panel then runs the onComplete callback and goes back to normal
 * painting.
 */
package MelvaVo;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * JPanel that contains the logic for animating a sliding transition between two viewing states.
 * Animation is handled with a javax.swing.Timer.
 *
 */
public class SlidingTransitionPanel extends JPanel {

    private BufferedImage snapshot;
    private Timer animationTimer;
    private AffineTransform transform = new AffineTransform();
    /**
     * Fraction of the slide that is done: 0 places the content fully outside the panel and 1
     * places it fully in place.
     */
    private float progress = 0.0f;
    private boolean entering = true;
    private Runnable onComplete = null;
    /**
     * While true, paint draws the translated snapshot instead of the live children.
     */
    private boolean animating = false;
    private final TransitionDirection direction;

    public SlidingTransitionPanel(LayoutManager layout, TransitionDirection dir) {
        super(layout, true);
        direction = dir;
    }

    /**
     * When animation is completed, the runnable onComplete is run. This allows for components to be updated only once batch animation is finished.
     */
    public void animate(final boolean toEnter, final Runnable onComplete) {
        if (animationTimer == null) {
            createTimer();
        }
        // Stopping before resetting the state lets a new call take over a running animation; the
        // earlier onComplete is replaced without being run.
        animationTimer.stop();
        prepareAnimation(toEnter, onComplete);
        animationTimer.start();
    }

    /**
     * Sets the panel visible and marks the animation as running.
     */
    private void prepareAnimation(boolean toEnter, Runnable onComplete) {
        animating = true;
        entering = toEnter;
        // Entering starts fully offset, exiting starts fully in place
        progress = entering ? 0 : 1;
        setVisible(true);
        this.onComplete = onComplete;
    }

    private void createTimer() {
        animationTimer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                progress = computeProgress();
                checkFinished();
                Container c = getParent();
                if (c != null) {
                    c.repaint();
                }
            }
        });
        animationTimer.setRepeats(true);
        // At 15 ms per tick and 0.05 per step, progress crosses the range in about 20 ticks,
        // roughly 300 ms.
        animationTimer.setDelay(15);
    }

    private float computeProgress() {
        return entering ? progress + .05f : progress - .05f;
    }

    private void checkFinished() {
        // Progress ends just outside 0 to 1, for example about 1.05 for an entering slide. Because
        // animating is false by then, the final frame comes from normal painting and not from the
        // overshot transform.
        if (progress > 1.0f || progress < 0.0f) {
            animationTimer.stop();
            if (onComplete != null) {
                onComplete.run();
            }
            onComplete = null;
            animating = false;
        }
    }

    @Override
    public void paint(Graphics g) {
        if (!animating) {
            super.paint(g);
            return;
        }
        // The snapshot is captured again whenever the panel size changes, so an image of the old
        // size is never drawn.
        if (snapshot == null || snapshot.getWidth() != getWidth() || snapshot.getHeight() != getHeight()) {
            captureSnapshot();
        }
        // No snapshot exists while the panel has no graphics configuration or has a zero size, so
        // in that case the panel paints normally.
        if (snapshot == null) {
            super.paint(g);
            return;
        }
        applyTransform();

        Graphics2D g2d = (Graphics2D) g;
        g2d.drawImage(snapshot, transform, null);
        g2d.dispose();
    }

    private void applyTransform() {
        transform.setToIdentity();

        if (direction == TransitionDirection.FROM_BOTTOM) {
            translateFromBottom(transform, progress, this);
        } else if (direction == TransitionDirection.FROM_TOP) {
            translateFromTop(transform, progress, this);
        } else if (direction == TransitionDirection.FROM_RIGHT) {
            translateFromRight(transform, progress, this);
        } else if (direction == TransitionDirection.FROM_LEFT) {
            translateFromLeft(transform, progress, this);
        }
    }

    /**
     * Renders the panel's current content onto the snapshot image.
     */
    private void captureSnapshot() {
        if (getGraphicsConfiguration() == null) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            snapshot = getGraphicsConfiguration().createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
            super.paint(snapshot.getGraphics());
            snapshot.getGraphics().dispose();
        }
    }

    /**
     * The x offset is the width times (1 - progress): with a width of 400 and progress 0.25, the
     * content sits 300 pixels to the right. The other three directions follow the same rule on
     * their own axis and with their own sign.
     */
    private static AffineTransform translateFromRight(AffineTransform tx, float progress, JPanel panel) {
        tx.setToTranslation(panel.getWidth() - (panel.getWidth() * progress), 0);

        return tx;
    }

    private static AffineTransform translateFromLeft(AffineTransform tx, float progress, JPanel panel) {
        tx.setToTranslation(-panel.getWidth() + (panel.getWidth() * progress), 0);

        return tx;
    }

    private static AffineTransform translateFromBottom(AffineTransform tx, float progress, JPanel panel) {
        tx.setToTranslation(0, panel.getHeight() - (panel.getHeight() * progress));

        return tx;
    }

    private static AffineTransform translateFromTop(AffineTransform tx, float progress, JPanel panel) {
        tx.setToTranslation(0, -panel.getHeight() + (panel.getHeight() * progress));

        return tx;
    }
}
