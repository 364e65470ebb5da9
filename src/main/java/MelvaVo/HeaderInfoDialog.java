package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Panel.InfoPanelBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SwingWorker;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**************************************************************************************************
 * Dialog that displays information about the current series and image.
 *************************************************************************************************/
public class HeaderInfoDialog extends EnhancedDialog {
    // The current image.
    private ImageView imageView;

    // Context information about the currently loaded series
    private SessionSeries keyImageSeries;
    /**
     * When the dataset has no key image series, the constructor points keyImageSeries at this same
     * object, so isDifferentSeries() compares references to tell whether two separate series are
     * shown.
     */
    private SessionSeries originalSeries;
    private SeriesHeader seriesHeader;
    private String sopInstanceUid;

    // The viewer context
    private ToolContext viewerContext;

    // The tabbed pane that holds the header, info tabs
    private JTabbedPane tabbedPane;

    // Dialog buttons
    private JButton closeButton;

    // DICOM Info tab components
    private JButton refreshButton;
    private JButton copyButton;
    private JTextArea headerTextArea;

    /**********************************************************************************************
     * Constructor
     *********************************************************************************************/
    public HeaderInfoDialog(ToolContext newViewerContext) {
        super(newViewerContext, "Header Info", true);

        // Save the viewer context
        viewerContext = newViewerContext;

        // Get the current image
        imageView = viewerContext.getSelectedImageView();

        // Get context information for the currrent series.
        keyImageSeries = imageView.getDataset().getDataset();
        // The render context is read once more below, because the two branches look up the SOP
        // instance UID in different headers.
        originalSeries = imageView.getRenderContext().getImageModel().getDataset();
        ImageViewport renderContext = imageView.getRenderContext();
        ImageSeries seriesModelContext = renderContext.getSeriesModel();

        // If there is no key image series then there is only one series displayed, the original
        // series.
        if (keyImageSeries == null) {
            // Aliasing keyImageSeries lets later code use it unconditionally. isDifferentSeries()
            // then returns false, and only one plain "Series" section is shown.
            keyImageSeries = originalSeries;

            // In this branch the primary image id is first resolved through the series model and
            // then looked up in the image model's header.
            ImageId imageIndex = seriesModelContext.resolveImageId(renderContext.getPrimaryImageId());
            sopInstanceUid = renderContext.getImageModel().getSeriesHeader().getImageSopInstanceUid(imageIndex);
        }

        // Otherwise get the SOP instance for the current working image.
        else {
            // With a key image series, the primary image id is used as it stands against the
            // series model's header, with no resolving step.
            ImageId imageIndex = renderContext.getPrimaryImageId();
            sopInstanceUid = seriesModelContext.getSeriesHeader().getImageSopInstanceUid(imageIndex);
        }

        // Get a more convininent reference to the series header information
        seriesHeader = keyImageSeries.getSeriesHeader();

        // Set the contents
        Container contentPane = getContentPane();
        // Building the tabs also starts the DICOM header load, so retrieval begins while the
        // dialog is still being constructed.
        contentPane.add(createInfoTabs(), BorderLayout.CENTER);
        addCloseBar(contentPane);
        setContentPane(contentPane);
        // Size and location are restored from screen fractions that dispose() saves on every close
        // path.
        setSize(getSavedSize());
        setLocation(getSavedLocation());
        setResizable(true);
    }

