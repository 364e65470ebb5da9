/*
 * Search window that builds one tab per search definition from the context's search model, sized
 * and placed from screen ratios stored in that model's window settings. The title bar close, the
 * Close button and Ctrl+F4 on a non-closeable tab all reach setUpContent, which saves the bounds
 * as ratios, hides the frame and marks it not ready. Showing marks it ready again. A tab change
 * listener keeps the default button and focus in step with the selected tab and hides the frame
 * once no tabs are left, and table selections inside tabs are forwarded through a
 * TableSelectionFactory.
 */
package MelvaVo;

import GuiUtilities.Table.TableContainer;
import GuiUtilities.Util.DefaultButtonProvider;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SearchPane;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.guiutilities.tab.TabbedPaneUtilities;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SearchFrame extends HelpSource {
  private static final String CLOSE_LABEL = "Close";
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  private JTabbedPane tabbedPane;

  public SearchFrame(ProtocolRepository bus) {
    super(FrameType.SEARCH, bus);
    Log.trace("Initializing search frame");
    initMenuManager();
    addWindowCloseListener();
    initComponents();
  }

  private void initComponents() {
    setIconImage(IconLoader.getIcon("search-16.png").getImage());
    getContentPane().setLayout(new BorderLayout());

    SearchModel model = context.getSearchModel();
    String filename;
    ControlFile cf = context.getControlFile();
    // The control file is optional; without one, the trace shows the text null in place of a file
    // name.
    if (null != cf) {
      filename = cf.getFilename();
    } 
    else {
      filename = "null";
    }
    DebugUtilities.printTrace("SearchFrame Control File, see: " + filename + " for more info.");

    List nameOfTabs = model.getDefinitions().getNames();
    String[] tabNamesAsStringArray = (String[]) nameOfTabs.toArray(new String[nameOfTabs.size()]);
    getContext().setTabNames(tabNamesAsStringArray);

    tabbedPane = new JTabbedPane();
    TabbedPaneUtilities.enableCollapsibleTabBehavior(tabbedPane);
    TabbedPaneUtilities.enableUseOfTabProviders(tabbedPane);
    tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    ChangeListener tabChangeListener = new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int index = tabbedPane.getSelectedIndex();
        DebugUtilities.printTrace("Search Frame tab focus changed to: " + ((index >= 0) ? tabbedPane.getTitleAt(index) : "none"));
        // Runs on every selection change: the default button follows the newly selected tab, or is
        // cleared when that tab provides none.
        setDefaultButtonFor(SearchFrame.this, tabbedPane.getSelectedComponent());
        clearFocusOwner(tabbedPane.getSelectedComponent());
        // Once the last tab is gone the frame hides itself, so it is not left open and empty.
        if (isEmpty()) {
          setVisible(false);
        }
      }
    };
    tabbedPane.addChangeListener(tabChangeListener);
    addTabs(DialogType.SEARCH_FRAME, tabbedPane);
    // Must come after addTabs, because it only scans the tabs already in the pane.
    registerTableListeners(tabbedPane);
    getContentPane().add(BorderLayout.CENTER, tabbedPane);
    Action close = createCloseButtonAction();
    Box buttonBar = createButtonBar(close);
    getContentPane().add(BorderLayout.SOUTH, buttonBar);
    // Ctrl+F4 works anywhere in the focused window and runs the close-tab action below.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK), "Close Window Action");
    getRootPane().getActionMap().put("Close Window Action", createCloseTabAction());
    pack();
    Dimension screenSize = GuiUtilities.getScreenSize();
    // Width and height are ratios of the screen size; for example, a width ratio of 0.5 on a
    // screen 1920 pixels wide gives 960. This runs after pack, so it replaces the packed size.
    setSize((int) (getSearchModel().getWindowSettings().getWidthRatio() * screenSize.getWidth()),
        (int) (getSearchModel().getWindowSettings().getHeightRatio() * screenSize.getHeight()));
    setLocation((int) (getSearchModel().getWindowSettings().getXRatio() * screenSize.getWidth()),
        (int) (getSearchModel().getWindowSettings().getYRatio() * screenSize.getHeight()));
  }

  public static Box createButtonBar(ActionListener close) {
    // Glue on both sides of the single button keeps it centered in the bar.
    Box buttonBar = new Box(BoxLayout.X_AXIS);
    buttonBar.setBorder(new EmptyBorder(8, 8, 8, 8));
    buttonBar.add(Box.createGlue());

    JButton closeButton = new JButton(CLOSE_LABEL);
    closeButton.addActionListener(close);
    buttonBar.add(closeButton);
    buttonBar.add(Box.createGlue());
    return buttonBar;
  }

  public boolean isEmpty() {
    return tabbedPane.getTabCount() == 0;
  }

  @Override
  public String getWindowName() {
    return "Search Tool";
  }

  private SearchModel getSearchModel() {
    return context.getSearchModel();
  }

  private AbstractAction createCloseTabAction() {
    return new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A closeable tab that allows closing gets its close callback and is removed, and one that
        // refuses is left alone; any other selected component, or no selection at all, closes the
        // whole window.
        Component c = tabbedPane.getSelectedComponent();
        if (c instanceof CloseableTab) {
          CloseableTab closeableTab = (CloseableTab) c;
          if (closeableTab.isClosingAllowed()) {
            closeableTab.tabCloseButtonPressed();
            tabbedPane.remove(c);
          }
        }
        else {
          // Sent as a closing event so the registered window listener runs setUpContent, just as a
          // title bar close does.
          dispatchWindowEvent(SearchFrame.this, new WindowEvent(SearchFrame.this, WindowEvent.WINDOW_CLOSING));
        }
      }
    };
  }

  private void registerTableListeners(JTabbedPane tabbedPane) {
    TableSelectionFactory factory = new TableSelectionFactory(this);
    Component[] components = tabbedPane.getComponents();
    // Only direct children of the pane that are TableContainers get selection listeners.
    for (int i = 0; i < components.length; i++) {
      Component component = components[i];
      if (component instanceof TableContainer) {
        TableContainer container = (TableContainer) component;
        container.registerSelectionListeners(factory);
      }
    }
  }

  public void bringToFront() {
    // With no tabs there is nothing to show, so the frame stays as it is and its ready flag is
    // untouched.
    if (isEmpty()) {
      return;
    }
    if (!isVisible()) {
      // A hidden frame goes through the overridden show, which handles maximize on opening; a
      // visible one is restored from minimized and raised.
      show();
    }
    else {
      setState(Frame.NORMAL);
      toFront();
      getRootPane().revalidate();
    }
    setReady(true);
  }

  public void saveWindowBounds() {
    Dimension screenSize = GuiUtilities.getScreenSize();
    double width = screenSize.getWidth();
    // A zero or negative screen size is replaced by 1 so the ratios never divide by zero; for
    // example, a 960 by 540 window at (192, 108) on a 1920 by 1080 screen stores 0.5, 0.5, 0.1 and
    // 0.1.
    if (width <= 0.0) {
      width = 1.0;
    }
    double height = screenSize.getHeight();
    if (height <= 0.0) {
      height = 1.0;
    }
    getSearchModel().getWindowSettings().setWidthRatio(getWidth() / width);
    getSearchModel().getWindowSettings().setHeightRatio(getHeight() / height);
    getSearchModel().getWindowSettings().setXRatio(getX() / width);
    getSearchModel().getWindowSettings().setYRatio(getY() / height);
    getSearchModel().getWindowSettings().setMaximized(GuiUtilities.isMaximized(this));
  }

  @Override
  public void setUpContent() {
    // Bounds are saved before the frame is hidden, so the position and size still describe the
    // open window.
    saveWindowBounds();
    setVisible(false);
    setReady(false);
  }

  private void addWindowCloseListener() {
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        setUpContent();
      }
    });
  }

  private Action createCloseButtonAction() {
    return new AbstractAction(CLOSE_LABEL) {
      @Override
      public void actionPerformed(ActionEvent e) {
        setUpContent();
      }
    };
  }

  @Override
  public void show() {
    // Captured before super.show, so maximize applies only when the frame goes from hidden to
    // visible and not on a repeated show.
    boolean alreadyVisible = isVisible();
    super.show();
    setReady(true);
    if (!alreadyVisible && getSearchModel().getWindowSettings().isMaximizeOnOpen()) {
      GuiUtilities.maximize(this);
    }
  }

  /** Shows the frame with the tab of that name selected. */
  public void show(String tabName) {
    show();
    selectTab(tabName);
  }

  /** Busy while a patient search of one of its tabs runs. */
  public boolean isBusy() {
    Component[] components = tabbedPane.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof DetailPanelData && ((DetailPanelData) components[i]).isSearching()) {
        return true;
      }
    }
    return false;
  }

  /** Empties each search tab's form and its results. */
  public void reset() {
    Component[] components = tabbedPane.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof SearchPane) {
        SearchPane pane = (SearchPane) components[i];
        pane.mQueryPanel.reset();
        pane.clearTables();
      }
    }
  }

  public void selectTab(String tabName) {
    String message = "SearchFrame: requesting a programmatic selection of [" + tabName + "] tab.";
    DebugUtilities.printTrace(message);
    GuiUtilities.selectTabByName(tabbedPane, tabName);
  }

  private void updateDefaultButton(Component component) {
    if (component instanceof DefaultButtonProvider) {
      DefaultButtonProvider provider = (DefaultButtonProvider) component;
      getRootPane().setDefaultButton(provider.getDefaultButton());
    }
    else {
      // Cleared for tabs without a provider, so Enter does not press a button left over from a
      // previously selected tab.
      getRootPane().setDefaultButton(null);
    }
  }

  private static void clearFocusOwner(Component component) {
    if (component == null) {
      return;
    }
    DebugUtilities.printDebug("Clearing global focus owner");
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The global owner is cleared first, and the request below then asks to move focus into the
    // newly selected component.
    manager.clearGlobalFocusOwner();
    boolean focusSuccess = component.requestFocusInWindow();
    DebugUtilities.printDebug("Request focus " + (focusSuccess ? "succeeded" : "failed") + " on " + component);
  }

  /**
   * These static wrappers expose private members, such as the pane and processWindowEvent, to
   * other code.
   */
  public static JTabbedPane getTabbedPane(SearchFrame frame) {
    return frame.tabbedPane;
  }

  public static void setDefaultButtonFor(SearchFrame frame, Component component) {
    frame.updateDefaultButton(component);
  }

  public static void clearFocusOwnerOf(Component component) {
    SearchFrame.clearFocusOwner(component);

  }

  public static void dispatchWindowEvent(SearchFrame frame, WindowEvent event) {
    frame.processWindowEvent(event);

  }
}
