package MelvaVo;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panel for a scroll pane that stretches to the viewport height but keeps its own preferred width.
 * Content wider than the view therefore scrolls horizontally.
 */
public class ScrollableGridPanel extends JPanel implements Scrollable
{
	public ScrollableGridPanel()
	{
		// A 1x1 grid lets the single child fill the whole panel.
		setLayout(new GridLayout(1, 1));
	}
	
	public boolean getScrollableTracksViewportHeight()
	{
		return true;
	}
	
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}
	
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}
	
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// A block scroll moves by the full visible width, whatever the orientation.
		return visibleRect.width;
	}
	
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// A unit scroll moves by the full visible height, whatever the orientation.
		return visibleRect.height;
	}
}
