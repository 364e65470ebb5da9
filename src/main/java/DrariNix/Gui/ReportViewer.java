/*
 * Builds and drives the report viewer panel. The constructor wraps the report data in a model,
 * resolves which exam to open from the accession and requested procedure ID, and lays out the
 * panes; the order list then calls showExam on selection, and the reports pane toggles the export
 * and impression buttons. Window geometry, divider positions and the always-on-top choice are read
 * from and written back to the user preferences. Export, impression entry and view auditing act on
 * whatever order the reports pane currently shows.
 */
package DrariNix.Gui;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Export.LocalReportExporter;
import DrariNix.Export.ReportExportDialog;
import DrariNix.Export.ReportImageProvider;
import DrariNix.Export.ReportInformationProvider;
import DrariNix.Preferences.ReportViewerPreferenceProvider;
import DrariNix.Util.ReportViewerUtil;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.Patient;

import GuiUtilities.Icon.IconCache;

import UserXml.XmlUser;

import com.syrobex.lib.logging.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.Predicate;

/**
 * The report viewer screen: the patient's demographics on top, the list of the patient's orders
 * and the reports pane of the selected order below, and the command buttons that the owner window
 * places. Orders are keyed by exam ID (see {@link ReportViewerModel}).
 */
public class ReportViewer extends JPanel
{
  /**
   * Separate instances for birth and study dates, each locked on its own while in use below.
   */
  private static final SimpleDateFormat BIRTH_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
  private static final SimpleDateFormat STUDY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  private final JFrame mOwner;
  private final ReportViewerModel mModel;
  private final URL mReportServer;
  private final XmlUser mReportUser;
  private final ReportViewerPreferenceProvider mUserPreferences;
  private final ActionHandler mActionHandler;
  /**
   * Not final: updateReportImageProvider replaces it, and the export and key-image checks read it
   * when they run.
   */
  private ReportImageProvider mReportImageProvider;
  private final ExportConfiguration mExportConfiguration;
  private final File mReportsDirectory;
  private final OrderStatusProvider mOrderStatusProvider;
  private final Debug mDebug;
  private final IconCache mIconCache = new IconCache();
  /**
   * Views already recorded, searched by auditViewReport to skip repeats within the minute window.
   */
  private final List mAuditItems = new ArrayList();

  /**
   * Exam ID of the order to open, or null when no order matches; replaced by updateExamId.
   */
  private String mExamIdForUpdate;
  private ListOfOrdersPane mListOfOrdersPane;
  private ReportsPane mReportsPane;
  private JSplitPane mSplitPane;
  private JButton mExportButton;
  private JButton mImpressionButton;
  private JCheckBox mAlwaysOnTopCheckBox;
  /**
   * The one open impressions tool, or null once it has closed.
   */
  private ImpressionsTool mCurrentImpressionTool;

  public ReportViewer(JFrame owner, GartaTro.ReportViewer reportData, URL reportServer, XmlUser reportUser,
      String accessionNumber, String requestedProcedureId, ReportViewerPreferenceProvider userPreferences,
      ActionHandler actionHandler, ReportImageProvider reportImageProvider, ExportConfiguration exportConfiguration,
      File reportsDirectory, Predicate orderHeaderFilter, final Map orderStatusCodes, Debug debug, Locale locale)
  {
    super(new BorderLayout());
    this.mOwner = owner;
    this.mModel = new ReportViewerModel(reportData, orderHeaderFilter);
    this.mReportServer = reportServer;
    this.mReportUser = reportUser;
    this.mUserPreferences = userPreferences;
    this.mActionHandler = actionHandler;
    this.mReportImageProvider = reportImageProvider;
    this.mExportConfiguration = exportConfiguration;
    this.mReportsDirectory = reportsDirectory;
    this.mDebug = debug;
    // A null locale keeps the panel's inherited locale.
    if (locale != null) {
      setLocale(locale);
    }
    // The status shown is the site's description of the status code, or the raw status if the
    // site describes none.
    this.mOrderStatusProvider = new OrderStatusProvider()
    {
      public String getStatus(OrderHeader orderHeader)
      {
        // Looked up by the header's status config key, not by its raw status.
        Object description = orderStatusCodes == null ? null : orderStatusCodes.get(orderHeader.getStatusConfigKey());
        return description != null ? description.toString() : orderHeader.getStatus();
      }
    };
    // Needs the model, so it comes after mModel is set; it also runs before guiInit because the
    // list selects this exam at the end of layout.
    this.mExamIdForUpdate = findExamId(accessionNumber, requestedProcedureId);

    guiInit();
  }