    /**********************************************************************************************
     * Creates the tabs that display header information and DICOM tags. Tabs are added with
     * tabbedPane.addTab(); afterwards the pane is passed on with:
     * viewerContext.addTabs(DialogType.HEADER_INFO_DIALOG, tabbedPane);
     * 
     * @return component containing the tabs
     *********************************************************************************************/
    private Component createInfoTabs() {
        // This field must be assigned here, because selectTab() depends on it.
        tabbedPane = new JTabbedPane();

        // Field initializers of the anonymous panel run before its instance initializer, so
        // builder is already set when the sections below are added.
        tabbedPane.addTab("Header Information", IconLoader.getIcon("image.png"), new JPanel() {
            public InfoPanelBuilder builder = new InfoPanelBuilder(this);

            {
                // Set a border
                setBorder(new EmptyBorder(4, 4, 4, 4));

                // Add each section
                addPatientSection();
                addStudySection();
                // The key image series section is added before the original series section, and
                // only when the two are distinct objects.
                if (isDifferentSeries()) {
                    addSeriesSection(keyImageSeries, true);
                }
                addSeriesSection(originalSeries, false);
                addImageSection();
                builder.addFiller();
            }

            private boolean isDifferentSeries() {
                return keyImageSeries != originalSeries;
            }

            private void addPatientSection() {
                JLabel headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Patient", "/Viewer/Gui/Icons/patient.png"));
                builder.addSeparator(headerLabel);
                builder.addLine("Name", seriesHeader.getPatientName());
                builder.addLine("Sex", seriesHeader.getPatientSex());
                builder.addLine("Age", seriesHeader.getPatientAge());
                // The birth date goes through the viewer's date formatter, while the other dates
                // in this dialog use Date.toString().
                builder.addLine("Birth Date", viewerContext.initCloseWindowAction().getDateFormatter().formatParsed(seriesHeader
                                                                                                    .getPatientBirthDate()));
                builder.addLine("ID (M.R.N.)", seriesHeader.getPatientId());
            }

            private void addStudySection() {
                JLabel headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Study", "/Viewer/Gui/Icons/study.png"));
                builder.addSeparator(headerLabel);
                builder.addLine("Description", seriesHeader.getStudyDescription());
                Date date = keyImageSeries.getStudy().getStudyDate();
                // The Date row is left out entirely when the study has no date.
                if (date != null) {
                    builder.addLine("Date", date.toString());
                }
                builder.addLine("Instance UID", seriesHeader.getStudyInstanceUid());
                builder.addLine("ID", seriesHeader.getStudyId());
                builder.addLine("Accession Number", seriesHeader.getStudyAccessionNumber());
                builder.addLine("Referring Physician", seriesHeader.getStudyReferringPhysiciansName());
            }

            private void addSeriesSection(SessionSeries series, boolean isKeyImageSeries) {
                JLabel headerLabel;
                if (isKeyImageSeries) {
                    headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Key Image Series", "/Viewer/Gui/Icons/key-image-frame-icon.png"));
                } else if (isDifferentSeries()) {
                    headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Original Series", "/Viewer/Gui/Icons/series.png"));
                } else {
                    headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Series", "/Viewer/Gui/Icons/series.png"));
                }
                builder.addSeparator(headerLabel);

                // A null series still gets its section header, followed by a single "not found"
                // value.
                if (series == null) {
                    builder.addValue("not found");
                    return;
                }

                SeriesHeader series_header = series.getSeriesHeader();
                builder.addLine("Description", series_header.getSeriesDescription());
                builder.addLine("Modality", series_header.getSeriesModality());
                builder.addLine("Number", series_header.getSeriesNumber());
                if (series.getSeriesDate() != null) {
                    builder.addLine("Date", series.getSeriesDate().toString());
                }
                builder.addLine("Instance UID", series_header.getSeriesInstanceUid());
                builder.addLine("Institution", series_header.getSeriesInstitutionName());
            }

            private void addImageSection() {
                JLabel headerLabel = new JLabel(GuiUtilities.getHtmlLabel("Image", "/Viewer/Gui/Icons/image.png"));
                builder.addSeparator(headerLabel);

                // If the UID is not found, the instance and acquisition rows are skipped, but the
                // Instance UID row below is still added.
                ImageId imageIndex = seriesHeader.findImageId(sopInstanceUid, -1);
                if (imageIndex != null) {
                    // Rows whose value is blank are omitted rather than shown empty.
                    String instanceNumber = seriesHeader.getElementUiString(imageIndex, 0x001ae);
                    if (!StringCheck.isStringBlank(instanceNumber)) {
                        builder.addLine("Instance Number", instanceNumber);
                    }
                    Date acquisitionDate = SeriesHeaderUtils.getAcquisitionDateTime(seriesHeader, imageIndex);
                    if (acquisitionDate != null) {
                        builder.addLine("Acquisition Date", acquisitionDate.toString());
                    }
                    String acquistionNumber = seriesHeader.getElementUiString(imageIndex, 0x001ad);
                    if (!StringCheck.isStringBlank(acquistionNumber)) {
                        builder.addLine("Acquisition Number", acquistionNumber);
                    }
                }

                builder.addLine("Instance UID", sopInstanceUid);

                ImageParameters imageParams = imageView.getRenderContext().getImageParameters();
                builder.addLine("Acquired Matrix Size", imageParams.getWidth() + "x"
                        + imageParams.getHeight());

                // This turns the index into a one-based count. For example, index 4 in a source of
                // 10 images shows "5/10".
                int currentImageNumber = 1 + imageView.getRenderContext().getPrimaryImageRef().getPosition();
                int totalImages = imageView.getViewport().getImage().getImageCount();

                builder.addLine("Image Number/Total", currentImageNumber + "/" + totalImages);
            }
        });
        // The first tab is selected before the DICOM tab is added, so the dialog opens on Header
        // Information.
        tabbedPane.setSelectedIndex(0);

        tabbedPane.addTab("DICOM Header", IconLoader.getIcon("headerinfo.png"), createDicomHeaderPanel());

        // Registration runs after both tabs are added, so the registered pane holds the complete
        // tab set.
        viewerContext.addTabs(DialogType.HEADER_INFO_DIALOG, tabbedPane);
        return tabbedPane;
    }

