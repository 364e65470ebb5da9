/*
 * Shows a read-only summary of one transcriptionist worklist item. The study description appears
 * as the title, followed by the dictated date and the accession numbers in a small scroll pane,
 * with a side column holding a locked-by row and the dictating author. guiInit first lays out
 * empty BorderLayout holder panels in a grid. refresh then builds key/value panels from the item
 * and drops each one into the center of its holder. Values that are missing or blank are shown as
 * a single space.
 */
package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.twl.util.extractors.DictationAuthorExtractor;
import com.syrobex.twl.util.extractors.MultiAccessionNumbersExtractor;
import com.syrobex.twl.util.extractors.ProcedurePropertyExtractor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class TranscriptionDescriptionPanel extends JPanel {
    private static final String LABEL_DICTATED_DATE = "Dictated Date";
    private static final String LABEL_LOCKED = "Locked By";
    private static final String LABEL_ACCESSION_NUMBER = "Acc #";
    private static final String DICTATED_BY = "Dictated By";

    /**
     * Holder panels placed by guiInit and filled by refresh; each setter adds its content to the
     * center of one of these.
     */
    private final JPanel mLockedByPanel = new JPanel(new BorderLayout());
    private final JPanel mDictatedByPanel = new JPanel(new BorderLayout());
    private final JPanel mTitleLabel = new JPanel(new BorderLayout());
    private final JPanel mAccessionNumbersPanel = new JPanel(new BorderLayout());
    private final JPanel mDictatedDatePanel = new JPanel(new BorderLayout());

    private final TranscriptionistWorklistItem mItem;

    public TranscriptionDescriptionPanel(TranscriptionistWorklistItem item) {
        super(new GridBagLayout());
        // A null item fails here with a NullPointerException before any layout work is done.
        Preconditions.checkNotNull(item);
        mItem = item;
        setOpaque(false);
        guiInit();
        refresh();
    }

    private void guiInit() {
        GridBagBuilder gbb = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START);

        // Rows are: 0 title, 1 date heading, 2 date value, 3 a 15-pixel strut, 4 accession heading
        // beside the status column, 5 accession scroll pane, 6 glue.
        int gridY = 0;
        add(mTitleLabel, gbb.setLocation(0, gridY++).setInsets(0, 0, 0, 0).setSize(2, 1).getConstraints());
        // Heading only: the value is empty here, and the date itself goes into mDictatedDatePanel
        // on the next row.
        add(KeyValuePanelFactory.buildKeyValuePanel(LABEL_DICTATED_DATE, "", false), gbb.setLocation(0, gridY++)
                .setAnchor(GridBagConstraints.WEST).setInsets(15, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        add(mDictatedDatePanel, gbb.setLocation(0, gridY++).setInsets(0, 0, 0, 0).setSize(2, 1)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());

        add(Box.createVerticalStrut(15), gbb.setLocation(0, gridY++).setSize(2, 1).setInsets(0, 0, 0, 0)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());

        // gridY is not advanced here, so the status panel shares this row in column 1.
        add(KeyValuePanelFactory.buildKeyValuePanel(LABEL_ACCESSION_NUMBER, "", false), gbb.setLocation(0, gridY)
                .setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        // Spanning two rows, the status panel sits beside both the accession heading and the
        // accession scroll pane below it.
        add(getItemStatusPanel(), gbb.setLocation(1, gridY++).setSize(1, 2).setInsets(0, 0, 0, 0)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());

        // make this panel part of a scrollpane in case there are multiple accession numbers
        add(new JScrollPane(mAccessionNumbersPanel) {
            // this component needs border but should not have border when vertical scrollbar is hidden
            private final Border mDefaultBorder = getBorder();

            {
                // mDefaultBorder was captured before this block runs, because field initializers
                // and instance initializer blocks run in textual order. It therefore holds the
                // pane's original border. The pane starts with no border and gets that border back
                // only while the vertical scroll bar is shown.
                getVerticalScrollBar().addComponentListener(createComponentListener());
                // One scroll step moves by one line at the current font's height.
                int height = getFontMetrics(getFont()).getHeight();
                getVerticalScrollBar().setUnitIncrement(height);
                setBorder(null);

                // Preferred, minimum and maximum sizes are all 120 by 36, so the grid can neither
                // stretch nor shrink the pane. Extra accession numbers are reached by vertical
                // scrolling only.
                Dimension prefSize = new Dimension(120, 36);
                setPreferredSize(prefSize);
                setMinimumSize(prefSize);
                setMaximumSize(prefSize);
                setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
            }

            private ComponentListener createComponentListener() {
                return new ComponentAdapter() {
                    @Override
                    public void componentShown(ComponentEvent e) {
                        setBorder(mDefaultBorder);
                    }

                    @Override
                    public void componentHidden(ComponentEvent e) {
                        setBorder(null);
                    }
                };
            }
        }, gbb.setLocation(0, gridY++).setInsets(0, 0, 0, 0).setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
                .getConstraints());

        // Vertical glue takes the remaining height so the rows above stay at the top.
        add(Box.createVerticalGlue(), gbb.setLocation(0, gridY++).setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
                .getConstraints());
    }

    /**
     * Stacks the locked-by row above the dictated-by row in their own grid, so both occupy the
     * single column beside the accession area.
     */
    private JPanel getItemStatusPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder gbb = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0);

        int gridY = 0;
        panel.add(mLockedByPanel, gbb.setLocation(0, gridY++).setInsets(0, 0, 0, 0).getConstraints());
        panel.add(mDictatedByPanel, gbb.setLocation(0, gridY++).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                .getConstraints());
        return panel;
    }

    /**
     * Runs once, from the constructor, and each setter adds a new child. The values shown are
     * therefore those read from the item at construction.
     */
    private void refresh() {
        setTitle(getTranscriptionistItemDescription(mItem));
        setAccessionNumbers(MultiAccessionNumbersExtractor.extract(mItem));
        setDictatedDate(getDictationDate(mItem));
        // The locked-by row shows "You" as its value.
        setLockedBy(LABEL_LOCKED, "You");
        setDictatedBy(getDictatedBy(mItem));
    }

    private void setTitle(String title) {
        mTitleLabel.add(KeyValuePanelFactory.buildTitlePanel(title), BorderLayout.CENTER);
    }

    private void setAccessionNumbers(String accessionNumbers) {
        mAccessionNumbersPanel.add(KeyValuePanelFactory.buildKeyValuePanel("", accessionNumbers, true),
                BorderLayout.CENTER);
    }

    private void setDictatedDate(String dictatedDate) {
        mDictatedDatePanel.add(KeyValuePanelFactory.buildKeyValuePanel("", dictatedDate, false),
                BorderLayout.CENTER);
    }

    private void setDictatedBy(String dictatedBy) {
        mDictatedByPanel.add(KeyValuePanelFactory.buildKeyValuePanel(DICTATED_BY, dictatedBy, false),
                BorderLayout.CENTER);
    }

    private void setLockedBy(String name, String date) {
        mLockedByPanel.add(KeyValuePanelFactory.buildKeyValuePanel(name, date, false), BorderLayout.CENTER);
    }

    /**
     * Reads the StudyDescription property through ProcedurePropertyExtractor with ", " passed as
     * the separator, then replaces a blank result with a space.
     */
    private static String getTranscriptionistItemDescription(TranscriptionistWorklistItem item) {
        String studyDescription = ProcedurePropertyExtractor.extract(item,
                TranscriptionistWorklistProcedure.StudyDescription, false, ", ");
        return ensureNotNull(studyDescription);
    }

    private static String getDictationDate(TranscriptionistWorklistItem item) {
        Date dictationDate = item.getProperty(TranscriptionistWorklistItem.DictationDate);
        // A missing date is shown as a single space; otherwise DateFormatter.formatDateInColumns
        // supplies the text.
        return dictationDate == null ? " " : DateFormatter.formatDateInColumns(dictationDate);
    }

    private static String getDictatedBy(TranscriptionistWorklistItem item) {
        String dictatorName = new DictationAuthorExtractor().extractValue(item);
        return ensureNotNull(dictatorName);
    }

    /**
     * Text that StringCheck.isStringBlank reports as blank becomes a single space; anything else
     * is returned as is.
     */
    private static String ensureNotNull(String text) {
        return StringCheck.isStringBlank(text) ? " " : text;
    }
}
