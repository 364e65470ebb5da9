/*
 * Turns action commands into key image model calls: ADD-KEY-IMAGE calls close and KEY-IMAGE-FRAME
 * calls open. Any other command is ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * This action implements the key image action command.
 * 
 */
public class KeyImageActionHandler extends OsxAwareAction {

	private final KeyImageToolbarExtension keyImages;

	public KeyImageActionHandler(KeyImageToolbarExtension keyImages) {
		this.keyImages = keyImages;
	}

	@Override
	public void executeAction(ActionEvent e) {
		if (e.getActionCommand().equals("ADD-KEY-IMAGE")) {
			keyImages.getKeyImageModel().close();
		} else if (e.getActionCommand().equals("KEY-IMAGE-FRAME")) {
			keyImages.getKeyImageModel().open();
		}
	}
}
