package GuiUtilities.Util.RadialMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

/**
 * This object is used to render the visual representation of the pie menu.
 * 
 *
 */
@SuppressWarnings("unchecked")
public interface PieMenuRenderer {
	/**
	 * is the main menu
	 * @param items
	 */
	public void initGui( List items );
  /**
   * This object is the main method that shows the Pie Menu.
   * 
   * @param component the object that is responsible for the rendering of the 
   * pie menu
   * @param g2d the 2d graphics that knows how too draw
   * @param currentSelection the currently selected element in the pie menu
   */
  public void render( Component component, Graphics2D g2d,
      PieMenuSelection currentSelection);
  
  /**
   * Sizes the given root component to fit the rendered pie.
   */
  public void setPieMenuComponentSize(Component root);

  
  /**
   * This is the method is responsible for computing where the pie menu 
   * component is displayed.
   * 
   * @param parent this component calling this method
   * @param rootPieMenuComponent the base component that contains this pie menu renderer
   * @param point the area where the component should be shown
   * @return the point to start rendering this pie menu component
   */
  public Point computePopupLocation(Component parent, Container rootPieMenuComponent,
      Point point);
  
  /**
   * see if the point is contained in the pie menu
   * 
   * @param x location of the x 
   * @param y location of the y
   * @return true if x and y in circle else false
   */
  public boolean contains( final int x , final int y);

  /**
   * get the selection of the object in 
   * 
   * @return the selector to make selections in the pie menu
   */
  public PieMenuSelection.PieMenuSelector getPieMenuSelector();
  
  /**
   * next to the pie menu should be a tooltip.  the 
   * tool tip location returned by this method
   * @param selectionAngle the point of the selection for which this tooltip is
   * @return a point relative to this object that is the location for the tooltip.
   */
  public Point getTooltipLocation(Point selectionAngle);
  
  
}
