/*
 * Builds a black panel of three flat buttons (backward, pause, forward) that drive a
 * CinePlaybackController. Each action stops the controller first. Forward and backward then call
 * setPlaying with true or false and switch the source to PLAY, while pause switches it to STOP. A
 * listener added to the controller passes each PlaybackState it receives to updateButtons.
 * updateButtons is also called once with the current source, so the buttons match the controller
 * from the start.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public class PlaybackControlPanel
{
    private static final Icon forwardIcon = IconLoader.getIcon("media-play-forward.png");
    private static final Icon backwardIcon = IconLoader.getIcon("media-play-backward.png");
    private static final Icon pauseIcon = IconLoader.getIcon("media-pause.png");
    
    public static JPanel createPlaybackPanel(final CinePlaybackController vc)
    {
        final AbstractAction stopAction = new AbstractAction(null, pauseIcon)
        {
            @Override // AbstractAction
            public void actionPerformed(final ActionEvent e)
            {
                vc.stop();
                vc.setSource(PlaybackState.STOP);
            }
        };
        // Starts disabled; updateButtons enables it once the source is PLAY.
        stopAction.setEnabled(false);
        
        final AbstractAction forwardAction = new AbstractAction(null, forwardIcon)
        {
            @Override // AbstractAction
            public void actionPerformed(final ActionEvent e)
            {
                vc.stop();
                vc.setPlaying(true);
                vc.setSource(PlaybackState.PLAY);
            }
        };

        final AbstractAction backwardAction = new AbstractAction(null, backwardIcon)
        {
            @Override // AbstractAction
            public void actionPerformed(final ActionEvent e)
            {
                vc.stop();
                vc.setPlaying(false);
                vc.setSource(PlaybackState.PLAY);
            }
        };
        
        ValueTarget listener2 = (new NoOpValueTarget()
        {
            public void setValue(final PlaybackState src)
            {
                updateButtons(src, forwardAction, backwardAction, stopAction);
            }
        });
        vc.addListener(listener2);
        
        PlaybackState state = vc.getSource();
        updateButtons(state, forwardAction, backwardAction, stopAction);
        
        JPanel panel = new JPanel();
        panel.setBackground(Color.BLACK);
        panel.add(new FlatButton(backwardAction));
        panel.add(new FlatButton(stopAction));
        panel.add(new FlatButton(forwardAction));
        
        return panel;
    }

    /**
     * PLAY enables the pause action and leaves both direction actions as they were. STOP enables
     * both direction actions and disables pause. Any other state, null included, changes nothing,
     * so the buttons keep their last setting.
     */
    public static void updateButtons(PlaybackState state, Action forwardAction, Action backwardAction, Action stopAction)
    {
        if (state == PlaybackState.PLAY)
        {
            stopAction.setEnabled(true);
        }
        else if (state == PlaybackState.STOP)
        {
            forwardAction.setEnabled(true);
            backwardAction.setEnabled(true);
            stopAction.setEnabled(false);
        }
    }
}
