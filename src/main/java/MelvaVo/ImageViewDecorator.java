/*
 * Takes the current image view and a mouse tool, returns a mouse tool.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public interface ImageViewDecorator {
	public ViewerMouseTool decorate(ImageView currentView, ViewerMouseTool menu);
}
