/*
 * Builds a play/pause button on a black panel for a CinePlaybackController. A click stops the
 * controller and then switches its source according to supports(PlaybackState.PLAY). A listener
 * registered on the controller swaps the icon when the state becomes PLAY or STOP.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public class ViewerPlayControls {

	private static final Icon playIcon = IconLoader.getIcon("media-play-forward.png"); //$NON-NLS-1$
	private static final Icon pauseIcon = IconLoader.getIcon("media-pause.png"); //$NON-NLS-1$

	public static JPanel createPlayPauseButton(final CinePlaybackController controller) {
		// The null name makes the button show only the icon.
		AbstractAction action = new AbstractAction(null, playIcon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every click stops the controller first; when supports(PLAY) is true the source
				// becomes STOP, otherwise playing is set and the source becomes PLAY.
				controller.stop();
				if (controller.supports(PlaybackState.PLAY)) {
					controller.setSource(PlaybackState.STOP);
				} else {
					controller.setPlaying(true);
					controller.setSource(PlaybackState.PLAY);
				}
			}
		};
		controller.addListener(createPlayPauseListener(action));
		JPanel panel = new JPanel();
		panel.setBackground(Color.BLACK);
		panel.add(new FlatButton(action));
		
		return panel;
	}

	private static ValueTarget createPlayPauseListener(final Action action) {
		return new NoOpValueTarget() {
			@Override
			public void setValue(PlaybackState state) {
				// PLAY shows the pause icon and STOP shows the play icon; any other state leaves
				// the icon as it is.
				if (state == PlaybackState.PLAY) {
					action.putValue(Action.SMALL_ICON, ViewerPlayControls.getPauseIcon());
				} else if (state == PlaybackState.STOP) {
					action.putValue(Action.SMALL_ICON, ViewerPlayControls.getPlayIcon());
				}
			}
		};
	}
	
	public static Icon getPauseIcon() {
		return pauseIcon;
	}

	public static Icon getPlayIcon() {
		return playIcon;
	}
}
