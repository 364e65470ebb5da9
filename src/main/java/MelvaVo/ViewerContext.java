/*
 * Persists the frame's position and size in preferences as fractions of the screen size and turns
 * them back into pixel bounds. saveRelativeFrame divides each edge by the screen dimension and
 * writes four values; getDefaultFrameBounds reads them back, falling back to 0.75 width and height
 * at 0.1 offsets, and multiplies by the current screen size. The keys and defaults equal the
 * FramePreferenceKeys and DefaultFrameBounds values, written here as literals.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Dimension;
import java.awt.Rectangle;

public abstract class ViewerContext extends HelpController {

  private PreferenceNodeManager preferences;

  public ViewerContext(ProtocolRepository repository, PreferenceNodeManager preferences) {
    super(repository);
    this.preferences = preferences;
  }

  private double getWindowWidth() {
    return preferences.getDouble("Window Width", 0.75);
  }

  private double getWindowHeight() {
    return preferences.getDouble("Window Height", 0.75);
  }

  /**
   * Returns the stored X fraction despite its name; getTopViewer likewise returns Y.
   */
  private double getRightViewer() {
    return preferences.getDouble("Window X", 0.1);
  }

  private double getTopViewer() {
    return preferences.getDouble("Window Y", 0.1);
  }

  private void setWindowWidth(double value) {
    // Each setter first reads the currently stored value and passes it to putDouble along with the
    // new one.
    preferences.putDouble("Window Width", value, getWindowWidth());
  }

  private void setWindowHeight(double value) {
    preferences.putDouble("Window Height", value, getWindowHeight());
  }

  private void setWindowX(double value) {
    preferences.putDouble("Window X", value, getRightViewer());
  }

  private void setWindowY(double value) {
    preferences.putDouble("Window Y", value, getTopViewer());
  }

  public void saveRelativeFrame(Rectangle bounds) {
    Dimension screenSize = GuiUtilities.getScreenSize();

    double screenWidth = screenSize.getWidth();
    // A zero or negative screen size would make the division below meaningless, so 1.0 is used and
    // the stored fractions equal raw pixels.
    if (screenWidth <= 0.0) {
      screenWidth = 1.0;
    }
    double screenHeight = screenSize.getHeight();
    if (screenHeight <= 0.0) {
      screenHeight = 1.0;
    }

    // Writes run in order X, Y, width, height; an exception is only logged, and any values written
    // before it stay saved.
    try {
      //save absolute position and size as an absolute percentage of 1 of the screen width,height
      //for the origin x, y then for width and height
      double windowX = bounds.getX() / screenWidth;
      setWindowX(windowX);
      double windowY = bounds.getY() / screenHeight;
      setWindowY(windowY);
      double windowWidth = bounds.getWidth() / screenWidth;
      setWindowWidth(windowWidth);
      double windowHeight = bounds.getHeight() / screenHeight;
      setWindowHeight(windowHeight);

      StringBuilder sb = new StringBuilder();
      sb.append("Successfully saved the relative frame's size and position");
      sb.append(" in user preferences:");

      Log.trace(sb.toString());
      Log.trace("    x = " + windowX + ", y = " + windowY + ", width = " + windowWidth +
          ", height = " + windowHeight);
    }
    catch (Exception e) {
      Log.exception("Error saving frame size in user preferences", e);
    }

  }

  /**
   * Returns a bounds Rectangle object computed from the stored relative bounds.
   *
   * @return Rectangle frame bounds
   */
  public Rectangle getDefaultFrameBounds() {
    Dimension screenSize = GuiUtilities.getScreenSize();

    double windowWidth = getWindowWidth();
    double windowHeight = getWindowHeight();
    double windowX = getRightViewer();
    double windowY = getTopViewer();

    //read in absolute percentage of 1 of the total screen width,height and convert this percentage
    //to pixels for size and position
    int width = (int)(windowWidth * screenSize.getWidth());
    int height = (int)(windowHeight * screenSize.getHeight());
    int posX = (int)(windowX * screenSize.getWidth());
    int posY = (int)(windowY * screenSize.getHeight());

    return new Rectangle(posX, posY, width, height);
  }
}
