/*
 * Shows the study details from a ReportInformationProvider in a dialog, lets the user choose PDF
 * export options, and writes the PDF through a ReportExporter. Save asks for a target with a file
 * chooser, runs the export in a cancellable worker, then closes the dialog and records the file.
 * View exports to a temporary file and opens it with UrlLauncher. Both paths copy the checkbox
 * states into the one shared exporter right before exporting. A static field holds the last save
 * folder and is shared by every instance.
 */
package DrariNix.Export;

import FileUtilities.FileNaming;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Icon.IconCache;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerControllerUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class ReportExportDialog extends EnhancedDialog
                                implements ActionListener
{
    /**
     * Prefix handed to UrlLauncher together with the PDF URL when a report is viewed.
     */
    public static final String URL_FILE_PREFIX = "reportViewer";
    private static final ImageIcon mPdfIcon = new IconCache().getImageIcon(
        "/DrariNix/Gui/Icons/pdf-format.png"
    );
    /**
     * Static, so the folder of the last saved report is shared by every dialog in the JVM. It
     * starts at the user's home directory.
     */
    private static File mInitialDirectory =
            new File(System.getProperty("user.home"));

    private ReportInformationProvider mReportInformationProvider;
    /**
     * Initial checked state of the impressions box, taken from the constructor's printImpressions
     * argument.
     */
    private boolean mIncludeImpressionsByDefault;

    /**
     * Folder for View's temporary PDFs. It is never null after initTempDirectory runs.
     */
    private File mTempDirectory;
    /**
     * Stays null until a Save export succeeds, so getExportedReportFile returns null after a
     * cancel, a failure or a View.
     */
    private File mExportedReportFile = null;
    private JCheckBox mIncludeAllReportsCheckBox;
    private JCheckBox mIncludeKeyImagesCheckBox;
    private JCheckBox mIncludeImpressionsCheckBox;
    private JCheckBox mIncludeHistoryCheckBox;
    private JButton mExportButton;
    private JButton mViewButton;
    private JButton mCancelButton;

    private final ReportExporter mReportExporter;

    /**
     * Same as the full constructor with impressions unchecked by default.
     */
    public ReportExportDialog(Frame owner, ReportInformationProvider reportInformationProvider,
            ReportExporter reportExporter, File tempDirectory)
    {
        this(owner, reportInformationProvider, reportExporter, tempDirectory, false);
    }

    public ReportExportDialog(Frame owner,
            ReportInformationProvider reportInformationProvider,
            ReportExporter reportExporter, File tempDirectory, boolean printImpressions)
    {
        super(owner, "Export PDF Report(s)", true);
        mReportInformationProvider = reportInformationProvider;
        mReportExporter = reportExporter;
        mIncludeImpressionsByDefault = printImpressions;
        // The provider and exporter fields must be set before init, because building the panes
        // queries both of them.
        init(owner, tempDirectory);
    }

    /**
     * Builds the content, then packs so the preferred height is known. It keeps that height but
     * fixes the width at 500 pixels before centering on the owner.
     */
    private void init(Window owner, File tempDirectory)
    {
        initTempDirectory(tempDirectory);
        guiInit();
        pack();
        setSize(500, (int) getPreferredSize().getHeight());
        setResizable(true);
        GuiUtilities.centerWindowOnParent(owner, this);
    }

    /**
     * Uses the given directory only if it is non-null, an existing directory and writable.
     * Otherwise it logs a warning and falls back to the java.io.tmpdir system property.
     */
    private void initTempDirectory(File tempDirectory)
    {
        if ((tempDirectory != null) &&
                tempDirectory.isDirectory() &&
                tempDirectory.canWrite())
        {
            mTempDirectory = tempDirectory;
        }
        else
        {
            String systemTempDirectory = System.getProperty("java.io.tmpdir");
            String message = "Could not use given temporary directory: " +
                    ((tempDirectory == null) ? "null" : tempDirectory.getAbsolutePath()) +
                    ". Using default temporary directory instead: " +
                    systemTempDirectory;
            DebugManager.getDefault().printWarning(message);
            mTempDirectory = new File(systemTempDirectory);
        }
    }

    private void guiInit()
    {
        JPanel basePanel = new JPanel(new BorderLayout());
        basePanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        createInfoPane(basePanel);
        createOptionPane(basePanel);
        createControlButton(basePanel);
        setContentPane(basePanel);
    }

    private void createInfoPane(JPanel basePanel)
    {
        // The border is set in updateUI, not once, so the themed colors are applied again whenever
        // the look and feel changes.
        JPanel infoPanel = new JPanel(new ParagraphLayout())
        {
            public void updateUI()
            {
                super.updateUI();
                setBorder(GuiUtilities.getTitledBorder(" Study Information ",
                        ThemeUtils.getThemeColor("Group.Border.highlight", Color.ORANGE),
                        ThemeUtils.getThemeColor("Group.Border.shadow", Color.BLACK),
                        3));
            }
        };
        infoPanel.add(new JLabel("Patient Name :"));
        infoPanel.add(createLabel(mReportInformationProvider.getPatientName()));
        infoPanel.add(new JLabel("Patient ID :"), ParagraphLayout.NEW_PARAGRAPH);
        infoPanel.add(createLabel(mReportInformationProvider.getPatientId()));
        infoPanel.add(new JLabel("Accession Number :"), ParagraphLayout.NEW_PARAGRAPH);
        infoPanel.add(createLabel(mReportInformationProvider.getAccessionNumber()));
        // The Requested Procedure ID row appears only when the provider reports that it has one.
        if (mReportInformationProvider.containsRequestedProcedureId())
        {
            infoPanel.add(new JLabel("Requested Procedure ID :"), ParagraphLayout.NEW_PARAGRAPH);
            infoPanel.add(createLabel(mReportInformationProvider.getRequestedProcedureId()));
        }
        infoPanel.add(new JLabel("Modality :"), ParagraphLayout.NEW_PARAGRAPH);
        infoPanel.add(createLabel(mReportInformationProvider.getModality()));
        infoPanel.add(new JLabel("Study Description :"), ParagraphLayout.NEW_PARAGRAPH);
        infoPanel.add(createLabel(mReportInformationProvider.getStudyDescription()));
        basePanel.add(BorderLayout.NORTH, infoPanel);
    }

    /**
     * Builds a value label whose themed foreground color is applied again on each UI update,
     * falling back to blue.
     */
    private JLabel createLabel(String label)
    {
        return new JLabel(label)
        {
            public void updateUI()
            {
                super.updateUI();
                setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
            }
        };
    }

    private void createOptionPane(JPanel basePanel)
    {
    	String groupLabel, keyImageOption, impressionsOption, clinicalHistoryOption;
		// With a template the boxes force sections on top of the template, so the wording changes.
		// The exporter receives the same four flags either way.
		if (mReportExporter.usesTemplate()) {
			groupLabel = " Override Default Template and Always Include: ";
			keyImageOption = "Key Images";
			impressionsOption = "Impressions";
			clinicalHistoryOption = "Clinical History";
		} else {
			groupLabel = " Export Options ";
			keyImageOption = "Include Key Images";
			impressionsOption = "Include Impressions";
			clinicalHistoryOption = "Include Clinical History";
		}

        // options pane
        mIncludeAllReportsCheckBox = new JCheckBox("Include all reports", false);
        // The dialog listens to this box so it can re-evaluate the key-image box whenever it is
        // toggled.
        mIncludeAllReportsCheckBox.addActionListener(this);
        // Key images start from the exporter's own default, impressions from the constructor flag,
        // and history starts unchecked.
        mIncludeKeyImagesCheckBox = new JCheckBox(keyImageOption, mReportExporter.selectKeyImages());
        mIncludeImpressionsCheckBox = new JCheckBox(impressionsOption, mIncludeImpressionsByDefault);
        mIncludeHistoryCheckBox = new JCheckBox(clinicalHistoryOption);
        // With at most one report there is nothing more to include, so the box is greyed out and
        // stays unchecked.
        if (!mReportInformationProvider.containsMultipleReports()) {
             mIncludeAllReportsCheckBox.setEnabled(false);
        }
        // This must run after all four boxes exist, because hasKeyImages reads the all-reports box
        // and the key-image box may be cleared and disabled here.
        updateKeyImageCheckBox();

        Box optionBox = new Box(BoxLayout.Y_AXIS);
        optionBox.setBorder(GuiUtilities.getTitledBorder(groupLabel, 3));
        optionBox.add(mIncludeKeyImagesCheckBox);
        optionBox.add(Box.createGlue());
        optionBox.add(mIncludeImpressionsCheckBox);
        optionBox.add(Box.createGlue());
        optionBox.add(mIncludeHistoryCheckBox);
        optionBox.add(Box.createGlue());
        // The all-reports box is shown only if the exporter supports it. If hidden, it stays
        // unchecked, so exports pass printAll false.
        if (mReportExporter.supportsExportingAllOrders()) {
	        optionBox.add(mIncludeAllReportsCheckBox);
	        optionBox.add(Box.createGlue());
        }
        basePanel.add(BorderLayout.CENTER, optionBox);
    }

    /**
     * Builds the Save, View and Cancel row, with glue between the buttons to spread them evenly.
     * This dialog handles all three clicks in actionPerformed.
     */
    private void createControlButton(JPanel basePanel)
    {
        Box controlBox = new Box(BoxLayout.X_AXIS);
        controlBox.setBorder(new EmptyBorder(8, 8, 8, 8));
        controlBox.add(Box.createGlue());
        mExportButton = new JButton("Save");
        mExportButton.addActionListener(this);
        mViewButton = new JButton("View");
        mViewButton.addActionListener(this);
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);
        controlBox.add(mExportButton);
        controlBox.add(Box.createGlue());
        controlBox.add(mViewButton);
        controlBox.add(Box.createGlue());
        controlBox.add(mCancelButton);
        controlBox.add(Box.createGlue());
        basePanel.add(BorderLayout.SOUTH, controlBox);
    }

    /**
     * Save runs the file-chooser export.
     */
    public void ok()
    {
        export();
    }

    /**
     * Closes the dialog without exporting, so mExportedReportFile keeps whatever it held before.
     */
    public void cancel()
    {
        dispose();
    }

    /**
     * Opens the exported PDF through its file URL. A URL failure and a launch failure are logged
     * and shown with different messages.
     */
    private void launchPdf(final File pdf)
    {
        try
        {
            URL pdfUrl = pdf.toURI().toURL();
            new UrlLauncher(pdfUrl, URL_FILE_PREFIX, true).launch();
        }
        catch (MalformedURLException ex)
        {
            DebugManager.getDefault().printException(
                    "Could not create URL to temporary file: " + pdf,
                    ex);
            showErrorMessage("Could not launch the PDF viewer.\n" +
                    "Please contact your PACS administrator");
        }
        catch (IOException ex)
        {
            DebugManager.getDefault().printException(
                    "Could not launch PDF viewer", ex);
            showErrorMessage("Could not launch the PDF viewer.\n" +
                    "Please make sure that Adobe Reader\n" +
                    "or another PDF viewer is properly configured.");
        }
    }

    /**
     * Runs on a successful Save. It closes the dialog, remembers the file's folder for the next
     * chooser, and stores the file for getExportedReportFile.
     */
    private void setExportedReportFile(File reportFile)
    {
        dispose();
        updateInitialDirectory(reportFile);
        mExportedReportFile = reportFile;
    }

    /**
     * A file with no parent, such as a root path, resets the remembered folder to the user's home
     * directory instead of leaving it null.
     */
    private void updateInitialDirectory(File directory)
    {
        if (directory != null)
        {
            mInitialDirectory = directory.getParentFile();
			if (mInitialDirectory == null) { // root
				mInitialDirectory = new File(System.getProperty("user.home"));
			}
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        // This test stands apart from the chain below, but each event has only one source, so at
        // most one branch runs.
        if (event.getSource() == mExportButton) {
            ok();
        }
        if (event.getSource() == mViewButton) {
            view();
        } else if (event.getSource() == mCancelButton) {
            cancel();
        } else if (event.getSource() == mIncludeAllReportsCheckBox) {
            updateKeyImageCheckBox();
        }
    }

    /**
     * Returns the saved PDF after the dialog closes, or null if nothing was saved.
     */
    public File getExportedReportFile()
    {
        return mExportedReportFile;
    }

    /**
     * The key-image box is enabled only when key images exist and either a key-image order is
     * selected or all reports are included. In every other case it is cleared and disabled, so a
     * disabled box never exports key images.
     */
    private void updateKeyImageCheckBox()
    {
        if (!hasKeyImages()) {
            mIncludeKeyImagesCheckBox.setSelected(false);
            mIncludeKeyImagesCheckBox.setEnabled(false);
        } else if (mReportInformationProvider.keyImageOrderSelected() ||
                mIncludeAllReportsCheckBox.isSelected())
        {
            mIncludeKeyImagesCheckBox.setEnabled(true);
        } else {
            mIncludeKeyImagesCheckBox.setSelected(false);
            mIncludeKeyImagesCheckBox.setEnabled(false);
        }
    }

    /**
     * Returns true if the current study has images. It also returns true when all reports are
     * included and the provider's main study has an image. Example: current false, all-reports
     * checked, main true gives true; uncheck all-reports and it becomes false.
     */
    private boolean hasKeyImages()
    {
        boolean currentStudyHasKeyImages = mReportInformationProvider.currentStudyHasImages();
        boolean includesOtherStudies = mIncludeAllReportsCheckBox.isSelected();
        boolean otherStudiesHaveKeyImages = mReportInformationProvider.mainStudyHasImage();
        return currentStudyHasKeyImages || (includesOtherStudies && otherStudiesHaveKeyImages);
    }

    /**
     * Exports to a fresh temporary PDF and opens it in a viewer. The dialog stays open on success,
     * so the user can view again or save.
     */
    private void view()
    {
        try
        {
            final boolean temporaryPdf = true;
            final File tempFile = File.createTempFile("Report", ".pdf", mTempDirectory);
            // The file is removed when the JVM exits. A cancelled worker also deletes it right
            // away.
            tempFile.deleteOnExit();     // automatically delete file when the JRE quits
            final Worker worker = new Worker()
            {
                public Object call()
                    throws Exception
                {
                    // The exporter is shared and keeps its settings, so every flag is set again
                    // from the current boxes before each export.
                    mReportExporter.setIncludeHistory(mIncludeHistoryCheckBox.isSelected());
                    mReportExporter.setIncludeImpressions(mIncludeImpressionsCheckBox.isSelected());
                    mReportExporter.setIncludeKeyImages(mIncludeKeyImagesCheckBox.isSelected());
                    mReportExporter.setPrintAll(mIncludeAllReportsCheckBox.isSelected());
                    mReportExporter.export(tempFile);
                    return null;
                }

                // temporaryPdf is fixed true here, so success opens the viewer rather than
                // recording a saved file.
                public void handleSuccess(Object result)
                {
                    if (temporaryPdf)
                    {
                        launchPdf(tempFile);
                    }
                    else
                    {
                        setExportedReportFile(tempFile);
                    }
                }

                // Cancelling closes the whole dialog and deletes the partial temporary file.
                public void handleCancel()
                {
                    dispose();
                    tempFile.delete();
                }

                // The dialog stays open after a failure, so the user can change options and try
                // again.
                public void handleException(Exception exception)
                {
                    DebugManager.getDefault().printException(
                            "Exception on ReportExportWorker", exception);
                    showErrorMessage("Could not generate the PDF file.\n" +
                            "Please contact your PACS administrator.");
                }
            };
            // Starts the export behind a cancellable progress controller owned by this dialog.
            WorkerControllerUtilities.createCancellableController(
                worker, this, mPdfIcon, "Exporting PDF Report...").start();
        }
        catch (IOException ex)
        {
            DebugManager.getDefault().printException(
                    "Could not create a temporary PDF file", ex);
            showErrorMessage("Could not open the PDF file.\nA temporary file could not be created.");
        }
    }

    /**
     * Asks for a target file, then exports to it in a cancellable worker. If the chooser returns
     * no file, nothing is exported.
     */
    private void export()
    {
        String accessionNumber = mReportInformationProvider.getAccessionNumber();
        final File reportFile = getReportFile(accessionNumber);
        if (reportFile == null)
        {
            return;
        }

        // Fixed false, so success records the file and closes the dialog instead of opening a
        // viewer.
        final boolean temporaryPdf = false;
        Worker worker = new Worker()
        {
            public Object call()
                throws Exception
            {
              mReportExporter.setIncludeHistory(mIncludeHistoryCheckBox.isSelected());
              mReportExporter.setIncludeImpressions(mIncludeImpressionsCheckBox.isSelected());
              mReportExporter.setIncludeKeyImages(mIncludeKeyImagesCheckBox.isSelected());
              mReportExporter.setPrintAll(mIncludeAllReportsCheckBox.isSelected());
              mReportExporter.export(reportFile);
              return null;
            }

            public void handleSuccess(Object result)
            {
                if (temporaryPdf)
                {
                    launchPdf(reportFile);
                }
                else
                {
                    setExportedReportFile(reportFile);
                }
            }

            // Cancel deletes the chosen target file, even when it was an existing file the user
            // agreed to overwrite.
            public void handleCancel()
            {
                dispose();
                reportFile.delete();
            }

            public void handleException(Exception exception)
            {
                DebugManager.getDefault().printException(
                                "Exception on ReportExportWorker", exception);
                showErrorMessage("Could not generate the PDF file.\n" +
                                "Please contact your PACS administrator.");
            }
        };
        WorkerControllerUtilities.createCancellableController(
                worker, this, mPdfIcon, "Exporting PDF Report...").start();
    }

    /**
     * Shows a PDF-filtered Save chooser in the remembered folder and loops until the user settles
     * on a file. It returns null if the chooser or the overwrite prompt is cancelled.
     */
    private File getReportFile(String accessionNumber)
    {
        EnhancedJFileChooser fc = new EnhancedJFileChooser(mInitialDirectory);
        fc.setDialogTitle("Save as");
        fc.setFileFilter(new FileFilter()
            {
                public boolean accept(File file)
                {
                    // Directories are accepted so the user can still move through folders while
                    // only PDFs are listed.
                    if (file.isDirectory())
                    {
                        return true;
                    }
                    String name = file.getName();
                    return name.toLowerCase().endsWith(".pdf");
                }

                public String getDescription()
                {
                    return "Adobe PDF files";
                }
            });
        // The default name is built when the chooser opens, so it reflects the all-reports box at
        // that moment.
        fc.setSelectedFile(new File(defaultReportFileName(accessionNumber)));
        File file;
        for (;;)
        {
            int response = fc.showDialog(this, "Save");
            if (response == JFileChooser.APPROVE_OPTION)
            {
                file = fc.getSelectedFile();
                String filePath = file.getAbsolutePath();
                // Adds the extension without regard to case. Example: "report" becomes
                // "report.pdf", while "Report.PDF" is kept as it is.
                if (!filePath.toLowerCase().endsWith(".pdf")) {
                    file = new File(filePath + ".pdf");
                    fc.setSelectedFile(file);
                }
                // The existence check uses the name after the extension is added, so "x" prompts
                // if "x.pdf" already exists.
                if (file.exists())
                {
                    int overwrite = MultiMonitorOptionDialog.showConfirmDialog(this,
                        "File " + file + " already exist. Overwrite?",
                        "Overwrite file?",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                    // No shows the chooser again with the same selection, so the user can pick
                    // another name.
                    if (overwrite == JOptionPane.NO_OPTION)
                    {
                        continue;
                    }
                    if (overwrite == JOptionPane.CANCEL_OPTION)
                    {
                        return null;
                    }
                }
            }
            else
            {
                return null;
            }
            // Reached for a new file or any overwrite answer other than No or Cancel, including
            // closing the prompt.
            return file;
        }
    }

    /**
     * Builds "<trimmed patient name> - <trimmed accession>.pdf", then removes characters that are
     * invalid in file names. Example: name "Doe " and accession " 42" give "Doe - 42.pdf".
     */
    private String defaultReportFileName(String accessionNumber)
    {
        StringBuffer nameBuffer = new StringBuffer(
            mReportInformationProvider.getPatientName().trim());
        // The accession is dropped only when all reports are selected and the provider has more
        // than one order, since a single accession would not describe the whole file.
        if (!mIncludeAllReportsCheckBox.isSelected() || mReportInformationProvider.containsSingleOrder())
        {
            nameBuffer.append(" - ").append(accessionNumber.trim());
        }
        nameBuffer.append(".pdf");

        // remove all invalid character and return
        return FileNaming.stripInvalidCharacters(nameBuffer.toString());
    }

    /**
     * Shows a modal error box with a single default button. Every failure path in this dialog uses
     * it.
     */
    private void showErrorMessage(String message)
    {
        MultiMonitorOptionDialog.showConfirmDialog(this,
            message,
            "Export Report",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE);
    }
}
