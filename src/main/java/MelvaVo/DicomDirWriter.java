/*
 * Shows a non-modal dialog that summarizes an export, either to a CD/DVD volume or to a folder.
 * The constructor stores its inputs, builds the layout, centers the dialog on its parent and makes
 * it visible, so creating an instance is enough to display it. The text area holds four parts in
 * order: warnings about unreadable PRs and PRs with dangling references from the ExportResult, an
 * optional viewer-version line, the DICOMDIR ID, and a patient and study listing. That listing
 * comes from the static buildDicomDirSummary, which other code can also call. OK and cancel both
 * just dispose the dialog.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Dialog summarizing a DICOMDIR export
 */
public class DicomDirWriter extends EnhancedDialog {
    /**
     * MessageFormat pattern for one PR line: {0} is the indent, followed by the series UID, the
     * description and the reformatted series date.
     */
    private static final String SERIES_LINE_FORMAT = "{0}Series: {1} Desc: {2} Date: {3}";
    private static final String MISSING_SERIES_LABEL = "Missing Series:";
    private static final String UNREADABLE_PR_WARNING =
        "WARNING: The following PR DicomObject(s) could not be read:";
    private static final String SERIES_STUDY_FORMAT = "Series: {0} Study: {1}";
    private static final String MISSING_REFERENCE_WARNING =
        "WARNING: The following PRs reference missing series:";
    private static final String PR_INDENT = "   PR ";
    private static final String NEWLINE = "\n";
    private static final String DOUBLE_NEWLINE = "\n\n";
    private JLabel pathLabel;
    private JTextArea summaryArea;
    private JButton okButton;

    private final String exportFolder;
    private final String volumeName;
    private final ExportResult summary;
    private final boolean isCdDvd;
    private final boolean showViewerVersion;

    public DicomDirWriter(final Frame parent,
                          final String exportFolder,
                          final String volumeName,
                          final ExportResult summary,
                          final boolean isCdDvd,
                          final boolean showViewerVersion) {
        // The title follows isCdDvd, and the dialog is not modal, so showing it does not block the
        // calling thread.
        super(parent, isCdDvd ? "CD/DVD Summary" : "Export Summary", false /* modal */);

        this.exportFolder = exportFolder;
        this.volumeName = volumeName;
        this.summary = summary;
        this.isCdDvd = isCdDvd;
        this.showViewerVersion = showViewerVersion;

        // Must run after every field is assigned, because buildSummaryText reads summary,
        // volumeName and showViewerVersion.
        buildLayout();

        GuiUtilities.centerWindowOnParent(parent, this);
        setVisible(true);
    }

    private void buildLayout() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        setContentPane(panel);

        // Top
        if (isCdDvd) {
            // A disc export names its volume; a folder export shows the destination path instead.
            pathLabel = new JLabel("CD/DVD volume name: " + volumeName);
        } else {
            pathLabel = new JLabel("Export folder: " + exportFolder);
        }
        pathLabel.setBorder(new EmptyBorder(8, 0, 8, 0));
        // Uses the string-constraint form of add, which BorderLayout reads as the region name.
        panel.add("North", pathLabel);

        // Center
        summaryArea = new JTextArea(buildSummaryText());
        // A monospaced font keeps the indented warning lines and the study columns aligned.
        summaryArea.setFont(new Font(getMonospaceFont(), Font.PLAIN, 12));
        summaryArea.setEditable(false);
        summaryArea.setMargin(new Insets(8, 8, 8, 8));

        final JScrollPane sp = new JScrollPane(summaryArea);

        // Fixes the initial viewport size so that long summaries scroll instead of growing the
        // dialog; pack honours this preferred size.
        sp.setPreferredSize(new Dimension(400, 200));
        panel.add("Center", sp);

