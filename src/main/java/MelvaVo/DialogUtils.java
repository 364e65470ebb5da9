/*
 * Shows a one-off HTML hint in a small undecorated frame near a screen point, and skips it when
 * the store already reports true for the key. showSmartTooltip checks the preference, then
 * showTooltipWindow builds the frame. buildTooltipPane lays out the title, body, a
 * don't-show-again checkbox and an OK button. The frame is then sized to the wrapped text, placed
 * by computeLocation and clampToScreen, and given click, focus-loss and Escape dismissal. The OK
 * button writes the checkbox state back through a SmartTooltipCallback bound to the same
 * preference node and key.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import HtmlUtilities.HtmlUtilities;

import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public final class DialogUtils
{
    /**
     * Shared name that links the Escape keystroke in the root pane's input map to the dispose
     * action in its action map.
     */
    private static final String ESCAPE_ACTION_KEY = "ESCAPE ACTION";

    public static void showSmartTooltip(final String title,
                                        final String body,
                                        final Point point,
                                        final PreferenceNodeInterface viewerPreferences,
                                        final String key)
    {
        // Nothing is built when the store reports true for this key; the callback below writes the
        // checkbox state through setSmartTooltip for the same node and key.
        if(AppearancePreferenceStore.isSmartTooltip(viewerPreferences, key))
        {
            return;
        }

        showTooltipWindow(title, body, point, createCallback(viewerPreferences, key));
    }

    private static SmartTooltipCallback createCallback(final PreferenceNodeInterface viewerPreferences, final String key)
    {
        return new SmartTooltipCallback()
        {
            @Override
            public void setDontShowAgain(boolean dontShowAgain)
            {
                AppearancePreferenceStore.setSmartTooltip(viewerPreferences, key, dontShowAgain);
            }
        };
    }

    private static void showTooltipWindow(final String title,
                                          final String body,
                                          final Point point,
                                          final SmartTooltipCallback smartTooltipCallback)
    {
        final JFrame frame = new JFrame();

        frame.setUndecorated(true);

        // Temporary location; the final location is set once the size is known
        frame.setLocation(100, 100);

        Container contentPane = frame.getContentPane();
        // Colours come from the look and feel's tooltip defaults so the window matches ordinary
        // tooltips; they are also passed on for the HTML text and the checkbox label.
        Color toolTipBackground = UIManager.getDefaults().getColor("ToolTip.background");
        Color toolTipForeground = UIManager.getDefaults().getColor("ToolTip.foreground");
        contentPane.setForeground(toolTipForeground);
        contentPane.setBackground(toolTipBackground);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(5,5,5,5));
        // The panel must be inside the frame before buildTooltipPane runs, because that method
        // reaches the root pane through the panel to set the default button.
        contentPane.add(panel);

        JEditorPane pane = buildTooltipPane(panel, title, body, toolTipBackground, toolTipForeground, smartTooltipCallback);

        // Compute the size from the wrapped text, then recompute the pane's preferred size
        frame.pack();
        // The pane starts with a fixed preferred size of 400 by 10. Once pack gives it that width,
        // the UI's preferred size reports the height of the text wrapped at that width, which
        // replaces the placeholder height.
        pane.setPreferredSize(pane.getUI().getPreferredSize(pane));

        addDismissListeners(frame);

        // Set the size, recompute the layout and set the location
        frame.setSize(frame.getContentPane().getPreferredSize());
        // The new size is laid out again so that the content pane size read by computeLocation
        // matches the final frame.
        frame.invalidate();
        frame.validate();
        frame.setLocation(computeLocation(point, frame));

        // The frame is shown only after sizing and placement, so it first appears in its final
        // position. The OK button, made default in buildTooltipPane, then takes focus so Enter
        // confirms it.
        frame.setVisible(true);

        // Focus the default button once the frame is visible
        frame.getRootPane().getDefaultButton().requestFocus();
    }

    /**
     * Returns the editor pane so the caller can recompute its size after packing. The grid has
     * three columns: the scroll pane spans all three in row 0 and a five-pixel strut fills row 1.
     * Row 2 holds glue in column 0 with weight 1, which pushes the checkbox in column 1 and the OK
     * button in column 2 to the right.
     */
    private static JEditorPane buildTooltipPane(JPanel panel,
                                                String title, final String body,
                                                Color toolTipBackground,
                                                Color toolTipForeground,
                                                final SmartTooltipCallback smartTooltipCallback)
    {
        panel.setLayout(new GridBagLayout());

        final GridBagBuilder builder = new GridBagBuilder().setSize(3, 1);
        int row = 0;

        JEditorPane pane = new JEditorPane("text/html", "");
        // Title and body are joined as raw HTML, so the body may carry markup such as paragraph
        // tags; a one-pixel rule separates the two.
        String htmlContent = "<b>" + title + "</b>" + "<hr size=\"1\" noshade>" + body;
        setHtmlContent(pane, htmlContent, toolTipBackground, toolTipForeground);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setPreferredSize(new Dimension(400, 10));

        JScrollPane scrollPane = new JScrollPane(pane);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(null);
        // The scroll pane, its viewport and the editor pane are all non-opaque and the border is
        // removed, so the frame's tooltip background shows through.
        scrollPane.getViewport().setOpaque(false);

        panel.add(scrollPane, builder.setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                                     .setLocation(0, row++)
                                     .getConstraints());

        panel.add(Box.createVerticalStrut(5), builder.setFill(GridBagConstraints.BOTH, 1.0, 0)
                                                     .setLocation(0, row++)
                                                     .getConstraints());

        final GridBagBuilder builder1 = builder.setSize(1, 1);

        final JCheckBox dontShowCheckbox = new JCheckBox(Messages.localize("SmartTooltipUtils.DontShowMeAgain.Checkbox.Label"));
        dontShowCheckbox.setOpaque(false);
        dontShowCheckbox.setForeground(toolTipForeground);
        panel.add(dontShowCheckbox, builder1.setLocation(1, row).getConstraints());

        JButton button = new JButton(Messages.localize("SmartTooltipUtils.Ok.Button.Label"));
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The checkbox state is saved only here; closing by click, focus loss or Escape
                // leaves the preference unchanged.
                smartTooltipCallback.setDontShowAgain(dontShowCheckbox.isSelected());

                Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, (Component)e.getSource());
                window.dispose();
            }
        });
        panel.add(button, builder1.setLocation(2, row).getConstraints());

        panel.add(Box.createGlue(), builder1.setLocation(0, row).setFill(GridBagConstraints.NONE, 1.0, 0).getConstraints());

        // OK becomes the default button, which showTooltipWindow reads back to request focus;
        // without this that lookup would return null.
        panel.getRootPane().setDefaultButton(button);

        return pane;
    }

    private static void setHtmlContent(JEditorPane pane, String html, Color backGround, Color foreground)
    {
        final String backGroundColor = HtmlUtilities.convertToHtmlColor(backGround);
        final String foregroundColor = HtmlUtilities.convertToHtmlColor(foreground);
        // Wraps the HTML in style and body tags carrying the report hyperlink colour, the given
        // background and foreground, and the pane's own font name and size, so the rendered text
        // uses the component's font.
        pane.setText(HtmlUtilities.addHtmlStyleAndBodyTags(html, HtmlUtilities.convertToHtmlColor(ColoredMetalTheme.getReportHyperlinkColor()),
                                                           backGroundColor, foregroundColor, pane.getFont().getName(), pane.getFont().getSize()));
    }

    /**
     * If the point lies on no screen, it is returned as given, with no centering or clamping.
     */
    private static Point computeLocation(Point location, JFrame frame)
    {
        final GraphicsDevice screenForPoint = findScreenDevice(location);
        if (screenForPoint == null)
        {
            // screen we can't find yet, just return untouched location
            return location;
        }

        // center the frame near location point
        Dimension size = frame.getContentPane().getSize();
        // Point.translate changes the passed Point object in place. For example, point (1000, 500)
        // and content size 400x200 give (800, 400) before clamping.
        location.translate(-size.width / 2, -size.height / 2);
        // Clamps against the bounds of the screen holding the original point, so the frame stays
        // on that monitor.
        return clampToScreen(location, size, screenForPoint.getDefaultConfiguration().getBounds());
    }

    /**
     * Right overflow moves the frame left, left overflow moves it right, bottom overflow moves
     * it up, and top overflow moves it down. With screen (0, 0, 1920x1080), location (1800, 1000) and
     * size 400x200, overRight is 280 and overBottom is 120, giving (1520, 880). Both x checks use
     * the original x, so for a frame wider than the screen the left check wins.
     */
    private static Point clampToScreen(Point location, Dimension size, Rectangle screenBounds)
    {
        int x = location.x;
        int y = location.y;

        int overRight = location.x + size.width - (screenBounds.x + screenBounds.width);
        if (overRight > 0)
        {
            // Shifts left by the overflow, but never past the screen's left edge.
            x = Math.max(screenBounds.x, location.x - overRight);
        }
        int overLeft = location.x - screenBounds.x;
        if (overLeft < 0)
        {
            // With overLeft negative, location.x - overLeft equals screenBounds.x, so x snaps to
            // the left edge; x -50 on a screen starting at 0 becomes 0.
            x = Math.max(screenBounds.x, location.x - overLeft);
        }

        int overBottom = location.y + size.height - (screenBounds.y + screenBounds.height);
        if (overBottom > 0)
        {
            y = Math.max(screenBounds.y, location.y - overBottom);
        }
        int overTop = location.y - screenBounds.y;
        if (overTop < 0)
        {
            // Snaps y to the screen top, so y -30 on a screen starting at 0 gives 0.
            y = Math.max(screenBounds.y, location.y - overTop);
        }

        return new Point(x, y);
    }

    private static GraphicsDevice findScreenDevice(Point point)
    {
        // Returns the first screen in device order whose bounds contain the point, so overlapping
        // bounds resolve to the earlier device; a point outside every screen gives null.
        GraphicsDevice[] allScreens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice device : allScreens)
        {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            if (bounds.contains(point))
            {
                return device;
            }
        }
        return null;
    }

    private static void addDismissListeners(final JFrame frame)
    {
        frame.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                frame.dispose();
            }
        });

        frame.addWindowFocusListener(new WindowFocusListener()
        {
            @Override
            public void windowGainedFocus(WindowEvent e)
            {
                // do nothing
            }

            @Override
            public void windowLostFocus(WindowEvent e)
            {
                // Losing focus, for example when the user clicks another window, closes the frame,
                // so it does not linger behind other windows.
                frame.dispose();
            }
        });
        frame.getRootPane().getActionMap().put(ESCAPE_ACTION_KEY, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                frame.dispose();
            }
        });
        // Binds Escape with no modifiers in the root pane's default input map to the dispose
        // action registered above.
        frame.getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);
    }

    private DialogUtils() {}

    /**
     * Manual harness: installs the dark theme and shows a sample tooltip backed by a preference
     * node built from an empty HashMap.
     */
    public static void main(String [] args)
    {
        ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);

        PreferenceNodeInterface viewerPreferences = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
        showSmartTooltip("Beep beeeep....... " + " Beep beeeep......",
        "This is a test of the smart tooltip system. The coders of your department in voluntary cooperation with UI, management and QA departments" +
        " have developed this system to keep the user informed in the event of an slight change in functionality. If this had been an actual change, like" +
        " the new 412 markup tool selection mode change, the dialog presented here would be filled with helpful information, tips or clarifying" +
        " remarks. This main() serves coders working to tweak the smart tooltip UI without needing to launch IV. This concludes this test of " +
        "the smart tooltip system.<P>You may now have some cake.",
         new Point(100,100), viewerPreferences, "Some preference key");
    }
}
