package GuiUtilities.Util.RadialMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import javax.swing.Icon;

/**
 * Various rendering utilities used by {@link PieMenuRenderer}.
 * 
 *
 */
public class PieMenuRenderingUtils {

	/**
	 * Set rendering quality/antialiasing on the <code>renderer</code>.
	 */
	public static void setupGraphicsRenderingHints(Graphics2D g2d) {
		// Starts from the current hints so unrelated hints already set are kept.
		RenderingHints renderingHints = g2d.getRenderingHints();
		renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2d.setRenderingHints(renderingHints);
	}

  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_TOP = 1;
  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_TOPRIGHT = 2;
  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_BOTTOM = 3;
  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_TOPLEFT =  4;
  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_BOTRIGHT = 5;
  /**
   * orientation of the portion of the circle that contains info about the menu
   */
  private final static int ORIENT_BOTLEFT = 6;
  
	/**
	 * Renders an icon in a pie slice defined by specified angle. The icon is centered at (0,0). The angle needs to be
	 * specified in 2PI form.
	 * 
	 * @param g2d the renderer of this image
	 * @param pieMenuComponent this component
	 * @param rootWidth this is the with of the side that this is renderered on
	 * @param rootHeight this is the height that this is renderered on
	 * @param iconToRender this is the icon to render
	 * @param iconAngle the current angle at which to render this icon
	 * @param distFromCenter this is the distance that the center is from the center
	 */
	public static void renderIcon(Graphics2D g2d, Component pieMenuComponent, int rootWidth, int rootHeight, Icon iconToRender,
			double iconAngle, double distFromCenter) {
		// Icon is offset by half its size so its centre, not its corner, lands on the polar point.
		Point point = polarToCartesian(rootWidth, rootHeight, iconAngle, distFromCenter);

		iconToRender.paintIcon(pieMenuComponent, g2d, (int) (point.x - .5 * iconToRender.getIconWidth()),
				(int) (point.y - .5 * iconToRender.getIconHeight()));
	}

	  /**
	   * Renders an image centered at the given angle and rotated to face it.
	   * 
	   * @param g2d the rendering object
	   * @param rootWidth this is the width of the root
	   * @param rootHeight this is the height of the root
	   * @param image the image to render
	   * @param angle the current angle
	   * @param distFromCenter the current distance from the center
	   */
	  public static void renderAndRotateIcon(Graphics2D g2d, int rootWidth, int rootHeight, Image image, double angle,
			  double distFromCenter)
	  {
		  // Images are drawn at 90% of the distance, pulling them slightly toward the centre.
		  Point point = polarToCartesian(rootWidth, rootHeight, angle, distFromCenter * 0.9);

		  // The original transform is saved and restored so the rotation does not leak into later
		  // drawing.
		  AffineTransform orig = (AffineTransform) g2d.getTransform().clone();
		  AffineTransform newx = (AffineTransform) g2d.getTransform().clone();
		  newx.concatenate(AffineTransform.getTranslateInstance(point.x, point.y));
		  // Rotates by pi/2 minus the angle so the image's top faces outward; at angle pi/2
		  // (straight up) no rotation is applied.
		  newx.concatenate(AffineTransform.getRotateInstance(-angle+Math.PI/2));

		  g2d.setTransform(newx);
		  g2d.drawImage(image, (int) (-0.5 * image.getWidth(null)), (int) (-0.5 * image.getHeight(null)), null);
		  g2d.setTransform(orig);
	  }
	
