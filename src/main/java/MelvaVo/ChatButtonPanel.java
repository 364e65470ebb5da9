/*
 * Builds a split chat button: a main Start Chat button and an optional narrow arrow button that
 * opens a popup holding the broadcast item. The three Action objects are created once and shared
 * by every component that rebuild creates, so enabling or disabling them holds across rebuilds.
 * Both actions that do work hand off to the ChatListener given at construction, and setMenuVisible
 * switches the layout between one button and two.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.metal.MetalComboBoxIcon;

public class ChatButtonPanel extends JPanel
{
    private static final String START_CHAT_LABEL = "Start Chat";
    private static final String BROADCAST_LABEL = "Send broadcast message...";

    private final Action startChatAction;
    private final ChatListener listener;
    private final Action broadcastAction;
    private final Action dropdownAction;

    public ChatButtonPanel(ChatListener listener)
    {
        super(new BorderLayout());

        this.listener = listener;
        this.startChatAction = createStartChatAction(this.listener);
        this.dropdownAction = createDropdownAction();
        this.broadcastAction = createBroadcastAction(this.listener);

        // Starts without the arrow button; setMenuVisible(true) is needed to show it.
        rebuild(false);
    }

    public void setActionsEnabled(boolean enabled)
    {
        startChatAction.setEnabled(enabled);
        dropdownAction.setEnabled(enabled);
        broadcastAction.setEnabled(enabled);
    }

    /**
     * Leaves the arrow and broadcast actions as they are, so only starting a chat is blocked.
     */
    public void setStartChatEnabled(boolean enabled)
    {
        startChatAction.setEnabled(enabled);
    }

    public void setMenuVisible(boolean visible)
    {
        rebuild(visible);
    }

    private void rebuild(boolean includeDropdownButton)
    {
        // Discards the buttons from the previous call; new ones are made each time, while the
        // actions they wrap are reused.
        removeAll();

        JPopupMenu popup = new JPopupMenu();
        JButton startChatButton = new JButton(startChatAction);
        JButton dropdownButton = createDropdownButton(dropdownAction, startChatButton, popup);
        popup.add(new JMenuItem(broadcastAction));

        add(startChatButton, BorderLayout.CENTER);
        if(includeDropdownButton)
        {
            // Only the arrow's presence changes; the popup and its item are built either way.
            add(dropdownButton, BorderLayout.EAST);
        }
    }

    private static JButton createDropdownButton(Action dropdownAction, final JButton startChatButton, JPopupMenu popup)
    {
        JButton dropdownButton = new JButton(dropdownAction)
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Fixed 20-pixel width; the height follows the main button's current height, which
                // is 0 until that button has been laid out.
                return new Dimension(20, startChatButton.getHeight());
            }
        };

        // Opening the popup is left to this mouse listener, which is why the dropdown action's
        // actionPerformed is empty.
        dropdownButton.addMouseListener(MessagingUtilities.createPopupToggle(dropdownButton, popup));
        return dropdownButton;
    }

    private static Action createDropdownAction()
    {
        return new AbstractAction()
        {
            {
                putValue(SMALL_ICON, new MetalComboBoxIcon());
                putValue(LARGE_ICON_KEY, new MetalComboBoxIcon());
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The popup is shown by the button's mouse listener
            }
        };
    }

    private static Action createBroadcastAction(final ChatListener listener)
    {
        return new AbstractAction()
        {
            {
                putValue(NAME, BROADCAST_LABEL);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                listener.sendBroadcast();
            }
        };
    }

    private static Action createStartChatAction(final ChatListener listener)
    {
        return new AbstractAction()
        {
            {
                putValue(NAME, START_CHAT_LABEL);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                listener.startChat();
            }
        };
    }
}
