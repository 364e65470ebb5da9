/*
 * Toggles a window that plots rendering frame rates. executeAction flips the monitoring flag,
 * builds the window on first use, shows or hides it, and passes the flag and the graph panel to
 * FoviaAsyncVolumeRenderer.showFrameRate. The graph is a FrameRateListener: it stores each
 * FrameRateData update, rebuilds its off-screen image when its size changes and requests a
 * repaint. paint then draws labels, a scrolling grid and three GraphSeries lines into that image
 * and copies it to the screen.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.volumerendering.lib.client.FrameRate;
import com.syrobex.volumerendering.lib.client.FrameRate.FrameRateData;
import com.syrobex.volumerendering.lib.client.FrameRateListener;
import com.syrobex.volumerendering.lib.client.fovia.FoviaAsyncVolumeRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class FrameRateMonitor extends OsxAwareAction 
{
	private JFrame frame;
	private JPanel panel;
	private FrameRateGraph graph;
	private boolean monitoring = false;

	public FrameRateMonitor (ToolContext topic) 
	{
	}

	public void executeAction (ActionEvent event) 
	{
		// Each call flips the flag, and the first call turns monitoring on, so frame exists before
		// it is used below.
		monitoring = !monitoring;
		if (monitoring && frame == null) {
			buildWindow();
		}
		// On the first enable buildWindow has already shown the frame; later toggles hide or show
		// that same frame rather than rebuilding it.
		frame.setVisible (monitoring);

		FoviaAsyncVolumeRenderer.showFrameRate (monitoring, this.graph);
	}

	private void buildWindow() 
	{
		frame = new JFrame ("Fovia Frame Rate Monitor");
		panel = new JPanel();
		panel.setLayout (new BorderLayout());

		graph = new FrameRateGraph();
		panel.add (graph);

		frame.getContentPane().add ("Center", panel);
		frame.pack();

		GuiUtilities.setRelativeSize (frame, 20);
		frame.setVisible (true);
	}

	private class FrameRateGraph extends JPanel implements FrameRateListener
	{
		private int width, height;
		private BufferedImage buffer;
		private Graphics2D g2; // buffer graphics

		private Font labelFont = new Font ("Times New Roman", Font.PLAIN, 11);

		/**
		 * Left offset of the first vertical grid line. It is decremented on each paint so the grid
		 * drifts left, and it is reset to xStep after reaching 0.
		 */
		private int scroll;

		private GraphSeries deltaSerie = new GraphSeries (Color.yellow);
		private GraphSeries avgSerie = new GraphSeries (Color.green);
		private GraphSeries slideSerie = new GraphSeries (Color.orange);

		private int fontAscent, fontDescent;
		private Rectangle bounds = new Rectangle ();
		private Line2D.Float line = new Line2D.Float ();

		private Color lineColor = new Color (46, 139, 87);

		private FrameRateData frameData;

		public FrameRateGraph()
		{
			this.setBackground (Color.black);
		}
 
		public void frameRateDataChanged (FrameRate simpleFrameRate) 
		{
			// Skips updates while hidden, because createImage returns null for a component that is
			// not displayable.
			if (! this.isShowing()) {
				return;
			}

			this.frameData = simpleFrameRate.getFrameRateData();

			Dimension size = getSize();
			// The buffer, its graphics and the font metrics are rebuilt together, and only when
			// the panel size changes. width and height start at 0, so the first update always
			// allocates; frameData and g2 become non-null in the same call.
			if (size.width != width || size.height != height) {
				width = size.width;
				height = size.height;
				buffer = (BufferedImage)createImage (width, height);
				g2 = buffer.createGraphics();

				g2.setFont (labelFont);
				FontMetrics fm = g2.getFontMetrics (labelFont);

				fontAscent = fm.getAscent();
				fontDescent = fm.getDescent();
			}

			this.repaint();
		}

		public Dimension getMinimumSize() 
		{
			return getPreferredSize();
		}

		public Dimension getMaximumSize() 
		{
			return getPreferredSize();
		}

		public Dimension getPreferredSize() 
		{
			return new Dimension (4 * 30 + 15, 80);
		}

		public void paint (Graphics g) 
		{
			if (g2 == null) {
				return;
			}

			g2.setBackground (getBackground());
			g2.clearRect (0, 0, width, height);

			g2.setColor (Color.green);
			g2.drawString (String.valueOf (frameData.mAverageFramesPerSecond) + "avg fps", 4, fontAscent + .5f);
			g2.drawString (String.valueOf (frameData.mSlidingFramesPerSecond) + "sliding fps", 4, height - fontDescent);

			float textHeight = (fontAscent + fontDescent);
			// Text bands one line high sit above and below the plot. For example, with ascent plus
			// descent of 12 and a height of 80, the plot is 55 pixels tall.
			float graphHeight = (height - (2 * textHeight) - .5f);
			g2.setColor (lineColor);

			int graphX = 30;
			int graphY = (int)textHeight;
			int graphWidth = width - graphX - 5;
			int graphHeight1 = (int)graphHeight;

			bounds.setRect (graphX, graphY, graphWidth, graphHeight1);
			g2.draw (bounds);

			// The step is at least 1, so a very short plot cannot loop forever with a zero step.
			int yStep = Math.max (1, graphHeight1 / 10);
			for (int y = graphY; y <= graphHeight1 + graphY; y += yStep) {
				line.setLine (graphX, y, graphX + graphWidth, y);
				g2.draw (line);
			}

			int xStep = Math.max (1, graphWidth / 15);
			int x;

			// At the preferred width of 135, graphWidth is 100 and xStep is 6, so the offset
			// cycles 6, 5, ..., 1 and back to 6.
			if (scroll == 0) {
				scroll = xStep;
			}

			for (x = graphX + scroll; x < graphWidth + graphX; x += xStep) {
				line.setLine (x, graphY, x, graphY + graphHeight1);
				g2.draw (line);
			}

			scroll --;

			// Scales each measure to the plot height: a delta of 100000000 or a rate of 100
			// reaches the full height. For example, 25 fps on a 55-pixel plot gives a baseline of
			// 13.
			deltaSerie.baseline = (int)(graphHeight1 * frameData.mCurrentDelta / 100000000.0);
			drawSeries (graphX, graphWidth, graphHeight1, deltaSerie);

			avgSerie.baseline = (int)(graphHeight1 * frameData.mAverageFramesPerSecond / 100.0);
			drawSeries (graphX, graphWidth, graphHeight1, avgSerie);

			slideSerie.baseline = (int)(graphHeight1 * frameData.mSlidingFramesPerSecond / 100.0);
			drawSeries (graphX, graphWidth, graphHeight1, slideSerie);

			g.drawImage (buffer, 0, 0, this);
		}

		private void drawSeries (int xPos, int graphWidth, int graphHeight, GraphSeries serie)
		{
			// The first call only allocates a history as wide as the plot and draws nothing.
			if (serie.values == null) {
				serie.values = new int [graphWidth];
				serie.valueCount = 0;
				return;
			}

			// After a resize the history is copied into a new array of the new width, keeping the
			// newest values when it shrinks, and nothing is drawn this frame.
			if (serie.values.length != graphWidth) {
				int[] values = null;
				if (serie.valueCount < graphWidth - 1) {
					values = new int [serie.valueCount];
					System.arraycopy (serie.values, 0, values, 0, values.length);
				} else {
					values = new int [graphWidth];
					System.arraycopy (serie.values, serie.values.length - values.length, values, 0, values.length);
					serie.valueCount = values.length - 2;
				}

				serie.values = new int [graphWidth];
				System.arraycopy (values, 0, serie.values, 0, values.length);
				return;
			}

			g2.setColor (serie.color);

			// Stores the newest point as a y coordinate, so larger values sit higher. The loop
			// then draws the earlier points right-aligned, starting at the right edge minus
			// valueCount.
			serie.values [serie.valueCount] = graphHeight - serie.baseline;

			for (int i = 0, x = xPos + graphWidth - serie.valueCount; i < serie.valueCount; i++, x++) {
				if (i != 0) {
					if (serie.values [i] != serie.values [i - 1]) {
						g2.drawLine (x - 1, serie.values [i - 1], x, serie.values [i]);
					} else {
						g2.fillRect (x, serie.values [i], 1, 1);
					}
				}
			}

			// Once the count reaches length - 2, the history shifts left by one and the count
			// drops, so the count stays below the array length.
			if (serie.valueCount + 2 == serie.values.length) {
				for (int i = 1; i < serie.valueCount; i ++) {
					serie.values [i - 1] = serie.values [i];
				}

				serie.valueCount --;
			} else {
				serie.valueCount ++;
			}
		}
	}
}