        // Bottom
        okButton = new JButton("OK ");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ok();
            }
        });

        // Glue on both sides of the button centers it horizontally.
        final Box box = Box.createHorizontalBox();
        box.setBorder(new EmptyBorder(8, 0, 0, 0));
        box.add(Box.createGlue());
        box.add(okButton);
        box.add(Box.createGlue());

        panel.add("South", box);

        // Sizes the dialog to its components' preferred sizes, so it must come after all content
        // has been added.
        pack();
    }

    /**
     * Picks Lucida Console when the os.name property starts with WINDOWS, ignoring case, and the
     * logical monospaced family everywhere else.
     */
    private String getMonospaceFont() {
        final String osName = System.getProperty("os.name").toUpperCase();
        final boolean isWindows = osName != null && osName.startsWith("WINDOWS");

        if (isWindows) {
            return "Lucida Console";
        }
        return "monospaced";
    }

    private String buildSummaryText() {
        // This local buffer shadows the summary field, so the ExportResult is reached through
        // this.summary below.
        final StringBuffer summary = new StringBuffer();
        // Warnings come first so they are seen before the listing; appendWarnings adds nothing
        // when both warning collections are empty.
        appendWarnings(summary);
        if (showViewerVersion) {
            summary.append("MelvaVo " + ProductInfo.getFullVersion() + " included.\n\n");
        }
        summary.append("DICOMDIR ID: " + volumeName);
        summary.append(DOUBLE_NEWLINE);
        summary.append(buildDicomDirSummary(this.summary.dicomDir));

        return summary.toString();
    }

    /**
     * Writes up to two warning blocks. The first lists each unreadable PR on its own line. The
     * second lists each PR that has dangling references, followed by a Missing Series heading and
     * one more deeply indented line per missing series/study pair. Each block ends with a blank
     * line.
     */
    private void appendWarnings(final StringBuffer summary) {
        if (!this.summary.unreadablePrs.isEmpty()) {
            summary.append(UNREADABLE_PR_WARNING);
            summary.append(DOUBLE_NEWLINE);

            // Every element is cast to DicomSeriesHeader, so unreadablePrs must hold only those.
            for (final Iterator iterator = this.summary.unreadablePrs.iterator(); iterator.hasNext();) {
                final DicomSeriesHeader pr = (DicomSeriesHeader) iterator.next();
                appendPrLine(PR_INDENT, summary, pr);
            }
            summary.append(DOUBLE_NEWLINE);
        }
        if (!this.summary.missingReferences.isEmpty()) {
            summary.append(MISSING_REFERENCE_WARNING);
            summary.append(NEWLINE);
            // asMap groups the missing keys by PR, so each PR appears once with all of its missing
            // series listed beneath it.
            for (final Iterator iterator = this.summary.missingReferences.asMap().entrySet().iterator();
                 iterator.hasNext();) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                appendPrLine(PR_INDENT, summary, (DicomSeriesHeader) entry.getKey());
                summary.append(NEWLINE);
                summary.append("      ");
                summary.append(MISSING_SERIES_LABEL);

                for (final StudySeriesKey missing : (Collection<StudySeriesKey>) entry.getValue()) {
                    summary.append(NEWLINE);
                    summary.append("         ");
                    summary.append(MessageFormat.format(SERIES_STUDY_FORMAT, missing.getSeriesInstanceUid(),
                                                        missing.getStudyInstanceUid()));
                }
            }
            summary.append(DOUBLE_NEWLINE);
        }

        // One extra newline after either block separates the warnings from the text that follows.
        if (!this.summary.unreadablePrs.isEmpty() || !this.summary.missingReferences.isEmpty()) {
            summary.append(NEWLINE);
        }
    }

    private void appendPrLine(final String indent,
                              final StringBuffer summary,
                              final DicomSeriesHeader pr) {
        // The newline comes before the PR text, so each PR line starts on a fresh line without the
        // caller adding a separator.
        summary.append(NEWLINE);
        summary.append(MessageFormat.format(SERIES_LINE_FORMAT, indent, pr.getSeriesInstanceUid(),
                                            pr.getSeriesDescription(), formatDate(pr.getSeriesDate())));
    }

    /**
     * Turns a yyyyMMdd value into yyyy/MM/dd; input that cannot be parsed is returned unchanged,
     * so a malformed date is still shown as it was stored.
     */
    private static String formatDate(final String date) {
        try {
            final Date parsedDate = new SimpleDateFormat("yyyyMMdd").parse(date);
            return new SimpleDateFormat("yyyy/MM/dd").format(parsedDate);
        } catch (final ParseException e) {
            return date;
        }
    }

    /**
     * Builds one line per patient name, each followed by one indented line per study giving its
     * date, modality and description, read from the StudySet that DicomDirStudies builds. A null
     * directory yields only the error message.
     */
    public static String buildDicomDirSummary(final DicomDir dir) {
        final String errorMessage = "Error reading DICOM information";

        if (dir == null) {
            return errorMessage;
        } else {
            final StringBuffer summary = new StringBuffer();

            try {
                for (final DicomDir.PatientRecord patient :
                    (List<DicomDir.PatientRecord>)dir.getPatientRecords()) {
                    summary.append("\n" + patient.getPatientName().toString() + "\n");

                    for (final DicomDir.StudyRecord study :
                        (List<DicomDir.StudyRecord>)patient.getChildren()) {
                        final StudySet ds = DicomDirStudies.buildStudy(dir, patient, study);
                        summary.append("    " + ds.getAttribute("StuDate") + "  "
                            + ds.getAttribute("Mod") + "  " + ds.getAttribute("StuDes")
                            + "\n");
                    }
                }
            } catch (final DicomException e) {
                // On a read failure the partial listing is discarded; the exception message is
                // appended directly after the error text, logged, and returned in place of the
                // listing.
                final String error = errorMessage + e.getMessage();
                Log.exception(error, e);
                return error;
            }

            return summary.toString();
        }
    }

    // Action Listeners

    @Override
    public void ok() {
        // OK and cancel behave the same: both only release the dialog.
        dispose();
    }

    @Override
    public void cancel() {
        dispose();
    }

    // Static Utility Methods

    public static void exitApplication(final String[] args) {
        System.exit(0);
    }
}