	/**
	 * Renders icon text in a pie slice defined by specified angle. The text is centered at (0,0). The angle needs to be
	 * specified in 2PI form.
	 * 
	 * @param g2d the renderer of the image
	 * @param rootWidth the width 
	 * @param rootHeight teh height
	 * @param text the text to render
	 * @param angle the angle at which to render this
	 * @param distFromCenter the disntace of this object from the center
	 * @param fontMetrics the metric at which to render this
	 * @param foregroundColor the color of this object
	 */
	public static void renderString(Graphics2D g2d, int rootWidth, int rootHeight, String text, double angle, double distFromCenter,
			FontMetrics fontMetrics, Color foregroundColor) {
		
		float height = fontMetrics.getHeight();
		Point point = polarToCartesian(rootWidth, rootHeight, angle, distFromCenter);
		Point pts = new Point();
		// pts is only written, never used for drawing.
		pts.x += distFromCenter;
		pts.y += distFromCenter;
		// Tab, CR and LF all split lines; empty lines are dropped by the tokenizer.
		StringTokenizer tokenizer = new StringTokenizer(text, "\r\n\t");
		int y = 0;
		/*
		 * Multi-line text is centered vertically around the point of the slice.
		 * 
		 * Text is drawn relative to the lower left corner of the string, so the point is adjusted to take into
		 * account the size of the string.
		 */
		point.y -= (int) ((tokenizer.countTokens() - 1) / 2.0f * height);
		while (tokenizer.hasMoreTokens()) {
			
			String toRender = tokenizer.nextToken();
			float strWidth = fontMetrics.stringWidth(toRender);
			int x = (int) (point.x - .5 * strWidth);
			if(findAngle( angle ) == ORIENT_TOP )
			{
				pts.y = (int) (-1 * distFromCenter * Math.sin(angle));
			}
			g2d.setColor(foregroundColor);
			// Adding half the height moves the baseline down so each line is roughly centred on
			// its point.
			g2d.drawString(toRender, x, (int) (point.y + .5 * height)+y);
			y = (int) (y + height);

		}
	}

	/**
	 * returns and int that represents the angle of the circle that we are iterating over
	 * @param angle
	 * @return the orientation of the portion of the circle
	 */
	private static int findAngle(double angle) {
		
		// Java's remainder keeps the sign, so negative angles stay negative and reach the final
		// ORIENT_TOP default.
		double newangle = (angle%(2*Math.PI));
		
		// Exact boundary angles such as pi/4 match no range and also fall back to ORIENT_TOP.
		if(  newangle > (Math.PI/4.0) &&  newangle < (3*Math.PI/4.0)  )
		{
			return ORIENT_TOP;
		}
		else if(  newangle < (Math.PI/4.0) &&  newangle > (0)  )
		{
			return ORIENT_TOPRIGHT;
		}
		else if( newangle > (7.0 * Math.PI / 4.0))
		{
			return ORIENT_BOTRIGHT;
		}
		else if( newangle < (7.0 * Math.PI / 4.0) &&  newangle > (5.0 * Math.PI / 4.0) )
		{
			return ORIENT_BOTTOM;
		}
		else if( newangle < (Math.PI) &&  newangle > (3.0 * Math.PI / 4.0) )
		{
			return ORIENT_TOPLEFT;
		}
		else if(  newangle < (5.0 * Math.PI / 4.0) &&  newangle > (Math.PI) )
		{
			return ORIENT_BOTLEFT;
		}
		return ORIENT_TOP;

	}

	/**
	 * This turns the polar coordinates into cartesian coordinates from within the box.
	 * 
	 * @param rootWidth the width of the root
	 * @param rootHeight the height of the root
	 * @param angle the the current angle of the component
	 * @param distFromCenter the distance on which this objects should be from the center
	 * @return Returns the cartesian point
	 */
	public static Point polarToCartesian(int rootWidth, int rootHeight, double angle, double distFromCenter) {

		Point point = new Point();
		// rootWidth and rootHeight act as the centre; y is subtracted because screen y grows
		// downward, so angle 0 is right and pi/2 is up.
		point.x = (int) (rootWidth + (distFromCenter * Math.cos(angle)));
		point.y = (int) (rootHeight - (distFromCenter * Math.sin(angle)));
		// Values within one pixel of distFromCenter snap to it, absorbing rounding when the centre
		// equals the radius.
		if (Math.abs(point.x - distFromCenter) <= 1) {
			point.x = (int) distFromCenter;
		}
		if (Math.abs(point.y - distFromCenter) <= 1) {
			point.y = (int) distFromCenter;
		}
		return point;
	}

}
