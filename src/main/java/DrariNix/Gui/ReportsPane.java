/*
 * Shows the current order's report, impressions and history in three read-only HTML panes inside
 * an information area, which is split or tabbed according to a user preference. update(examId)
 * looks the order up in the viewer's order map, fills the panes, sets each pane's enabled state,
 * icon and tool tip, selects a pane, turns the viewer's export and impression controls on or off,
 * and records a view audit. Switching the view or refreshing the look and feel rebuilds all the
 * panes and applies the current exam again. Links clicked in any pane are opened with UrlLauncher.
 */
package DrariNix.Gui;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import HtmlUtilities.HtmlUtilities;

import GartaTro.Order;
import GartaTro.OrderHeader;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportsPane extends JPanel
{
  /**
   * Same string that the hyperlink listener passes to UrlLauncher.
   */
  public static final String URL_FILE_PREFIX = "reportViewer";
  private ReportViewer mReportViewer;
  /**
   * The indices follow the order in which addInformationPanes adds the panes.
   */
  private static final int REPORTS_PANE = 0;
  private static final int IMPRESSIONS_PANE = 1;
  private static final int HISTORY_PANE = 2;
  /**
   * Shared by all three panes. Only ACTIVATED events launch, so hover enter and exit are ignored,
   * and a launch failure is logged and not rethrown.
   */
  private final HyperlinkListener mReportHyperlinkListener = new HyperlinkListener()
  {
    public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent)
    {
      if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        UrlLauncher launcher = new UrlLauncher(hyperlinkEvent.getURL(), "reportViewer", true);
        try {
          launcher.launch();
        }
        catch (IOException e)
        {
          DebugManager.getDefault().printException("Could not launch URL: " + hyperlinkEvent.getURL(), e);
        }
      }
    }
  };
  private JEditorPane mReportsTextPane;
  private JEditorPane mImpressionsTextPane;
  private JEditorPane mHistoryTextPane;
  private InformationArea mInformationArea;
  private boolean mSplitView;
  /**
   * Null until an exam is shown; updateUI uses this to skip rebuilding.
   */
  private String mCurrentExamId;
  private String mCurrentAccessionNumber;

  public ReportsPane(ReportViewer reportViewer)
  {
    super(new BorderLayout());
    this.mReportViewer = reportViewer;
    // Must be read before guiInit, which chooses the layout from it.
    this.mSplitView = this.mReportViewer.getUserPreferences().isSplitView();

    TitledBorder reportsBorder = new TitledBorder(new EtchedBorder(), " Reports ");
    reportsBorder.setTitleFont(new Font("Dialog", 1, 14));
    setBorder(reportsBorder);
    guiInit();
    update(this.mReportViewer.getExamIdForUpdate());
  }

  public void restorePaneSettings() {
    this.mInformationArea.restoreUISettings();
  }

  private void guiInit() {
    // removeAll drops the old area, and addInformationPanes makes new editor panes and reassigns
    // the pane fields, so content has to be loaded again with update after each call.
    removeAll();
    this.mInformationArea = createInformationArea();
    addInformationPanes();
    // The area is added as a Component, so whichever implementation is created must also be a
    // Component.
    add("Center", (Component)this.mInformationArea);
  }

  private void addInformationPanes() {
    this.mInformationArea.addPane("Reports", getIcon("/DrariNix/Gui/Icons/reports.png"), getReportPane());
    this.mInformationArea.addPane("Impressions", getIcon("/DrariNix/Gui/Icons/impressions.png"), getImpressionsPane());
    this.mInformationArea.addPane("History", getIcon("/DrariNix/Gui/Icons/history.png"), getHistoryPane());
  }

  private Icon getIcon(String iconPath)
  {
    return this.mReportViewer.getIconCache().getImageIcon(iconPath);
  }

  private InformationArea createInformationArea() {
    if (this.mSplitView) {
      return new SplitInformationArea(this.mReportViewer.getUserPreferences());
    }
    return new TabbedInformationArea();
  }

  /**
   * The flipped preference is saved before the rebuild; restorePaneSettings runs after validate,
   * once the new area has been laid out.
   */
  public void changeInformationAreaView()
  {
    this.mSplitView = (!this.mSplitView);
    this.mReportViewer.getUserPreferences().setSplitView(this.mSplitView);

    guiInit();
    update(this.mCurrentExamId);
    validate();
    restorePaneSettings();
  }

  /**
   * Swing calls updateUI from the JPanel constructor before this class's fields are set; the null
   * check skips rebuilding then and whenever no exam is held.
   */
  public void updateUI() {
    super.updateUI();
    if (this.mCurrentExamId != null) {
      guiInit();
      update(this.mCurrentExamId);
    }
  }

  public void update(String examId) {
    this.mCurrentExamId = examId;
    // An exam with no order disables all three panes and the viewer's controls but leaves the old
    // pane text in place.
    Order currentOrder = (Order)this.mReportViewer.getOrderMap().get(this.mCurrentExamId);
    if (null != currentOrder)
    {
      this.mCurrentAccessionNumber = currentOrder.getAccession();

      // Each pane that ends up enabled selects itself, so the last call decides the selection. A
      // blank impression still selects, so Reports ends up selected if the report has text,
      // otherwise Impressions; History is never left selected.
      update(this.mHistoryTextPane, currentOrder.getHistory(), 2);
      update(this.mImpressionsTextPane, currentOrder.getImpression(), 1);
      update(this.mReportsTextPane, currentOrder.getReport(), 0);

      this.mReportViewer.setExportButtonsEnabled(true);
      this.mReportViewer.enableImpression(true);

      // Audited by accession number, not exam ID, and again on every rebuild through a view change
      // or updateUI.
      this.mReportViewer.auditViewReport(this.mCurrentAccessionNumber);
    } else {
      this.mReportViewer.setExportButtonsEnabled(false);
      this.mReportViewer.enableImpression(false);
      this.mInformationArea.enableInformationPane(0, false);
      this.mInformationArea.enableInformationPane(1, false);
      this.mInformationArea.enableInformationPane(2, false);
    }
  }

  /**
   * Blank impressions still enable their pane, with placeholder text and a separate icon. A blank
   * report or history disables its pane. The text is always set, which replaces earlier content.
   */
  private void update(JEditorPane pane, String text, int index) {
    if (StringCheck.isStringBlank(text)) {
      if (index == 1) {
        text = "No Impressions have been submitted.";
        this.mInformationArea.enableInformationPane(index, true);
        this.mInformationArea.setPaneIcon(index, getIcon("/DrariNix/Gui/Icons/noimpressions.png"));
        updateToolTipAndTab(index, true);
      } else {
        this.mInformationArea.enableInformationPane(index, false);
        updateToolTipAndTab(index, false);
      }
    } else {
      if (index == 1) {
        this.mInformationArea.setPaneIcon(index, getIcon("/DrariNix/Gui/Icons/impressions.png"));
      }
      this.mInformationArea.enableInformationPane(index, true);
      updateToolTipAndTab(index, true);
    }
    pane.setText(text);
    // Theme colours and a 12-point Arial body rule are applied after each setText.
    HtmlUtilities.addHtmlBodyRule(pane, SyrobexTheme.getReportViewerForeground(), SyrobexTheme.getReportViewerBackground(), "Arial", 12);
    // Moves the caret to the start so each new text is shown from its beginning.
    pane.setCaretPosition(0);
  }

  /**
   * Only a pane that has text is selected; an index outside 0 to 2 does nothing.
   */
  private void updateToolTipAndTab(int index, boolean hasText) {
    switch (index) {
    case 0:
      if (hasText) {
        this.mInformationArea.setPaneToolTip(index, "Reports");
        this.mInformationArea.setSelectedPane(0);
      } else {
        this.mInformationArea.setPaneToolTip(index, "No report have been submitted");
      }
      break;
    case 1:
      if (hasText) {
        this.mInformationArea.setPaneToolTip(index, "Impressions");
        this.mInformationArea.setSelectedPane(1);
      } else {
        this.mInformationArea.setPaneToolTip(index, "No impressions have been submitted");
      }
      break;
    case 2:
      if (hasText) {
        this.mInformationArea.setPaneToolTip(index, "History");
        this.mInformationArea.setSelectedPane(2);
      } else {
        this.mInformationArea.setPaneToolTip(index, "No history have been submitted");
      }
      break;
    }
  }

  private JComponent getReportPane()
  {
    this.mReportsTextPane = new JEditorPane();
    return setupReportPane(this.mReportsTextPane);
  }

  private JComponent getHistoryPane()
  {
    this.mHistoryTextPane = new JEditorPane();
    return setupReportPane(this.mHistoryTextPane);
  }

  private JComponent getImpressionsPane()
  {
    this.mImpressionsTextPane = new JEditorPane();
    return setupReportPane(this.mImpressionsTextPane);
  }

  private JComponent setupReportPane(JEditorPane editorPane) {
    editorPane.setBackground(SyrobexTheme.getReportViewerBackground());
    editorPane.setForeground(SyrobexTheme.getReportViewerForeground());
    editorPane.setDisabledTextColor(SyrobexTheme.getReportViewerForeground());
    editorPane.addHyperlinkListener(this.mReportHyperlinkListener);
    editorPane.setContentType("text/html");
    editorPane.setEditable(false);

    return getTextAreaScrollPane(editorPane);
  }

  private JScrollPane getTextAreaScrollPane(JEditorPane editorPane) {
    // 20 and 30 are the ScrollPaneConstants values for showing the vertical and horizontal bars
    // only as needed.
    JScrollPane scrollPane = new JScrollPane(editorPane, 20, 30);

    Dimension size = scrollPane.getPreferredSize();
    // Caps the preferred size at 500 by 300; for example, 800 by 200 becomes 500 by 200, and
    // smaller sizes stay as they are.
    size.width = Math.min(size.width, 500);
    size.height = Math.min(size.height, 300);

    scrollPane.setPreferredSize(size);
    return scrollPane;
  }

  public Order getCurrentOrder()
  {
    // Looked up again on each call, so it is null when the current exam has no order.
    return (Order)this.mReportViewer.getOrderMap().get(this.mCurrentExamId);
  }

  public OrderHeader getCurrentOrderHeader()
  {
    // Can be non-null while getCurrentOrder is null, because the header map is built before orders
    // are filtered against it.
    return (OrderHeader)this.mReportViewer.getOrderHeaderMap().get(this.mCurrentExamId);
  }

  public String getCurrentExamId()
  {
    return this.mCurrentExamId;
  }

  public String getCurrentAccessionNumber()
  {
    // Set only when an order is found, so after an update to an exam without an order it still
    // holds the previous accession.
    return this.mCurrentAccessionNumber;
  }
}