    // Updates the look of the header text area, invoked on initialization, and UI updates.
    private void applyTheme(boolean isError) {
        // The JTextArea constructor calls updateUI() before the headerTextArea field is assigned,
        // so this guard must stay.
        if (headerTextArea == null) { // Ignore UI updates occuring before initalization
            return;
        }

        // The background is the same for errors and normal text; each theme key falls back to the
        // colour given here when it is unset.
        headerTextArea.setBackground(ThemeUtils.getThemeColor("DicomHeaderInfo.Background", new Color(204, 204, 204)));

        if (isError) {

            headerTextArea.setForeground(ThemeUtils.getThemeColor("DicomHeaderInfo.Error.Foreground", Color.RED));
        } else {
            headerTextArea.setForeground(ThemeUtils.getThemeColor("DicomHeaderInfo.Foreground", Color.BLACK));
        }
    }

    /**********************************************************************************************
     * Creates the DICOM Header tab panel
     * 
     * @return panel
     *********************************************************************************************/
    private Component createDicomHeaderPanel() {
        // The header load is started only after headerTextArea exists, because startHeaderLoad()
        // writes its placeholder message into it.
        JPanel dicomPanel = new JPanel(new BorderLayout());

        // updateUI() resets colours on a look-and-feel change. This override re-applies the theme
        // afterwards, always with the non-error colours.
        headerTextArea = new JTextArea() {
            public void updateUI() {
                super.updateUI();
                updateTheme(HeaderInfoDialog.this, false);
            }
        };
        headerTextArea.setEditable(false);
        headerTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

        // Create the button panel
        Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        buttonPanel.add(Box.createGlue());

        refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // Refresh builds a new loader and starts it again through startHeaderLoad().
                triggerLoad(HeaderInfoDialog.this);
            }
        }

                                        );

        copyButton = new JButton("Copy to Clipboard");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                triggerCopy(HeaderInfoDialog.this);
            }
        }

                                     );

        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createGlue());
        buttonPanel.add(copyButton);
        buttonPanel.add(Box.createGlue());

        dicomPanel.add(BorderLayout.CENTER, new JScrollPane(headerTextArea));
        dicomPanel.add(BorderLayout.SOUTH, buttonPanel);

        // Begin loading the header
        startHeaderLoad();

        return dicomPanel;
    }

    /**********************************************************************************************
     * Adds the close button bar onto this dialog's main panel.
     * 
     * @param container to add close button bar
     *********************************************************************************************/
    private void addCloseBar(Container container) {
        // Create the button panel
        Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPanel.add(Box.createGlue());

        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ok();
            }
        }

                                      );
        // Making Close the default button means Enter closes the dialog through ok().
        getRootPane().setDefaultButton(closeButton);

        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createGlue());

        // Add the button panel
        container.add(BorderLayout.SOUTH, buttonPanel);
    }

    /**********************************************************************************************
     * Called as the OK part of the dialog. By convention, this action is performed when the user
     * presses enter. Here ok() does the same as cancel(), ie. ok() will dispose of the dialog.
     *********************************************************************************************/
    public void ok() {
        // ok() and cancel() both end in dispose(), so size and position are saved however the
        // dialog is closed.
        dispose();
    }

    /**********************************************************************************************
     * Called to dispose of the dialog. Make this object disappear off the face of the screen. Save
     * the current size of the dialog.
     *********************************************************************************************/
    public void cancel() {
        dispose();
    }

    /**********************************************************************************************
     * Disposes of the dialog. Save size and position before super's dispose
     *********************************************************************************************/
    public void dispose() {
        // Size and position are saved before super.dispose(), while the window's current bounds
        // are still being read from this dialog.
        saveSize();
        savePosition();
        super.dispose();
    }

    /**********************************************************************************************
     * Sets the size of the dialog according to a saved preference.
     * 
     * @return the saved size, as fractions of the screen size.
     *********************************************************************************************/
    private Dimension getSavedSize() {
        // The stored fractions are scaled by the screen size and truncated. For example, 0.5 of a
        // 1920-pixel width gives 960.
        Dimension screenSize = GuiUtilities.getScreenSize();
        DisplaySettings settings = viewerContext.initCloseWindowAction();
        return new Dimension((int) (AppearancePreferenceStore.getHeaderInfoWindowWidth(settings.getPreferenceNode()) * screenSize.getWidth()),
                                 (int) (AppearancePreferenceStore.getHeaderInfoWindowHeight(settings.getPreferenceNode()) * screenSize.getHeight()));
    }

    /**********************************************************************************************
     * Convenience method to save the size of the dialog.
     *********************************************************************************************/
    private void saveSize() {
        Dimension screenSize = GuiUtilities.getScreenSize();
        DisplaySettings settings = viewerContext.initCloseWindowAction();
        // getWidth() is an int but screenSize.getWidth() is a double, so the division is not
        // integer division. For example, 960 / 1920 stores 0.5.
        AppearancePreferenceStore.setHeaderInfoWindowWidth(settings.getPreferenceNode(), getWidth() / screenSize.getWidth());
        AppearancePreferenceStore.setHeaderInfoWindowHeight(settings.getPreferenceNode(), getHeight() / screenSize.getHeight());
    }

    /**********************************************************************************************
     * Convenience method to save the position of the dialog.
     *********************************************************************************************/
    private void savePosition() {
        Point location = getLocation();
        Dimension screenSize = GuiUtilities.getScreenSize();
        DisplaySettings settings = viewerContext.initCloseWindowAction();
        // Position is stored as a screen fraction, the same way as size. For example, x = 480 on a
        // 1920-pixel screen stores 0.25.
        AppearancePreferenceStore.setHeaderInfoWindowX(settings.getPreferenceNode(), (double) location.x / screenSize.getWidth());
        AppearancePreferenceStore.setHeaderInfoWindowY(settings.getPreferenceNode(), (double) location.y / screenSize.getHeight());
    }

    /**********************************************************************************************
     * Sets the location of the dialog according to a saved preference.
     * 
     * @return the saved location of the dialog.
     *********************************************************************************************/
    private Point getSavedLocation() {
        Dimension screenSize = GuiUtilities.getScreenSize();
        DisplaySettings settings = viewerContext.initCloseWindowAction();
        // The cast truncates toward zero, so a restored position can be up to a pixel left of or
        // above the saved one.
        int x = (int) (AppearancePreferenceStore.getHeaderInfoWindowX(settings.getPreferenceNode()) * screenSize.width);
        int y = (int) (AppearancePreferenceStore.getHeaderInfoWindowY(settings.getPreferenceNode()) * screenSize.height);
        return new Point(x, y);
    }

    /**********************************************************************************************
     * Starts loading the header for the given series.
     *********************************************************************************************/
    private void startHeaderLoad() {
        // Disable refresh while loading and clear out the previous info
        SwingWorker headerLoader = new DicomHeaderLoader(this, new DicomHeaderDump(viewerContext.getContext(), keyImageSeries,
                                                                                      sopInstanceUid));
        // Refresh stays disabled until setRefreshEnabled(true) is called; this class never calls
        // it with true itself.
        setRefreshEnabled(false);
        showMessage("Retrieving DICOM Header..");

        // The placeholder message is set before start(), so it is already in place when the worker
        // begins.
        headerLoader.start();
    }

    /**********************************************************************************************
     * Copies the selected text in the text area to the system clipboard. If no text is selected
     * then all text is copied to the clipboard.
     *********************************************************************************************/
    private void copySelection() {
        // With no selection, everything is copied, and then the selection is collapsed to its
        // start, leaving the caret at the top.
        if (headerTextArea.getSelectedText() == null) {
            headerTextArea.selectAll();
            headerTextArea.copy();

            // Unselect
            headerTextArea.setSelectionEnd(headerTextArea.getSelectionStart());
        } else {
            headerTextArea.copy();
        }
    }

    /**********************************************************************************************
     * Displays an error message in the the text area
     * 
     * @param exceptionStackTrace for the retrieve exception
     *********************************************************************************************/
    public void showError(String exceptionStackTrace) {
        // Display exception information
        headerTextArea.setText(exceptionStackTrace);
        // Errors use the error foreground colour. The caret is reset so a long stack trace is
        // shown from its first line.
        applyTheme(true);
        // Move the caret back to the start of the text.
        headerTextArea.setCaretPosition(0);
    }

    /**********************************************************************************************
     * Displays a message in the the text area
     * 
     * @param message the message to display
     *********************************************************************************************/
    public void showMessage(String message) {
        // Display message
        headerTextArea.setText(message);
        applyTheme(false);

        // Move the caret back to the start of the text.
        headerTextArea.setCaretPosition(0);
    }

    /**********************************************************************************************
     * Gives the refresh button a mode (enabled/disabled)
     * 
     * @param enabled true to enable the refresh button, false other wise
     *********************************************************************************************/
    public void setRefreshEnabled(boolean enabled) {
        refreshButton.setEnabled(enabled);
    }

    /**********************************************************************************************
     * Opens the header info dialog, with the specified tab selected on startup.
     * 
     * @param component The particular tab component to begin the dialog on.
     *********************************************************************************************/
    public void selectTab(Component component) {
        // This both selects the tab and shows the dialog, so callers don't call setVisible()
        // separately.
        tabbedPane.setSelectedComponent(component);
        setVisible(true);
    }

    /**********************************************************************************************
     * Gets the key image series, or the original series if there is no key image series.
     * 
     * @return The key image series.
     *********************************************************************************************/
    public static SessionSeries getKeyImageSeries(HeaderInfoDialog receiver) {
        // This never differs from the original series when the dataset had no key image series,
        // and it is null only if that original series was null.
        return receiver.keyImageSeries;
    }

    /**********************************************************************************************
     * Gets the original series.
     * 
     * @return The original series.
     *********************************************************************************************/
    public static SessionSeries getOriginalSeries(HeaderInfoDialog receiver) {
        return receiver.originalSeries;
    }

    /**********************************************************************************************
     * Gets the stored series header.
     * 
     * @return The series header.
     *********************************************************************************************/

    public static SeriesHeader getSeriesHeader(HeaderInfoDialog receiver) {
        return receiver.seriesHeader;
    }

    // Updates the look of the header text area, invoked on initialization, and UI updates.
    public static void updateTheme(HeaderInfoDialog receiver, boolean isError) {
        receiver.applyTheme(isError);
    }

    public static void triggerLoad(HeaderInfoDialog receiver) {
        receiver.startHeaderLoad();
    }
    public static void triggerCopy(HeaderInfoDialog receiver) {
        receiver.copySelection();
    }

    public static ToolContext getViewerContext(HeaderInfoDialog receiver) {
        return receiver.viewerContext;
    }
    public static String getSopInstanceUid(HeaderInfoDialog receiver) {
        return receiver.sopInstanceUid;
    }

    public static ImageView getImageView(HeaderInfoDialog receiver) {
        return receiver.imageView;
    }

}
