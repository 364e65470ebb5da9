/*
 * Event raised on an image view when a markup tool is selected, carrying the tool and a completion
 * flag.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class MarkupToolSelectionEvent extends EventObject {

	private final Measurement markupTool;
	private final boolean completed;

	public MarkupToolSelectionEvent(final ImageView imageView, final Measurement markupTool, final boolean completed) {
		super(imageView);
		this.markupTool = markupTool;
		this.completed = completed;
	}

	public ImageView getView() {
		// The cast holds because the constructor accepts only an ImageView as source.
		return (ImageView) getSource();
	}

	public Measurement getMarkupTool() {
		return markupTool;
	}

	public boolean isCompleted() {
		return completed;
	}

	@Override
	public String toString() {
		return "MarkupToolSelectionEvent[source = " + getSource() + ", markup tool = " + markupTool + ", completion event = "
				+ completed;
	}

}
