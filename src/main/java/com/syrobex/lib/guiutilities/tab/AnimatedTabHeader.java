/*
 * Gives a closeable, auto-closing tab header a pulsing title. While enabled, a Swing timer
 * recolours the tab label every 30 ms with a grey that follows a sine wave over a 2000 ms period.
 * Once the tab content no longer has a parent, the animation stops itself and restores the default
 * label colour.
 */
package com.syrobex.lib.guiutilities.tab;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

public class AnimatedTabHeader extends CloseableTabHeader
{
    /**
     * Length in milliseconds of one full light-dark-light cycle.
     */
    private static final double PULSATE_TIME_PERIOD = 2000d;

    private final JComponent mTabContent;
    private final Timer mAnimationTimer;

    public AnimatedTabHeader(final JComponent tabContent, final String text, final Icon icon)
    {
        super(tabContent, true, text, icon);
        mTabContent = tabContent;
        mAnimationTimer = createAnimationTimer();
    }

    public void setTabTitle(final String title)
    {
        getTabLabel().setText(title);
    }

    public boolean isAnimated()
    {
        return mAnimationTimer.isRunning();
    }

    public void setAnimationEnabled(final boolean enabled)
    {
        if (enabled)
        {
            startAnimation();
        }
        else
        {
            stopAnimation();
        }
    }

    public void setHeaderIcon(final Icon icon)
    {
        getTabLabel().setIcon(icon);
    }

    /**
     * The content must currently sit inside a JTabbedPane, since its parent is cast to one to find
     * the tab index.
     */
    public void setTabTooltip(final String tooltip)
    {
        JTabbedPane tabbedPane = (JTabbedPane) mTabContent.getParent();
        tabbedPane.setToolTipTextAt(tabbedPane.indexOfComponent(mTabContent), tooltip);
    }

    private Timer createAnimationTimer()
    {
        Timer timer = new Timer(30, new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Position within the current cycle; for example, 12345 ms gives 345 ms into the
                // 2000 ms period.
                double ms = System.currentTimeMillis() % PULSATE_TIME_PERIOD;
                // the sine wave runs between -1 and 1; shifting it up by 1.66 and dividing by 3
                // keeps the grey level between about 0.22 and 0.89
                float f = (1.66f + ((float) Math.sin(2 * Math.PI * ms / PULSATE_TIME_PERIOD))) / 3;
                Color c = new Color(f, f, f);
                getTabLabel().setForeground(c);

                if (mTabContent.getParent() == null)
                {
                    stopAnimation();
                }
            }
        });

        // A zero initial delay makes the first recolour happen as soon as the timer starts.
        timer.setInitialDelay(0);
        timer.setRepeats(true);

        return timer;
    }

    private void stopAnimation()
    {
        mAnimationTimer.stop();
        // A fresh JLabel supplies the look and feel's default foreground, which undoes the last
        // pulse colour.
        this.getTabLabel().setForeground(new JLabel().getForeground());
    }

    private void startAnimation()
    {
        // Only a stopped timer is restarted, so enabling twice does not reset a running timer's
        // pending delay.
        if (!mAnimationTimer.isRunning())
        {
            mAnimationTimer.restart();
        }
    }
}
