/*
 * Wraps a vertical slider that scrolls through an image view's sorted stack, one tick per image.
 * The constructor registers four listeners: view image changes and collected-item records keep the
 * slider's value and maximum in step, and dataset and overlay changes repaint the ticks. release
 * removes the first three and clears the overlay listener. While the user drags, stateChanged
 * moves the view to the slider value, and mouse press and release bracket a stacking session that
 * pauses series views. Hovering over a tick updates a preview through ScrollerPreviewController.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.tools.lib.math.RangeUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with a vertical image stack scroller.
 */
public class ImageSliderPanel extends JPanel implements ChangeListener, MouseListener, MouseMotionListener
{
    /**
     * This one border is shared by the panel and, through applyPanelStyle, by every descendant
     * JComponent.
     */
    private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);
    private final JSlider slider;

    private final ImageView imageView;
    private final EventListener sliderSyncListener;
    private final EventListener annotationListener;
    private final ImageEventDispatcherListener imageLoadListener;
    private final ImageRegistryListener viewListener;

    /**
     * Field initializers run before the constructor body, so this source already exists when
     * createSlider hands it to ImageSliderUI.
     */
    private final SliderItemSource tickPainterFactory = createTickPainterFactory();
    private final ScrollerPreviewController hoverTracker;

    public ImageSliderPanel(ImageView imageView)
    {
        hoverTracker = new ScrollerPreviewController(imageView);
        // The range is 0 to stack size minus 1. The initial value is the image count, clamped into
        // that range; for example, a stack of 10 with a count of 10 starts at 9.
        slider = createSlider(SwingConstants.VERTICAL, 0, imageView.getViewport().getSortedStack().size() - 1,
                imageView.getSeriesModel().getImageCount());
        this.imageView = imageView;
        ToolContext toolContext = this.imageView.getDataSource().getViewingArea().getContext();
        sliderSyncListener = createViewSyncListener();
        toolContext.addEventListener(ImageViewImageChangedEvent.class, sliderSyncListener);
        annotationListener = createAnnotationListener();
        toolContext.getContext().addListener(CollectedItemsRecord.class, annotationListener);
        imageLoadListener = createImageLoadListener();
        this.imageView.getDataset().getChangeNotifier().addListener(imageLoadListener);
        viewListener = createViewListener();
        // Overlays hold a single listener, which is set here and cleared to null in release.
        this.imageView.getViewport().getOverlays().setListener(viewListener);
        setBackground(Color.BLACK);
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setFocusable(false);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setBorder(emptyBorder);
        add(slider);
        // This runs after the slider is added, so the slider also receives the white-on-black
        // style and the empty border.
        applyPanelStyle(this);
    }

    private ImageRegistryListener createViewListener()
    {
        return new ImageRegistryListener()
        {
            @Override
            public void onCleared()
            {
                // Tick highlighting depends on whether overlays hold items for an image, so any
                // overlay change repaints.
                repaintSliderOf(ImageSliderPanel.this);
            }

            @Override
            public void onImageChanged(ImageId id)
            {
                repaintSliderOf(ImageSliderPanel.this);
            }
        };
    }

    private ImageEventDispatcherListener createImageLoadListener()
    {
        return new ImageEventDispatcherListener()
        {
            @Override
            public void onViewEvent(ImageEvent event)
            {
                // Dataset events can change whether an image is complete, which decides the dark
                // shade on its tick.
                repaintSliderOf(ImageSliderPanel.this);
            }

            @Override
            public void onError(Throwable e)
            {
            }

            @Override
            public void isViewed()
            {
            }

            @Override
            public void areAllImagesViewed()
            {
            }

            @Override
            public void isImageComplete(ImageId id)
            {
                repaintSliderOf(ImageSliderPanel.this);
            }
        };
    }

    private void repaintSlider()
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            @Override
            public void run()
            {
                getSlider(ImageSliderPanel.this).repaint();
            }
        });
    }

    private JSlider createSlider(int orientation, int minimum, int maximum, int value)
    {
        // Clamping first keeps an oversized count from failing; for example, 12 in the range 0 to
        // 9 becomes 9. An empty stack still gives a maximum of -1, which JSlider rejects, and that
        // error is rethrown with the three numbers.
        int value2 = RangeUtilities.clamp(value, minimum, maximum);
        try
        {
            JSlider result = new JSlider(orientation, minimum, maximum, value2);
            result.setFocusable(false);
            result.setOpaque(false);
            result.setUI(new ImageSliderUI(tickPainterFactory));
            // Inverting a vertical slider puts index 0 at the top.
            result.setInverted(true);
            result.setSnapToTicks(true);
            // With spacing 1 and snapping on, every image index is a tick and a stop.
            result.setMajorTickSpacing(1);
            result.addChangeListener(this);
            result.addMouseListener(this);
            result.addMouseMotionListener(this);
            return result;
        }
        catch (IllegalArgumentException cause)
        {
            throw new TaskRuntimeException(
                    "Could not create a JSlider with min=" + minimum + ", max=" + maximum + ", value=" + value2, cause);
        }
    }

    private SliderItemSource createTickPainterFactory()
    {
        return new SliderItemSource()
        {
            @Override
            public SliderItem getItem(int index)
            {
                // The stack is read again on each call, so ticks reflect the current stack.
                // Positions outside it yield null.
                ImageIndexer stack = getImageView(ImageSliderPanel.this).getViewport().getSortedStack();
                StackPositionIndex position = new StackPositionIndex(index);
                if (!stack.isValidPosition(position))
                {
                    return null;
                }
                ImageId sliderImage = stack.getImageAt(position);
                CachedImage info = getImageView(ImageSliderPanel.this).getDataset().getImageData(sliderImage);
                OptionFlags flags = info.getFlags();
                ImageSeries header = getImageView(ImageSliderPanel.this).getDataset();
                // The dark shade marks an image whose pixels have not all arrived yet.
                boolean hasIndicator = !header.isImageComplete(sliderImage);
                boolean highlighted = getImageView(ImageSliderPanel.this).getViewport().getOverlays().hasItems(sliderImage);
                boolean viewedStatus = flags.isFlag(ImageCategory.VIEWED_STATUS);
                boolean keyImage = flags.isFlag(ImageCategory.KEY_IMAGE);
                boolean printComposer = flags.isFlag(ImageCategory.PRINT_COMPOSER);
                boolean teachingCase = flags.isFlag(ImageCategory.TEACHING_CASE);
                // Key-image, print-composer and teaching-case flags also force the highlight line,
                // even when there are no overlay items.
                if (keyImage || printComposer || teachingCase)
                {
                    highlighted = true;
                }
                // highlighted is reassigned above, so it is not effectively final; these final
                // copies let the anonymous item capture the values.
                final boolean viewedFlag = viewedStatus;
                final boolean indicatorFlag = hasIndicator;
                final boolean lastArg = highlighted;
                return new SliderItem()
                {
                    private static final int SHADE_WIDTH = 14;
                    private static final int LINE_THICKNESS = 2;
                    private static final float SHADE_ALPHA = 0.6f;

                    private final boolean viewed;
                    private final boolean indicator;
                    private final boolean highlighted;

                    {
                        viewed = viewedFlag;
                        indicator = indicatorFlag;
                        highlighted = lastArg;
                    }

                    @Override
                    public boolean isHighlighted()
                    {
                        return highlighted;
                    }

                    @Override
                    public void paint(Graphics2D g, Rectangle bounds)
                    {
                        // The layers are painted in order. The dark shade and the viewed shade
                        // cover the same strip, so a viewed, incomplete image shows the viewed
                        // shade over the dark one, with the highlight line on top of both.
                        paintBackground(g, bounds);
                        if (indicator)
                        {
                            paintDarkShade(g, bounds);
                        }
                        if (viewed)
                        {
                            paintSelection(g, bounds);
                        }
                        if (highlighted)
                        {
                            paintHighlightLine(g, bounds);
                        }
                    }

                    private static void paintHighlightLine(Graphics2D graphics, Rectangle bounds)
                    {
                        // This centres a 2-pixel line. For height 9 the offset is 4, and the line
                        // covers rows y+3 and y+4; for height 10, floor(4.5) also gives 4.
                        int lineOffset = (int) Math.floor((bounds.height - 1) / 2.0);
                        int lineCenterY = bounds.y + lineOffset;
                        Rectangle lineBounds = new Rectangle(bounds.x, lineCenterY - 1, bounds.width, LINE_THICKNESS);
                        Color highlight = SelectionOutlinePainter.HIGHLIGHT_COLOR.brighter();
                        fillArea(graphics, lineBounds, highlight, 1.0f);
                    }

                    private static void paintSelection(Graphics2D graphics, Rectangle bounds)
                    {
                        // The strip starts 5 pixels in from the left and is SHADE_WIDTH wide, the
                        // same rectangle as the dark shade.
                        Rectangle shadeRect = new Rectangle(bounds.x + 5, bounds.y, SHADE_WIDTH, bounds.height);
                        fillArea(graphics, shadeRect, SelectionOutlinePainter.HIGHLIGHT_COLOR, SHADE_ALPHA);
                    }

                    private static void paintDarkShade(Graphics2D graphics, Rectangle bounds)
                    {
                        Color shade = Color.DARK_GRAY.darker();
                        Rectangle shadeRect = new Rectangle(bounds.x + 5, bounds.y, SHADE_WIDTH, bounds.height);
                        fillArea(graphics, shadeRect, shade, SHADE_ALPHA);
                    }

                    private static void paintBackground(Graphics2D graphics, Rectangle bounds)
                    {
                        // With alpha 0, this fill is fully transparent under the default
                        // source-over composite.
                        fillArea(graphics, bounds, Color.BLACK, 0.0f);
                    }

                    private static void fillArea(Graphics2D graphics, Rectangle bounds, Color color, float alpha)
                    {
                        Color fillColor = withAlpha(color, alpha);
                        // The caller's colour is restored so the drawing that follows on the
                        // shared Graphics is unaffected.
                        Color original = graphics.getColor();
                        graphics.setColor(fillColor);
                        graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                        graphics.setColor(original);
                    }

                    private static Color withAlpha(Color color, float alpha)
                    {
                        // Components are scaled to 0 to 1 for the float Color constructor, and the
                        // given alpha replaces the colour's own.
                        float r = color.getRed() / 255.0f;
                        float g = color.getGreen() / 255.0f;
                        float b = color.getBlue() / 255.0f;
                        return new Color(r, g, b, alpha);
                    }
                };
            }
        };
    }

    /**
     * This undoes the constructor's registrations on the tool context, its inner context and the
     * dataset, detaches the slider's change and mouse listeners, clears the overlay listener and
     * hides any preview.
     */
    public void release()
    {
        ToolContext toolContext = imageView.getDataSource().getViewingArea().getContext();
        toolContext.removeEventListener(ImageViewImageChangedEvent.class, sliderSyncListener);
        toolContext.getContext().removeListener(CollectedItemsRecord.class, annotationListener);
        imageView.getDataset().getChangeNotifier().removeListener(imageLoadListener);
        slider.removeChangeListener(this);
        slider.removeMouseListener(this);
        imageView.getViewport().getOverlays().setListener(null);
        hoverTracker.hidePreview();
    }

    private EventListener createViewSyncListener()
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject event)
            {
                // The tool context is shared, so events whose source is another image view are
                // ignored.
                if (event.getSource() != getImageView(ImageSliderPanel.this))
                {
                    return;
                }
                if (!getImageView(ImageSliderPanel.this).getRenderContext().hasValidImage())
                {
                    return;
                }
                // The maximum is raised first, because setValue clamps to the old maximum. For
                // example, if the stack grows from 5 to 8 and the position is 7, a maximum of 4
                // would clamp it to 4.
                updateSliderMaximumOf(ImageSliderPanel.this);
                final int position = getImageView(ImageSliderPanel.this).getRenderContext().getPrimaryImageRef()
                        .getPosition();
                if (position != getSlider(ImageSliderPanel.this).getValue())
                {
                    // This fires stateChanged. The slider is not adjusting, so the view is not
                    // navigated again; only refreshAll runs.
                    getSlider(ImageSliderPanel.this).setValue(position);
                }
            }
        };
    }

    private EventListener createAnnotationListener()
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject event)
            {
                CollectedItemsRecord record = (CollectedItemsRecord) event;
                // The event is cast without a check. Only records for this view's series UID can
                // change the maximum.
                if (!getImageView(ImageSliderPanel.this).getDataset().getDataset().getSeriesUid()
                        .equals(record.getSeriesUid()))
                {
                    return;
                }
                if (!getImageView(ImageSliderPanel.this).getRenderContext().hasValidImage())
                {
                    return;
                }
                updateSliderMaximumOf(ImageSliderPanel.this);
            }
        };
    }

    private void updateSliderMaximum()
    {
        // An empty stack gives -1.
        int maximum = imageView.getViewport().getSortedStack().size() - 1;
        if (slider.getMaximum() != maximum)
        {
            slider.setMaximum(maximum);
            // Tick positions depend on the range, so the slider is repainted whenever the maximum
            // changes.
            repaintSlider();
        }
    }

    private static void applyPanelStyle(Container container)
    {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof JComponent)
            {
                JComponent child = (JComponent) components[i];
                child.setFocusable(false);
                child.setForeground(Color.WHITE);
                child.setBackground(Color.BLACK);
                child.setBackground(Color.BLACK);
                child.setBorder(emptyBorder);
                // JComponent extends Container, so every JComponent child is descended into, while
                // non-Swing children and their subtrees are skipped.
                if (components[i] instanceof Container)
                {
                    applyPanelStyle((Container) components[i]);
                }
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent event)
    {
        // The view navigates only while the user drags. Programmatic setValue calls, such as the
        // sync listener's, find the position already equal or the slider not adjusting, so they do
        // not loop back.
        int sliderIndex = imageView.getRenderContext().getPrimaryImageRef().getPosition();
        int value = slider.getValue();
        if (sliderIndex != value)
        {
            if (slider.getValueIsAdjusting())
            {
                ViewingArea area = imageView.getDataSource().getViewingArea();
                if (area != null)
                {
                    // Series views are stopped before the index changes, and a refresh is
                    // scheduled after it. Both steps are skipped when the viewing area is null.
                    area.stopSeriesViews();
                }
                NavigationController.setImageIndex(imageView, value);
                if (area != null)
                {
                    area.scheduleRefresh();
                }
            }
        }
        // Any change made outside a drag, including the final change when a drag ends, refreshes
        // all of the data source's views.
        if (!slider.getValueIsAdjusting())
        {
            imageView.getDataSource().refreshAll();
        }
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        hoverTracker.cancelRefresh();
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        Point location = event.getPoint();
        // findNearestValue returns -1 when the pointer is not near any tick.
        int position = ((ImageSliderUI) slider.getUI()).findNearestValue(location.y);
        if (position != -1)
        {
            // A preview is only moved when one already exists; otherwise the cursor is left as it
            // is.
            if (hoverTracker.hasPreview())
            {
                slider.setCursor(new Cursor(Cursor.HAND_CURSOR));
                hoverTracker.updatePreview(new StackPositionIndex(position), convertSliderPoint(), location);
            }
        }
        else
        {
            slider.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            hoverTracker.cancelRefresh();
        }
    }

    private Point convertSliderPoint()
    {
        return SwingUtilities.convertPoint(slider, slider.getLocation(), imageView);
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        FilmBox filmBox = imageView.getDataSource();
        ViewingArea area = filmBox.getViewingArea();
        // A press selects this series view, marks a refresh pending and pauses series views.
        // mouseReleased reverses each of these steps.
        area.selectSeriesAt(filmBox.findIndexInArea(), imageView.getIndex());
        area.setRefreshPending(true);
        area.stopSeriesViews();
        // true marks the start of the stacking session; mouseReleased fires the same event with
        // false.
        area.getContext().fireEvent(new StackingSessionEvent(this, imageView, true));
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        ViewingArea area = imageView.getDataSource().getViewingArea();
        area.setRefreshPending(false);
        area.resumeSeriesViews();
        area.getContext().fireEvent(new StackingSessionEvent(this, imageView, false));
    }

    /**
     * These static accessors are how the anonymous listeners and the item source reach the panel's
     * state.
     */
    public static void repaintSliderOf(ImageSliderPanel panel)
    {
        panel.repaintSlider();
    }

    public static JSlider getSlider(ImageSliderPanel panel)
    {
        return panel.slider;
    }

    public static ImageView getImageView(ImageSliderPanel panel)
    {
        return panel.imageView;
    }

    public static void updateSliderMaximumOf(ImageSliderPanel panel)
    {
        panel.updateSliderMaximum();
    }
}
