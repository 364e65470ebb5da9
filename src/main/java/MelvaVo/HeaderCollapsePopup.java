/*
 * Shows a RosterPanel in an undecorated dialog with a collapse button in its header, and hides the
 * dialog on presses outside it. While the dialog is visible, a toolkit-wide mouse listener sees
 * every mouse press in the application. It hides the dialog unless the press lands in the content
 * pane, on the dialog itself, or on an instant-messaging button. A window listener on the owner
 * also hides it when the owner is activated with the pointer outside the owner's content pane.
 * Hiding only makes it invisible; dispose detaches both listeners.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.RollOverUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * An undecorated pop-up dialog that hides itself on a mouse press outside its content.
 */
public class HeaderCollapsePopup extends JDialog
{
    private static final String collapseIconName = "header_collapse.png";

    private final AWTEventListener outsideClickListener;
    private final JButton collapseButton;
    private final RosterPanel content;
    private final JFrame owner;
    private final WindowAdapter ownerWindowListener;

    /**
     * The button is created before layoutComponents, which places it in the header; the owner
     * listener attached here is only detached in dispose.
     */
    public HeaderCollapsePopup(JFrame owner, RosterPanel content) {
        super(owner);
        this.owner = owner;
        this.content = content;

        outsideClickListener = createOutsideClickListener();
        collapseButton = createCollapseButton();
        ownerWindowListener = createWindowListener();

        addOwnerListener();
        layoutComponents();
    }

    public void setExpanded(boolean expanded) {
        content.setActive(expanded);
    }

    @Override
    public void setVisible(boolean visible) {
        // Adding and removing the toolkit listener along with visibility keeps it from seeing
        // presses while the popup is hidden.
        if (visible) {
            Toolkit.getDefaultToolkit().addAWTEventListener(outsideClickListener, AWTEvent.MOUSE_EVENT_MASK);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClickListener);
        }

        super.setVisible(visible);
    }

    @Override
    public void dispose() {
        // Both listeners are detached because the toolkit and the owner frame would otherwise keep
        // references to this dialog.
        Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClickListener);
        owner.removeWindowListener(ownerWindowListener);

        super.dispose();
    }

    private void addOwnerListener() {
        owner.addWindowListener(ownerWindowListener);
    }

    private WindowAdapter createWindowListener() {
        return new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                // Pointer position on screen at activation, compared with the owner content pane's
                // screen rectangle rather than the popup's own bounds.
                Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
                if (boundsOf(HeaderCollapsePopup.this).contains(mouseLocation)) {
                    return;
                }
                setVisible(false);
            }
        };
    }

    private Rectangle getOwnerBounds() {
        // getBounds is relative to the parent, so x and y are replaced with the screen origin to
        // get a rectangle comparable with pointer locations.
        Point loc = owner.getContentPane().getLocationOnScreen();
        Rectangle rect = owner.getContentPane().getBounds();
        rect.x = loc.x;
        rect.y = loc.y;
        return rect;
    }

    private JButton createCollapseButton() {
        JButton button = new JButton(createCollapseAction());
        button.setBorderPainted(false);
        RollOverUtilities.enableRollOverEffect(button);
        button.setBorder(new EmptyBorder(2, 2, 2, 2));

        // Enter behaves like space for pressing the button
        button.registerKeyboardAction(
            button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);

        // Swing buttons arm on the space press and fire on its release, so the Enter release must
        // also be mapped for Enter to click.
        button.registerKeyboardAction(
            button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);

        return button;
    }

    private Action createCollapseAction() {
        return new AbstractAction() {
            {
                // Both icon keys get the same 14 by 14 scaled icon, so the button shows that image
                // whichever key it reads.
                putValue(SMALL_ICON, IconLoader.getScaledIcon(collapseIconName, 14, 14));
                putValue(LARGE_ICON_KEY, IconLoader.getScaledIcon(collapseIconName, 14, 14));
            }

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Only hides; the dialog stays alive and can be shown again.
                setVisible(false);
            }
        };
    }

    private AWTEventListener createOutsideClickListener() {
        return new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent aWTEvent) {
                if (!isVisible()) {
                    return;
                }

                // Only events coming from components are of interest
                if (!(aWTEvent.getSource() instanceof Component)) {
                    return;
                }
                Component component = (Component) aWTEvent.getSource();

                // All events look the same, must check event type
                if (aWTEvent.getID() != MouseEvent.MOUSE_PRESSED) {
                    return;
                }

                // Presses whose source is the dialog window itself leave it open.
                if (component instanceof HeaderCollapsePopup) {
                    return;
                }

                // Buttons carrying an InstantMessagingAction can be pressed without closing the
                // popup.
                if (component instanceof JButton) {
                    if (((JButton) component).getAction() instanceof InstantMessagingAction) {
                        return;
                    }
                }

                // DO NOT fire if clicked inside our content pane
                Point rootOrigin = getContentPane().getLocationOnScreen();
                // The content pane's rectangle in screen coordinates; the event's screen location
                // is absolute, so presses on any child component compare correctly.
                Rectangle bounds = new Rectangle(rootOrigin.x, rootOrigin.y,
                    getContentPane().getWidth(), getContentPane().getHeight());
                if (bounds.contains(((MouseEvent) aWTEvent).getLocationOnScreen())) {
                    return;
                }

                // Otherwise fire
                setVisible(false);
            }
        };
    }

    private void layoutComponents() {
        // setUndecorated is only allowed before the dialog becomes displayable, so it must precede
        // pack.
        setUndecorated(true);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        EmptyBorder margin = new EmptyBorder(5, 8, 8, 8);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), margin));

        panel.add(BorderLayout.NORTH, createHeaderPanel());
        panel.add(BorderLayout.CENTER, content);
        setMinimumSize(new Dimension(200, 400));
        setPreferredSize(new Dimension(300, 400));
        setContentPane(panel);
        pack();
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder constraints = new GridBagBuilder().setInsets(0, 0, 0, 0);
        // Anchored north-east so the collapse button sits in the top-right corner of the header.
        panel.add(collapseButton, constraints.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHEAST).
            setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
        return panel;
    }

    /**
     * Returns the owner's content-pane rectangle on screen, not the popup's.
     */
    public static Rectangle boundsOf(HeaderCollapsePopup popup) {
        return popup.getOwnerBounds();
    }
}
