/*
 * Spacer that paints a grey bar while its flag model is enabled, and repaints each time the model
 * reports a change.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics;

public class HighlightPanel extends SpacerComponent
{
	private static final Color HIGHLIGHT_COLOR = new Color(200, 200, 200);
	private final ObservableFlag model;

	public HighlightPanel(int size, ObservableFlag model)
	{
		super(size);
		this.model = model;
		this.model.setListener(createRepaintListener());
	}

	public ObservableFlag getModel()
	{
		return model;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(model.isEnabled())
		{
			g.setColor(HIGHLIGHT_COLOR);
			// The bar is inset by a quarter of the width on every side: width 20 and height 100
			// give a 10 by 90 rectangle at (5, 5).
			g.fillRect(getWidth() / 4, getWidth() / 4, getWidth() / 2, getHeight() - getWidth() / 2);
		}
	}

	private RepaintListener createRepaintListener()
	{
		return new RepaintListener()
		{
			public void onChanged()
			{
				repaint();
			}
		};
	}
}
