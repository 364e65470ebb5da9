/*
 * Shows an order's patient history as up to two stacked editor panes in a grid-bag layout: the
 * reason for study on top, taking all spare space, and the relevant clinical information below it,
 * stretching only horizontally. A blank entry gets no pane, and displayHistory rebuilds the panel
 * from scratch on each call.
 */
package com.syrobex.rwl.orderinfo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.previewpanel.PreviewPanelUtils;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities.PatientHistory;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class OrderHistoryPanel
    extends JPanel
{
    public OrderHistoryPanel(WorklistOrder inOrder)
    {
        super();
        setLayout(new GridBagLayout());
        displayHistory(inOrder);
    }

    public void displayHistory(WorklistOrder inOrder)
    {
        // Clears earlier panes first, so a null order leaves the panel empty instead of showing
        // the previous order's history.
        removeAll();
        if (inOrder == null) {
            return;
        }
        GridBagBuilder builder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST);
        int pRow = 0;
        PatientHistory info = PatientHistoryUtilities.extractHistory(inOrder);
        // The row returned here places the second entry: 1 when a reason was shown, 0 when it was
        // blank, so no empty row is left above the clinical information.
        int row = addHistoryInfo(replaceNewLinesWithHTMLLineBreaks(info.getReasonForStudy()),
                                 builder.setFill(GridBagConstraints.BOTH, 1.0, 1.0), pRow);
        addHistoryInfo(info.getRelevantClinicalInfomation(), builder.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0),
                       row);
    }

    /**
     * Adds the text at the given row unless it is blank; returns the next free row.
     */
    private int addHistoryInfo(String pText, GridBagBuilder pBuilder, int pRow)
    {
        if (StringCheck.isStringBlank(pText)) {
            return pRow;
        }
        add(PreviewPanelUtils.generateEditorPane(pText), pBuilder.setLocation(0, pRow).getConstraints());
        return pRow + 1;
    }

    private static String replaceNewLinesWithHTMLLineBreaks(String text)
    {
        // Replaces each line feed with an HTML break, e.g. "a\nb" becomes "a<BR>b", so the line
        // structure is kept as markup in the editor pane.
        return text.replaceAll("\n", "<BR>");
    }
}