  private void guiInit()
  {
    // The buttons are made first: the reports pane enables them as soon as it shows an order.
    this.mExportButton = createButton("Export", "EXPORT");
    this.mImpressionButton = createButton("Add Impression", "ADD_IMPRESSION");
    // The checkbox starts from the saved preference and sends ALWAYS_ON_TOP to the action handler
    // like the buttons.
    this.mAlwaysOnTopCheckBox = new JCheckBox("Always on top", this.mUserPreferences.isAlwaysOnTop());
    this.mAlwaysOnTopCheckBox.setActionCommand("ALWAYS_ON_TOP");
    this.mAlwaysOnTopCheckBox.addActionListener(this.mActionHandler);

    add(BorderLayout.NORTH, new PatientDemographicsPane(getPatient()));
    // The reports pane is built before the list pane because showExam, which the list calls on
    // selection, reads mReportsPane.
    this.mReportsPane = new ReportsPane(this);
    this.mListOfOrdersPane = new ListOfOrdersPane(this);
    this.mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.mListOfOrdersPane, this.mReportsPane);
    this.mSplitPane.setOneTouchExpandable(true);
    add(BorderLayout.CENTER, this.mSplitPane);
    // Selecting here, after both panes exist, shows the starting order; a null exam ID is passed
    // on unchanged.
    this.mListOfOrdersPane.selectExam(this.mExamIdForUpdate);
  }

  private JButton createButton(String label, String command)
  {
    JButton button = new JButton(label);
    button.setActionCommand(command);
    button.addActionListener(this.mActionHandler);
    return button;
  }

  /**
   * The exam ID of the order with the accession and requested procedure ID, of the best match on
   * the accession alone, or null if the patient has no such order.
   */
  private String findExamId(String accessionNumber, String requestedProcedureId)
  {
    // The map's keys are exam IDs. Example: with accession "a1" and no requested procedure ID, a
    // header keyed "K1" with accession "A1" matches and "K1" is returned, since case is ignored.
    for (Iterator i = getOrderHeaderMap().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry)i.next();
      OrderHeader oh = (OrderHeader)entry.getValue();
      if (oh.getAccession() != null && oh.getAccession().equalsIgnoreCase(accessionNumber)
          && (requestedProcedureId == null || requestedProcedureId.equals(oh.getRequestedProcedureId()))) {
        return (String)entry.getKey();
      }
    }
    // A null accession matches nothing in the loop above, since equalsIgnoreCase(null) is false,
    // and skips this fallback too, giving null.
    OrderHeader match = accessionNumber == null ? null : this.mModel.findBestMatchingOrderHeader(accessionNumber);
    return match == null ? null : getExamId(match);
  }

  String getExamId(OrderHeader orderHeader)
  {
    // The exam ID is the PACS key in IHE mode and the accession otherwise, the same keys the order
    // maps use.
    return this.mModel.isIheMode() ? orderHeader.getPacsKey() : orderHeader.getAccession();
  }

  /**
   * Only the impression and export buttons and the checkbox are shared fields, so their enabled
   * and selected states carry into this panel; the other two buttons are new on each call.
   */
  public JPanel createButtonsPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
    left.add(this.mAlwaysOnTopCheckBox);
    left.add(createButton("Change View", "CHANGE_VIEW"));
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    right.add(this.mImpressionButton);
    right.add(this.mExportButton);
    right.add(createButton("Close", "CLOSE"));
    panel.add(BorderLayout.WEST, left);
    panel.add(BorderLayout.EAST, right);
    return panel;
  }

  /**
   * Sizes and places the owner window, then restores the dividers and the always-on-top state.
   */
  public void restoreViewerWindowSettings(Dimension size, Point location)
  {
    this.mOwner.setSize(size);
    this.mOwner.setLocation(location);
    // validate lays the window out at its new size before the divider ratio is applied.
    this.mOwner.validate();
    updateDividerLocation(this.mSplitPane, this.mUserPreferences.getMainDividerLocation());
    this.mReportsPane.restorePaneSettings();
    this.mSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener()
    {
      public void propertyChange(java.beans.PropertyChangeEvent evt)
      {
        // Stores the divider as a ratio of the usable height. Example: a pane 610 high with a
        // 10-pixel divider gives 600; a divider at 150 is saved as 0.25. Events while hidden or
        // with no usable height are ignored, which also avoids dividing by zero.
        double height = mSplitPane.getHeight() - mSplitPane.getDividerSize();
        if (mSplitPane.isShowing() && height > 0) {
          mUserPreferences.setMainDividerLocation(Math.min(Math.max(mSplitPane.getDividerLocation() / height, 0.0D), 1.0D));
        }
      }
    });
    // Applies the saved choice to the checkbox and the window, writing the same value back to the
    // preferences.
    setAlwaysOnTop(this.mUserPreferences.isAlwaysOnTop());
  }

  /**
   * Sets the divider at a ratio of the pane's height once the pane is laid out.
   */
  public static void updateDividerLocation(final JSplitPane splitPane, final double location)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // The clamp matters because JSplitPane.setDividerLocation(double) throws
        // IllegalArgumentException outside 0 to 1; deferring with invokeLater lets pending layout
        // finish, since a proportional location only takes effect on a realized pane.
        splitPane.setDividerLocation(Math.min(Math.max(location, 0.0D), 1.0D));
      }
    });
  }

  public static String formatPatientBirthDate(Patient patient)
  {
    Calendar birthDate = patient.getBirthDate();
    if (birthDate == null) {
      return "";
    }
    // SimpleDateFormat keeps state while formatting, so the shared instance is locked for each
    // call.
    synchronized (BIRTH_DATE_FORMAT) {
      return BIRTH_DATE_FORMAT.format(birthDate.getTime());
    }
  }

  /**
   * The study date with its time when the header has one, else the date alone, else the given
   * text.
   */
  public static String formatOrderHeaderStudyDateTime(OrderHeader header, String unknown)
  {
    if (header.getStudyDateTime() != null) {
      // Locks the shared format object itself, so any other code locking it for the same reason is
      // excluded.
      synchronized (ReportViewerUtil.DEFAULT_DATETIME_FORMAT) {
        return ReportViewerUtil.DEFAULT_DATETIME_FORMAT.format(header.getStudyDateTime().getTime());
      }
    }
    if (header.getStudyDate() != null) {
      synchronized (STUDY_DATE_FORMAT) {
        return STUDY_DATE_FORMAT.format(header.getStudyDate().getTime());
      }
    }
    return unknown;
  }

  public Window getOwner()
  {
    return this.mOwner;
  }

  public ReportViewerPreferenceProvider getUserPreferences()
  {
    return this.mUserPreferences;
  }

  public String getExamIdForUpdate()
  {
    return this.mExamIdForUpdate;
  }

  public IconCache getIconCache()
  {
    return this.mIconCache;
  }

  public Map getOrderMap()
  {
    return this.mModel.getOrderMap();
  }

  public Map getOrderHeaderMap()
  {
    return this.mModel.getOrderHeaderMap();
  }

  public Patient getPatient()
  {
    return this.mModel.getReportData().getReportViewerHeader().getPatient();
  }

  public String getStudyDateLabel()
  {
    return this.mModel.getReportData().getReportViewerHeader().getOrderHeaderList().getStudyDateLabel();
  }

  public OrderStatusProvider getOrderStatusProvider()
  {
    return this.mOrderStatusProvider;
  }

  /** Shows the order with the exam ID in the reports pane; called when the list's selection changes. */
  void showExam(String examId)
  {
    // A null ID is ignored, and reselecting the exam already shown does not reload the reports
    // pane.
    if (examId != null && !examId.equals(this.mReportsPane.getCurrentExamId())) {
      this.mReportsPane.update(examId);
    }
  }

  public void updateExamId(String accessionNumber, String requestedProcedureId)
  {
    // Unlike showExam, the reports pane is updated even when this is the exam already shown.
    this.mExamIdForUpdate = findExamId(accessionNumber, requestedProcedureId);
    this.mListOfOrdersPane.selectExam(this.mExamIdForUpdate);
    this.mReportsPane.update(this.mExamIdForUpdate);
  }

  public void updateReportImageProvider(ReportImageProvider reportImageProvider)
  {
    this.mReportImageProvider = reportImageProvider;
  }

  public void setExportButtonsEnabled(boolean enabled)
  {
    this.mExportButton.setEnabled(enabled);
  }

  public void enableImpression(boolean enabled)
  {
    // The button stays disabled without a report server and a user, whatever the caller asks.
    this.mImpressionButton.setEnabled(enabled && this.mReportServer != null && this.mReportUser != null);
  }

  /**
   * Records that the user viewed the report of the accession; views of the same report within a
   * minute of a recorded one are not recorded again.
   */
  public void auditViewReport(String accessionNumber)
  {
    String userName = this.mReportUser == null ? "" : this.mReportUser.getUsername();
    // Null user names and accessions become empty strings, since the audit item's equals calls
    // equals on both.
    ReportViewerReportAuditItem item = new ReportViewerReportAuditItem(userName == null ? "" : userName,
        accessionNumber == null ? "" : accessionNumber);
    // Example: a view at 0 s is recorded; a second at 30 s equals it and is skipped; one at 90 s
    // is more than 60000 ms from the first and is recorded.
    if (this.mAuditItems.contains(item)) {
      return;
    }
    this.mAuditItems.add(item);
    this.mDebug.printAlways("Report viewed: user [" + userName + "] accession [" + accessionNumber + "]");
  }

  public void showExportDialog()
  {
    final Order order = this.mReportsPane.getCurrentOrder();
    final OrderHeader header = this.mReportsPane.getCurrentOrderHeader();
    // Without both a shown order and its header nothing happens.
    if (order == null || header == null) {
      return;
    }
    LocalReportExporter exporter = new LocalReportExporter(getPatient(), getOrderMap(), getOrderHeaderMap(),
        this.mReportImageProvider, this.mOrderStatusProvider, this.mReportsPane.getCurrentExamId(),
        this.mModel.isIheMode(), this.mExportConfiguration);
    ReportExportDialog dialog = new ReportExportDialog(this.mOwner, createReportInformationProvider(order, header),
        exporter, this.mReportsDirectory, true);
    dialog.setVisible(true);
  }

  private ReportInformationProvider createReportInformationProvider(final Order order, final OrderHeader header)
  {
    // Only IHE mode has a study UID, so outside it the provider reports no key images.
    final String studyUid = this.mModel.isIheMode() ? header.getPacsKey() : null;
    return new ReportInformationProvider()
    {
      public String getPatientName() { return getPatient().getName(); }
      public String getPatientId() { return getPatient().getId(); }
      public String getAccessionNumber() { return order.getAccession(); }
      public String getRequestedProcedureId() { return order.getRequestedProcedureId(); }
      public String getModality() { return header.getModality(); }
      public String getStudyDescription() { return header.getDescription(); }
      // Counts all orders in the map, not the shown one: one or none counts as single, more as
      // multiple.
      public boolean containsSingleOrder() { return getOrderMap().size() <= 1; }
      public boolean containsRequestedProcedureId() { return order.getRequestedProcedureId() != null; }
      public boolean containsMultipleReports() { return getOrderMap().size() > 1; }
      public boolean keyImageOrderSelected() { return currentStudyHasImages(); }
      public boolean mainStudyHasImage() { return currentStudyHasImages(); }
      public boolean currentStudyHasImages()
      {
        return studyUid != null && mReportImageProvider != null && mReportImageProvider.getKeyImageCount(studyUid) > 0;
      }
    };
  }

  public boolean isAlwaysOnTopChecked()
  {
    return this.mAlwaysOnTopCheckBox.isSelected();
  }

  public void setAlwaysOnTop(boolean alwaysOnTop)
  {
    // Keeps the checkbox, the saved preference and the window in step.
    this.mAlwaysOnTopCheckBox.setSelected(alwaysOnTop);
    this.mUserPreferences.setAlwaysOnTop(alwaysOnTop);
    this.mOwner.setAlwaysOnTop(alwaysOnTop);
  }

  /** Applies the checkbox again, after the window was shown or brought back. */
  public void resetAlwaysOnTop()
  {
    this.mOwner.setAlwaysOnTop(isAlwaysOnTopChecked());
  }

  public void changeView()
  {
    this.mReportsPane.changeInformationAreaView();
  }

  /**
   * A new tool for the order shown now; it stays the current tool until it is closed.
   */
  public ImpressionsTool createImpressionsTool()
  {
    if (this.mCurrentImpressionTool != null) {
      // Only one tool is open at a time; opening a new one disposes the old.
      this.mCurrentImpressionTool.dispose();
    }
    final ImpressionsTool tool = new ImpressionsTool(this, this.mReportsPane.getCurrentOrder(), this.mReportServer,
        this.mReportUser, this.mModel.isImpressionAlertFeatureSupported());
    tool.addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosed(java.awt.event.WindowEvent e)
      {
        // The old tool's close event can arrive after the new tool is set, so only the tool still
        // current clears the field.
        if (mCurrentImpressionTool == tool) {
          mCurrentImpressionTool = null;
        }
      }
    });
    this.mCurrentImpressionTool = tool;
    return tool;
  }

  public ImpressionsTool getCurrentImpressionTool()
  {
    return this.mCurrentImpressionTool;
  }

  /** Shows a submitted impression at once, after the ones the server sent. */
  void impressionSubmitted(Order order, String impressionHtml)
  {
    String impression = order.getImpression();
    // Example: an impression "A" plus a submitted "B" becomes "A<hr>B"; a null or blank impression
    // is replaced by "B". The pane is then redrawn for the exam it already shows.
    order.setImpression(impression == null || impression.trim().length() == 0 ? impressionHtml : impression + "<hr>" + impressionHtml);
    this.mReportsPane.update(this.mReportsPane.getCurrentExamId());
  }

  Debug getDebug()
  {
    return this.mDebug;
  }
}
