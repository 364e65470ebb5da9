/*
 * Shows chat conversations as tabs in one frame, each keyed by a bare address. openConversation
 * only creates and stores a ChatPanel in the conversations map; the panel becomes a tab once
 * showConversation, animateConversation or notifyConversation runs ensureConversationShown.
 * Closing a tab removes it from the tabbed pane but not from the map, so the same panel can be
 * shown again later. Selection and focus changes call addName on each NameListener, and tab
 * removals call removeName through the container listener. ChatPanel image events are passed on to
 * the listeners as addEntry and removeEntry.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.tab.AnimatedTabHeader;
import com.syrobex.tools.lib.PlatformGuiUtilities;
import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChatWindow {

    private static final String CLOSE_ACTION_KEY = "Close Action Key";
    private static final String CLOSE_ALL_ACTION_KEY = "Close All Action Key";
    private static final String HIDE_ACTION_KEY = "Hide Action Key";
    private static final String NEXT_CHAT_KEY = "Next Chat Conversation";
    private static final String PREVIOUS_CHAT_KEY = "Previous Chat Conversation";
    private final JFrame frame;
    private final JTabbedPane tabbedPane;
    /**
     * Bare address to ChatPanel for every opened conversation, whether or not it currently has a
     * tab; only dispose clears it.
     */
    private final Map conversations = Maps.newHashMap();
    private final SelectionHandler context;
    private final ObjectLookup rosterRepository;
    private final ChatParticipant localAccount;
    /**
     * The notify methods iterate over a copy of this list, but the image relay in
     * createTabListener iterates the live list.
     */
    private final List listeners = Lists.newArrayList();
    /**
     * One listener instance shared by every ChatPanel; dispose detaches it from each panel.
     */
    private ImageListener tabListener;

    /**
     * The frame title uses the label of the account built from lockingPolicy. The tab listener is
     * created here before any openConversation call can attach it to a panel.
     */
    public ChatWindow(NameSource lockingPolicy, ObjectLookup rosterRepository, SelectionHandler context) {
        localAccount = ChatUiUtilities.createLabelProvider(lockingPolicy);
        this.rosterRepository = rosterRepository;
        this.context = context;
        tabbedPane = new JTabbedPane();
        tabbedPane.addChangeListener(createTabChangeListener());
        tabbedPane.addContainerListener(createContainerListener());
        frame = new JFrame("Chat Window for " + localAccount.getLabel());
        // Copies the panel's background onto the frame whenever the look and feel is applied;
        // frame is already assigned on the previous line, so the first updateUI call during
        // construction can reach it.
        JPanel jpanel = new JPanel() {

            public void updateUI() {
                super.updateUI();
                ChatWindow.getFrame(ChatWindow.this).setBackground(getBackground());
            }
        };
        jpanel.setLayout(new CardLayout());
        jpanel.add(tabbedPane, "TabbedPane");
        frame.setContentPane(jpanel);
        // 1 is WindowConstants.HIDE_ON_CLOSE, so closing the window hides it and keeps every
        // conversation.
        frame.setDefaultCloseOperation(1);
        frame.setSize(640, 380);
        frame.setIconImage(ChatUiUtilities.getDefaultStatusIcon().getImage());
        // Each time the active, non-iconified frame regains focus, the selected tab is reselected
        // without animation and reported to listeners again through addName.
        frame.addWindowFocusListener(new WindowAdapter() {

            public void windowGainedFocus(WindowEvent e) {
                if (!ChatWindow.getFrame(ChatWindow.this).isActive() || GuiUtilities.isIconified(ChatWindow.getFrame(ChatWindow.this)))
                    return;
                String sConversationId = ChatWindow.getSelectedAddressOf(ChatWindow.this);
                if (sConversationId == null) {
                    return;
                } else {
                    ChatPanel conversation = ChatWindow.getConversationFor(ChatWindow.this, sConversationId);
                    ChatWindow.setTabSelectedFor(ChatWindow.this, conversation, false);
                    ChatWindow.notifyListenersSelected(ChatWindow.this, sConversationId);
                    return;
                }
            }
        });
        tabListener = createTabListener();
        registerKeyActions();
        ChatUiUtilities.disableFocusTraversal(frame.getRootPane());
    }

    public void addListener(NameListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NameListener listener) {
        listeners.remove(listener);
    }

    /**
     * A frame is only not displayable before it is first shown or after dispose, so it is centered
     * then and otherwise keeps its position.
     */
    public void setVisible(boolean bVisible) {
        if (!frame.isDisplayable())
            GuiUtilities.centerWindow(frame);
        frame.setVisible(bVisible);
    }

    /**
     * refreshTabHeader is given a null roster entry here, so the icon, tooltip and title come from
     * the address alone. Conversations without a tab are skipped there but still get setOnline.
     */
    public void setConversationsVisible(boolean isOnline) {
        for (Iterator iteratorEntries = conversations.entrySet().iterator(); iteratorEntries.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iteratorEntries.next();
            String sConversationId = (String) entry.getKey();
            ChatPanel conversationView = (ChatPanel) entry.getValue();
            refreshTabHeader(sConversationId, (RosterContact) null);
            conversationView.setOnline(isOnline);
        }
    }

    /**
     * Hides the frame first and detaches the shared tab listener. removeAll then fires
     * componentRemoved for each panel, which sends removeName to listeners that are still
     * registered. Only after that are the listeners and the map cleared.
     */
    public void dispose() {
        setVisible(false);
        ChatPanel conversationView;
        // The loop's update clause detaches the listener from each panel right after the body
        // fetches it.
        for (Iterator iterator = conversations.values().iterator(); iterator.hasNext(); conversationView.removeListener(tabListener)) {
            conversationView = (ChatPanel) iterator.next();
        }

        tabbedPane.removeAll();
        frame.dispose();
        listeners.clear();
        conversations.clear();
    }

    public void bringToFront() {
        PlatformGuiUtilities.moveToFront(frame);
    }

    /**
     * Runs the address check before the thread check, creates a panel at most once per address and
     * always refreshes its presence from the roster repository. No tab is added here.
     */
    public void openConversation(ChatOutbox listener, String sConversationId) {
        checkBareAddress(sConversationId);
        EventQueueUtilities.ensureEventDispatcherThread();
        ChatPanel conversationView = getConversation(sConversationId);
        if (conversationView == null) {
            conversationView = new ChatPanel(localAccount, sConversationId, listener, context);
            conversationView.addListener(tabListener);
            conversations.put(sConversationId, conversationView);
            ChatUiUtilities.disableFocusTraversal(conversationView);
        }
        conversationView.updatePresence(getRosterEntry(sConversationId));
    }

    /**
     * Adds the tab if needed, selects it without animation, raises the frame and focuses the
     * panel. Throws IllegalStateException if openConversation was never called for the address.
     */
    public void showConversation(String sConversationId) {
        ensureConversationShown(sConversationId);
        focusConversation(sConversationId);
    }

    /**
     * Adds the tab if needed and starts its header animation, but leaves the current selection
     * unchanged.
     */
    public void animateConversation(String sConversationId) {
        ensureConversationShown(sConversationId);
        animateTabHeader(sConversationId);
    }

    /**
     * Adds the tab if needed and flashes the frame. The frame is shown minimized first if it is
     * not showing.
     */
    public void notifyConversation(String sConversationId) {
        ensureConversationShown(sConversationId);
        flashWindow();
    }

    /**
     * Refreshes the header only if the contact has a tab, and the presence only if a panel was
     * opened for it.
     */
    public void updateEntry(RosterContact rosterEntry) {
        Preconditions.checkArgument(rosterEntry != null, "Roster Entry must not be null");
        refreshTabHeader(rosterEntry.getBareAddress(), rosterEntry);
        updateConversation(rosterEntry);
    }

    public boolean isWindowActive() {
        return frame.isShowing() && frame.isActive();
    }

    /**
     * The -1 guard matters: with no tab selected and an address that has no tab, both indexes are
     * -1 and would compare equal. Short-circuiting also means the address is only validated when
     * some tab is selected.
     */
    public boolean isSelected(String sConversationId) {
        return getSelectedIndex() != -1 && getSelectedIndex() == indexOfConversation(sConversationId);
    }

    /**
     * Forwards each panel's image added or removed event to every NameListener as addEntry or
     * removeEntry.
     */
    private ImageListener createTabListener() {
        return new ImageListener() {

            public void imageRemoved(ChatOutbox source) {
                NameListener nameListener;
                for (Iterator iterator = ChatWindow.getListeners(ChatWindow.this).iterator(); iterator.hasNext(); nameListener.removeEntry(source))
                    nameListener = (NameListener) iterator.next();

            }

            public void imageAdded(ChatOutbox source) {
                NameListener nameListener;
                for (Iterator iterator = ChatWindow.getListeners(ChatWindow.this).iterator(); iterator.hasNext(); nameListener.addEntry(source))
                    nameListener = (NameListener) iterator.next();

            }
        };
    }

    /**
     * Null when nothing is selected.
     */
    private String getSelectedAddress() {
        int iSelectedIndex = getSelectedIndex();
        if (iSelectedIndex < 0)
            return null;
        ChatPanel selectedConversation = getConversationAt(iSelectedIndex);
        if (selectedConversation == null)
            return null;
        else
            return selectedConversation.getConversationId();
    }

    /**
     * The KeyEvent codes are W (87), F4 (115) and Tab (9). Ctrl+Shift+W closes all tabs, Alt+F4
     * hides the frame, and Ctrl+F4 or Ctrl+W closes the selected tab; these are bound on the root
     * pane. Ctrl+Tab and Ctrl+Shift+Tab switch tabs and are bound on the tabbed pane.
     */
    private void registerKeyActions() {
        KeyStroke ksCloseAll = KeyStroke.getKeyStroke(87, 192);
        ChatUiUtilities.bindAction(frame.getRootPane(), 2, "Close All Action Key", createCloseAllAction(), Lists.newArrayList(new KeyStroke[] { ksCloseAll }));
        ChatUiUtilities.bindAction(frame.getRootPane(), 2, "Hide Action Key", createHideAction(), Lists.newArrayList(new KeyStroke[] { KeyStroke.getKeyStroke(115, 512) }));
        ChatUiUtilities.bindAction(frame.getRootPane(), 2, "Close Action Key", createCloseTabAction(), Lists.newArrayList(new KeyStroke[] {
                KeyStroke.getKeyStroke(115, 128), KeyStroke.getKeyStroke(87, 128) }));
        KeyStroke ksNextTab = KeyStroke.getKeyStroke(9, 130);
        ChatUiUtilities.bindAction(tabbedPane, 2, "Next Chat Conversation", createTabSwitchAction(true), Lists.newArrayList(new KeyStroke[] { ksNextTab }));
        KeyStroke ksPrevTab = KeyStroke.getKeyStroke(9, 195);
        ChatUiUtilities.bindAction(tabbedPane, 2, "Previous Chat Conversation", createTabSwitchAction(false), Lists.newArrayList(new KeyStroke[] { ksPrevTab }));
    }

    /**
     * Removing the tab fires the container listener, which sends removeName and hides the frame
     * after the last tab. The panel stays in the map.
     */
    private Action createCloseTabAction() {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                int iSelectedIndex = ChatWindow.getSelectedTabIndex(ChatWindow.this);
                if (iSelectedIndex >= 0 && iSelectedIndex < ChatWindow.getTabbedPane(ChatWindow.this).getTabCount())
                    ChatWindow.getTabbedPane(ChatWindow.this).removeTabAt(iSelectedIndex);
            }
        };
    }

    /**
     * Each removed tab sends its own removeName, and the frame hides once none remain.
     */
    private Action createCloseAllAction() {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                ChatWindow.getTabbedPane(ChatWindow.this).removeAll();
            }
        };
    }

    private Action createHideAction() {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
    }

    /**
     * Wraps around the ends. With 3 tabs and index 2 forward, the new index is 3; that is not
     * greater than 3, but 3 % 3 gives 0. Backward from 0 gives -1, which becomes 2.
     */
    private Action createTabSwitchAction(final boolean forward) {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                int iTabCount = ChatWindow.getTabbedPane(ChatWindow.this).getTabCount();
                int iSelectedTabIndex = ChatWindow.getSelectedTabIndex(ChatWindow.this);
                int iNewTabIndex = forward ? iSelectedTabIndex + 1 : iSelectedTabIndex - 1;
                if (iNewTabIndex > iTabCount)
                    iNewTabIndex = 0;
                else if (iNewTabIndex < 0)
                    iNewTabIndex = iTabCount - 1;
                iNewTabIndex %= iTabCount;
                ChatWindow.getTabbedPane(ChatWindow.this).setSelectedIndex(iNewTabIndex);
            }
        };
    }

    /**
     * Returns early if a tab already holds the panel. Otherwise the panel must exist in the map,
     * or an IllegalStateException is thrown, and it is appended as a new tab.
     */
    private void ensureConversationShown(String sConversationId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        checkBareAddress(sConversationId);
        if (findConversation(sConversationId) != null)
            return;
        if (!hasConversation(sConversationId))
            throw new IllegalStateException("Cannot request a conversation view if one was never created for " + sConversationId);
        else
            addConversationTab(sConversationId, getConversation(sConversationId));
    }

    /**
     * Runs for every ChatPanel leaving the tabbed pane, whether removed by key actions or by
     * dispose.
     */
    private void onConversationRemoved(ChatPanel conversationView) {
        notifyListenersClosed(conversationView.getConversationId());
        if (tabbedPane.getTabCount() <= 0)
            setVisible(false);
    }

    /**
     * If this is the first tab, JTabbedPane selects it as it is added and fires the change
     * listener before the custom header is set, so that listener must allow a null header. The
     * header constructor takes no tooltip, so refreshTabHeader is called afterwards to set it.
     */
    private void addConversationTab(String sConversationId, ChatPanel conversationView) {
        tabbedPane.addTab("", conversationView);
        int iTabIndex = tabbedPane.indexOfComponent(conversationView);
        RosterContact rosterEntry = getRosterEntry(sConversationId);
        Icon icon = ChatUiUtilities.getPresenceIcon(rosterEntry == null ? (RosterPresence) null : rosterEntry.getComputedRosterPresence(), ChatUiUtilities.getPresenceType(rosterEntry));
        String sName = ChatUiUtilities.getDisplayName(sConversationId, rosterEntry);
        AnimatedTabHeader animatedHeader = new AnimatedTabHeader(conversationView, sName, icon);
        tabbedPane.setTabComponentAt(iTabIndex, animatedHeader);
        refreshTabHeader(sConversationId, rosterEntry);
    }

    private boolean hasConversation(String sConversationId) {
        return getConversation(sConversationId) != null;
    }

    /**
     * Looks in the map, so it finds opened conversations whether or not they have a tab. Returns
     * null for addresses never opened.
     */
    private ChatPanel getConversation(String sConversationId) {
        checkBareAddress(sConversationId);
        return (ChatPanel) conversations.get(sConversationId);
    }

    private void focusConversation(String sConversationId) {
        ChatPanel chatView = getConversation(sConversationId);
        setTabSelected(chatView, false);
        bringToFront();
        chatView.requestFocus();
    }

    /**
     * Does nothing if the panel is null or has no tab. Selecting the tab fires the change
     * listener, which stops the animation and notifies listeners; bAnimate is applied after that.
     */
    private void setTabSelected(ChatPanel chatView, boolean bAnimate) {
        if (chatView == null)
            return;
        AnimatedTabHeader header = getTabHeader(chatView.getConversationId());
        if (header == null)
            return;
        tabbedPane.setSelectedComponent(chatView);
        header.setAnimationEnabled(bAnimate);
    }

    private void flashWindow() {
        if (!frame.isShowing()) {
            // 1 is Frame.ICONIFIED; the bit is set before showing so the frame appears minimized.
            int iExtendedState = frame.getExtendedState() | 1;
            frame.setExtendedState(iExtendedState);
            frame.setVisible(true);
        }
        PlatformGuiUtilities.startFlashFrame(frame, 3);
    }

    /**
     * Throws if the conversation has no tab, and leaves an already running animation as it is.
     */
    private void animateTabHeader(String conversationId) {
        AnimatedTabHeader oHeader = getTabHeader(conversationId);
        if (oHeader == null) {
            throw new IllegalStateException("Cannot animate " + conversationId + " since there is no tab header for it");
        } else {
            if (oHeader.isAnimated())
                return;
            else
                oHeader.setAnimationEnabled(true);
            return;
        }
    }

    /**
     * Ignores contacts with no opened panel. getConversation still throws for a non-bare address.
     */
    private void updateConversation(RosterContact rosterEntry) {
        EventQueueUtilities.ensureEventDispatcherThread();
        ChatPanel chatView = getConversation(rosterEntry.getBareAddress());
        if (chatView != null)
            chatView.updatePresence(rosterEntry);
    }

    /**
     * Does nothing when the conversation has no tab. A null roster entry passes a null presence to
     * ChatUiUtilities.
     */
    private void refreshTabHeader(String sConversationId, RosterContact rosterEntry) {
        int iIndex = indexOfConversation(sConversationId);
        if (iIndex == -1)
            return;
        AnimatedTabHeader tabHeader = (AnimatedTabHeader) tabbedPane.getTabComponentAt(iIndex);
        RosterPresence oMergedPresence = rosterEntry == null ? null : rosterEntry.getComputedRosterPresence();
        ContactOrigin ctype = ChatUiUtilities.getPresenceType(rosterEntry);
        String sTooltip = ChatUiUtilities.buildTooltip(sConversationId, rosterEntry, ctype);
        Icon statusIcon = ChatUiUtilities.getPresenceIcon(oMergedPresence, ctype);
        String sDisplayName = ChatUiUtilities.getDisplayName(sConversationId, rosterEntry);
        tabHeader.setHeaderIcon(statusIcon);
        tabHeader.setTabTooltip(sTooltip);
        tabHeader.setTabTitle(sDisplayName);
    }

    /**
     * Also fires when a removal changes the selection. It stops the newly selected header's
     * animation, focuses its panel and sends addName.
     */
    private ChangeListener createTabChangeListener() {
        return new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int iSelectedIndex = ChatWindow.getSelectedTabIndex(ChatWindow.this);
                if (iSelectedIndex < 0)
                    return;
                AnimatedTabHeader selectedHeader = (AnimatedTabHeader) ChatWindow.getTabbedPane(ChatWindow.this).getTabComponentAt(iSelectedIndex);
                if (selectedHeader != null)
                    selectedHeader.setAnimationEnabled(false);
                ChatPanel selectedConversation = ChatWindow.getConversationAtIndex(ChatWindow.this, iSelectedIndex);
                if (selectedConversation != null) {
                    selectedConversation.requestFocus();
                    ChatWindow.notifyListenersSelected(ChatWindow.this, selectedConversation.getConversationId());
                }
            }
        };
    }

    /**
     * The cast relies on tabs only ever holding ChatPanels, which addConversationTab guarantees.
     */
    private ChatPanel getConversationAt(int iSelectedIndex) {
        Object oComponent = tabbedPane.getComponentAt(iSelectedIndex);
        if (oComponent == null)
            return null;
        else
            return (ChatPanel) oComponent;
    }

    /**
     * Scans only the tabbed pane's children, so unlike getConversation it finds a conversation
     * only while it is shown as a tab.
     */
    private ChatPanel findConversation(String sConversationId) {
        checkBareAddress(sConversationId);
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            Object oObject = tabbedPane.getComponent(i);
            if (oObject instanceof ChatPanel) {
                ChatPanel conversationView = (ChatPanel) oObject;
                if (conversationView.getConversationId().equals(sConversationId))
                    return conversationView;
            }
        }

        return null;
    }

    private ContainerAdapter createContainerListener() {
        return new ContainerAdapter() {

            public void componentRemoved(ContainerEvent e) {
                Object oComponent = e.getChild();
                if (oComponent instanceof ChatPanel)
                    ChatWindow.onConversationRemovedFor(ChatWindow.this, (ChatPanel) oComponent);
            }
        };
    }

    private int getSelectedIndex() {
        return tabbedPane.getSelectedIndex();
    }

    /**
     * -1 when the conversation has no tab.
     */
    private int indexOfConversation(String sConversationId) {
        ChatPanel chatView = findConversation(sConversationId);
        if (chatView == null)
            return -1;
        else
            return tabbedPane.indexOfComponent(chatView);
    }

    private AnimatedTabHeader getTabHeader(String sConversationId) {
        int iIndex = indexOfConversation(sConversationId);
        if (iIndex < 0)
            return null;
        else
            return (AnimatedTabHeader) tabbedPane.getTabComponentAt(iIndex);
    }

    /**
     * Called at the start of most paths that take an address, and throws IllegalArgumentException
     * for a non-bare one.
     */
    private void checkBareAddress(String sAddress) {
        if (!XmppAddressUtils.isBareAddress(sAddress))
            throw new IllegalArgumentException("Expected bare address. Got: " + sAddress);
        else
            return;
    }

    /**
     * May return null; every caller here copes with a null entry.
     */
    private RosterContact getRosterEntry(String sConversationId) {
        return rosterRepository.getObject(sConversationId);
    }

    /**
     * Iterates over a copy so a listener can register or unregister during the callback.
     */
    private void notifyListenersOpened(String sConversationId) {
        for (Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); ((NameListener) iterator.next()).addName(sConversationId))
            ;
    }

    private void notifyListenersClosed(String sConversationId) {
        for (Iterator iterator = Lists.newArrayList(listeners).iterator(); iterator.hasNext(); ((NameListener) iterator.next()).removeName(sConversationId))
            ;
    }

    /**
     * These public static methods let the anonymous listeners above reach private state; each one
     * only delegates.
     */
    public static JFrame getFrame(ChatWindow chatwindow) {
        return chatwindow.frame;
    }

    public static String getSelectedAddressOf(ChatWindow chatwindow) {
        return chatwindow.getSelectedAddress();
    }

    public static ChatPanel getConversationFor(ChatWindow chatwindow, String s) {
        return chatwindow.getConversation(s);
    }

    public static void setTabSelectedFor(ChatWindow chatwindow, ChatPanel chatview, boolean flag) {
        chatwindow.setTabSelected(chatview, flag);
    }

    public static void notifyListenersSelected(ChatWindow chatwindow, String s) {
        chatwindow.notifyListenersOpened(s);
    }

    public static List getListeners(ChatWindow chatwindow) {
        return chatwindow.listeners;
    }

    public static int getSelectedTabIndex(ChatWindow chatwindow) {
        return chatwindow.getSelectedIndex();
    }

    public static JTabbedPane getTabbedPane(ChatWindow chatwindow) {
        return chatwindow.tabbedPane;
    }

    public static ChatPanel getConversationAtIndex(ChatWindow chatwindow, int i) {
        return chatwindow.getConversationAt(i);
    }

    public static void onConversationRemovedFor(ChatWindow chatwindow, ChatPanel chatview) {
        chatwindow.onConversationRemoved(chatview);
    }
}
