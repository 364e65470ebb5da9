/*
 * Assembles a selectable image tile from three parts: a renderer over the owner's store inside a
 * scaled panel with a gray border, a mouse handler that reports actions, and a highlight set from
 * whether the owner is active. The owner also serves as the action model.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class ImagePanel implements ActionComponent {

	private static final Color BORDER_COLOR = new Color(125, 125, 125);
	/**
	 * One 4-pixel border instance, shared by every panel and open to other code.
	 */
	public static final Border border = BorderFactory.createLineBorder(BORDER_COLOR, 4);

	private final ModelHolder owner;
	private final MouseSelectionHandler actionSupport;
	private final HighlightBorder presenter;
	private final JComponent view;

	public ImagePanel(ModelHolder owner, ScaleFactor scaleFactor) {
		this.owner = owner;

		StepImageRenderer painter = new StepImageRenderer(this.owner.getStore());
		view = new ScaledPainterPanel(painter, scaleFactor);
		view.setBorder(border);

		actionSupport = new MouseSelectionHandler(this);
		presenter = new HighlightBorder(this.owner, view);
		presenter.setHighlighted(this.owner.isActive());
	}

	@Override
	public JComponent getComponent() {
		return view;
	}

	@Override
	public ViewStateHolder getActionModel() {
		return owner;
	}

	@Override
	public void addActionListener(ActionListener listener) {
		actionSupport.setActionListener(listener);
	}

}
