/*
 * Timer listener that moves the drag image along the straight line from a start point to an end
 * point, its horizontal distance growing as 500 t + 6000 t²/2 pixels after t seconds. Each tick
 * recomputes the position from elapsed time. Once the horizontal distance covered reaches the gap
 * between the points, it stops the timer, puts the image on the end point, then disposes the pane
 * and runs the end action on a later event-dispatch turn.
 */
package com.syrobex.lib.guiutilities.dnd;

import com.google.common.base.Preconditions;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TravelBackToOriginAction implements ActionListener {
    private static final double INITIAL_SPEED = 500;
    private static final double INITIAL_ACCELERATION = 6000;

    private final Point mStartPoint;
    private final Point mEndPoint;
    private final DragImagePane mDragImagePane;
    private final Runnable mEndAction;
    /**
     * Set on the first tick rather than in the constructor, so time before the timer first fires
     * is not counted.
     */
    private long mStartTime;
    private boolean mIsInitialized;

    /**
     * 
     * @param dragImagePane
     * @param startPoint The start point relative to the glassPane
     * @param endPoint The end point relative to the glassPane
     * @param endAction The action to perform on the EDT when the animation is
     *        done
     */
    public TravelBackToOriginAction(DragImagePane dragImagePane, final Point startPoint, final Point endPoint,
            Runnable endAction) {
        Preconditions.checkArgument(endAction != null);
        mDragImagePane = dragImagePane;
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        mEndAction = endAction;
        mIsInitialized = false;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (!mIsInitialized) {
            mIsInitialized = true;
            mStartTime = System.currentTimeMillis();
        }

        double totalTime = (double) (System.currentTimeMillis() - mStartTime) / 1000.;
        double deltaY = (double) (mEndPoint.y - mStartPoint.y);
        double deltaX = (double) (mEndPoint.x - mStartPoint.x);
        double slope = deltaY / deltaX;
        double yInter = (double) mEndPoint.y - (slope * (double) mEndPoint.x);

        // At 0.1 s this gives 30 + 50 = 80 pixels; at 0.2 s, 120 + 100 = 220.
        int x = (int) (INITIAL_ACCELERATION * totalTime * totalTime / 2. + INITIAL_SPEED * totalTime);

        if (mStartPoint.x > mEndPoint.x) {
            x = -x;
        }
        // y lies on the line through both points: from (0, 0) to (100, 50) the slope is 0.5 and
        // yInter 0, so x = 80 gives y = 40.
        int y = (int) (((double) (mStartPoint.x + x) * slope) + yInter);

        final int abs = Math.abs(mStartPoint.x - mEndPoint.x);
        // Points with equal x give a gap of 0, so the very first tick ends the animation.
        if (Math.abs(x) >= abs) {
            stopAnimation(e);
            return;
        }
        mDragImagePane.setDragImageLocation(new Point(mStartPoint.x + x, y));
    }

    private void stopAnimation(final ActionEvent e) {
        // The event source must be the Timer this listener is registered on.
        final Timer timer = (Timer) e.getSource();
        timer.stop();
        mDragImagePane.setDragImageLocation(mEndPoint);
        // Make sure the current actionPerformed method finished executing
        // before resetting the glass pane
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                mDragImagePane.dispose();
                mEndAction.run();
            }
        });
    }
}
