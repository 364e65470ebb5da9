/*
 * Metal slider look for horizontal SpeedSliders: black background, light-gray outline track, an
 * icon thumb, short ticks and an fps label above the thumb. activateHold raises holdActive and
 * restarts a one-shot 1000 ms timer whose expiry clears the flag and repaints, so the label stays
 * up until a second after the last change. The label shows only on reversed sliders, while
 * holdActive or forceVisible is set.
 */
package MelvaVo;

import javax.swing.plaf.metal.MetalLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

public class SpeedSliderUI
  extends MetalSliderUI
{
  private Timer holdTimer;

  private SpeedSlider speedSlider;

  private boolean holdActive = false;

  private MouseListener mouseListener;

  private static final int LABEL_GAP = 3;

  private static final int FPS_HOLD_MS = 1000;

  private static final ImageIcon TRACKER_ICON = IconLoader.getIcon("tracker.png");

  private static final ImageIcon WARNING_ICON = IconLoader.getScaledIcon("warning.png", 15, 15);

  private static final DecimalFormat FPS_FORMAT = new DecimalFormat("#.#");

  /**
   * When true, keeps the label drawn on a reversed slider regardless of the hold timer.
   */
  public boolean forceVisible = false;


  public static ComponentUI createUI(JComponent component)
  {
    return new SpeedSliderUI(component);
  }


  public SpeedSliderUI(JComponent b)
  {
    speedSlider = (SpeedSlider)b;
  }


  @Override
  public void installUI(JComponent c)
  {
    // The listener and timer are created before super.installUI, which installs listeners through
    // installListeners; created later, mouseListener would still be null when added.
    mouseListener = createMouseListener();
    holdTimer = createHoldTimer();
    super.installUI(c);
    slider.setBackground(Color.black);
    slider.setForeground(Color.lightGray);
    slider.setBorder(BorderFactory.createEmptyBorder(15, 10, 2, 10));
  }


  @Override
  public void uninstallListeners(JSlider slider)
  {
    slider.removeMouseListener(mouseListener);
    super.uninstallListeners(slider);
  }


  @Override
  public void installListeners(JSlider slider)
  {
    slider.addMouseListener(mouseListener);
    super.installListeners(slider);
  }


  @Override
  public void uninstallUI(JComponent c)
  {
    // super runs first so uninstallListeners can still remove the mouse listener before it is
    // nulled.
    super.uninstallUI(c);
    mouseListener = null;
    holdTimer.stop();
    holdTimer = null;
    speedSlider = null;
  }


  private Timer createHoldTimer()
  {
      Timer timer = new Timer(FPS_HOLD_MS, new ActionListener()
                                     {
                                       @Override
                                       public void actionPerformed(ActionEvent e)
                                       {
                                         holdActive = false;
                                         getSpeedSlider(SpeedSliderUI.this).repaint();
                                       }
                                     });
      // Fires once per start; activateHold restarts it on each change.
      timer.setRepeats(false);
      return timer;
    }


  private MouseListener createMouseListener()
  {
    return new MousePressHandler(this);
  }


  public static String getFormattedFps(SpeedSliderUI o)
  {
    return o.formatFps();
  }


  public void activateHold()
  {
    // Repaints at once only when the label was not already showing; on a slider that is not
    // reversed the label never shows, so this repaints every time. Stop then start restarts the
    // full 1000 ms countdown.
    boolean startedRepaintTimer = !isHoldVisible();
    holdTimer.stop();
    holdActive = true;
    if (startedRepaintTimer) {
        speedSlider.repaint();
    }

    holdTimer.start();
  }


  private boolean isHoldVisible()
  {
    return speedSlider.isReversed() && (holdActive || forceVisible);
  }


  @Override
  public void paintThumb(Graphics g)
  {
    // Drawn before the icon so the thumb paints over any overlap.
    if (isHoldVisible()) {
      drawLabel(g);
    }

    Rectangle knobBounds = thumbRect;
    g.translate(knobBounds.x, knobBounds.y);
    TRACKER_ICON.paintIcon(slider, g, 0, 0);
    g.translate(-knobBounds.x, -knobBounds.y);
  }


  @Override
  public void calculateTickRect()
  {
    // Places the ticks along the bottom of the track area; with ticks off the rectangle gets zero
    // height, one pixel higher.
    int y = trackRect.height - 1 - getThumbOverhang();
    tickRect.x = trackRect.x;
    tickRect.y = y + trackRect.y;
    tickRect.width = trackRect.width;
    tickRect.height = getTickLength();
    if (!slider.getPaintTicks()) {
      tickRect.y--;
      tickRect.height = 0;
    }
  }


  @Override
  public void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x)
  {
    g.setColor(slider.isEnabled() ? slider.getForeground() : MetalLookAndFeel.getControlShadow());
    // Marks run from y 1 to 5, half of the 8-pixel tick length.
    g.drawLine(x, 1, x, 1 + getTickLength() / 2);
  }


  @Override
  public int getTickLength()
  {
    return 8;
  }


  private void drawLabel(Graphics g)
  {
    Graphics2D g2d = (Graphics2D)g;
    String speedText = formatFps();
    Dimension labelSize = measureLabel(speedText, g2d, speedSlider);
    // Centres the label on the thumb, then clamps it between the track buffers: thumb x 0, width
    // 10 and label 40 give left -15, which is raised to trackBuffer.
    int left = thumbRect.x + thumbRect.width / 2 - labelSize.width / 2;
    // Lifts the baseline by the descent so descenders clear the thumb top.
    int top = thumbRect.y - g2d.getFontMetrics().getDescent();
    if (left < trackBuffer) {
      left = trackBuffer;
    }

    if (left + labelSize.width > speedSlider.getWidth() - trackBuffer) {
      left = speedSlider.getWidth() - labelSize.width - trackBuffer;
    }

    g.setColor(Color.lightGray);
    g.drawString(speedText, left, top);
    if (speedSlider.isFlagged()) {
      // The icon sits at the label's right end, inside the extra width measureLabel reserves, one
      // thumb height above the thumb's top.
      int iconX = left + labelSize.width - WARNING_ICON.getIconWidth();
      int iconY = thumbRect.y - thumbRect.height;
      g.drawImage(WARNING_ICON.getImage(), iconX, iconY, null);
    }
  }


  private String formatFps()
  {
    // "#.#" keeps at most one decimal: 12.0 gives "12fps", 12.34 gives "12.3fps", and flagged
    // gives "< 12.3fps".
    String fpsText = FPS_FORMAT.format(SpeedSlider.getFps(speedSlider)) + "fps";
    if (speedSlider.isFlagged()) {
      return "< " + fpsText;
    }

    return fpsText;
  }


  private static Dimension measureLabel(String label, Graphics2D g2d, SpeedSlider slider)
  {
    FontMetrics fm = g2d.getFontMetrics();
    int width = fm.stringWidth(label);
    int height = fm.getHeight();
    if (slider.isFlagged()) {
      width += WARNING_ICON.getIconWidth() + LABEL_GAP;
    }

    return new Dimension(width, height);
  }


  @Override
  public void setThumbLocation(int x, int y)
  {
    // Repaints the whole slider, not just the thumb, so the label above it moves too.
    thumbRect.setLocation(x, y);
    speedSlider.repaint();
  }


  @Override
  public void paintTrack(Graphics g)
  {
    g.translate(trackRect.x, trackRect.y);
    int trackLeft = 0;
    int trackTop = 0;
    int trackRight = 0;
    int trackBottom = 0;
    // Throws for vertical sliders before any track is drawn.
    checkOrientation();
    trackBottom = trackRect.height - 1 - getThumbOverhang();
    // The outline height comes to getTrackWidth() minus 2 pixels.
    trackTop = trackBottom - (getTrackWidth() - 1);
    trackRight = trackRect.width;
    if (speedSlider.isEnabled()) {
      g.setColor(Color.lightGray);
      g.drawRect(trackLeft, trackTop, trackRight - trackLeft - 1, trackBottom - trackTop - 1);
    } else {
      g.setColor(MetalLookAndFeel.getControlShadow());
      g.drawRect(trackLeft, trackTop, trackRight - trackLeft - 1, trackBottom - trackTop - 1);
    }
    g.translate(-trackRect.x, -trackRect.y);
  }


  private void checkOrientation()
  {
    if (slider.getOrientation() != SwingConstants.HORIZONTAL)
    {
      throw new IllegalArgumentException(" SpeedSlider only supports Horizontal alignment ");
    }
  }


  public static SpeedSlider getSpeedSlider(SpeedSliderUI o)
  {
    return o.speedSlider;
  }


  public static boolean setHoldActive(SpeedSliderUI o, boolean x)
  {
    o.holdActive = x;
    return x;
  }
}
