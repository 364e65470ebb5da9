/*
 * Shows a compact Swing summary of the leading order in a set of linked orders, using a card
 * layout that switches between a placeholder card and a details card. setOrders reads the leading
 * order's patient, priority and study descriptions and falls back to placeholder text for missing
 * values. It passes the results to update, which recolours the priority swatch, swaps the sex icon
 * and rebuilds both grid-bag panels from scratch on each call. The swatch and sex-icon labels are
 * created once and reused, while the other cells are recreated on every update. reset only flips
 * back to the placeholder card, so the last details stay in the hidden card until the next
 * setOrders.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Layouts.GridBagBuilder;

import HtmlUtilities.HtmlUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.ModalityStudyDescriptionExtractor;
import com.syrobex.rwl.util.extractors.PatientAgeExtractor;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.apache.commons.lang.StringUtils;

/**
 * Compact summary of the leading order: patient sex icon, name, age, PID, DOB, a priority swatch
 * and up to two description lines.
 */
public class QuickOrderInfo implements OrderInfo {

    /**
     * The three sex icons are loaded once through GuiCache and shared by every instance; setOrders
     * picks one of them per call.
     */
    private static final Icon MAN_ICON = GuiCache.loadImage("man.png");

    private static final Icon WOMAN_ICON = GuiCache.loadImage("woman.png");

    private static final Icon OTHER_ICON = GuiCache.loadImage("other.png");

    /**
     * These card names are used both when the constructor adds the two cards and when flipLayout
     * switches between them, so both uses must match.
     */
    private static final String DEFAULT_PANEL_TAG = "default";

    private static final String NOMINAL_PANEL_TAG = "nominal";

    /**
     * This is the card container; flipLayout casts its layout to CardLayout, so it must keep that
     * layout.
     */
    private final JPanel mRootComponent;

    /**
     * Emptied and refilled with the name, age, PID and DOB cells on every update.
     */
    private final JPanel mPatientDemographicInfoPanel;

    /**
     * Holds the priority swatch and two description rows, and is rebuilt on every update.
     */
    private final JPanel mOrderInfoPanel;

    /**
     * Starts with the man icon, but each setOrders call replaces the icon.
     */
    private final JLabel mPatientSexIcon;

    /**
     * The spaces give the priority swatch a size; only its background colour carries information.
     */
    private final JLabel mOrderPriorityLabel = new JLabel("    ");

    /**
     * Builds the details card: the sex icon and demographics sit in a top row, then a separator,
     * then the order panel below it, all pinned to the north of the content panel.
     */
    public QuickOrderInfo() {
        mOrderPriorityLabel.setOpaque(true);
        mOrderPriorityLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        mPatientSexIcon = new JLabel(MAN_ICON);
        mPatientSexIcon.setOpaque(false);
        mPatientSexIcon.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JPanel contentPanel = new JPanel(new BorderLayout());
        mPatientDemographicInfoPanel = new JPanel(new GridBagLayout());
        mPatientDemographicInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        mOrderInfoPanel = new JPanel(new GridBagLayout());
        mOrderInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 10, 0));

        JPanel detailsAndStatusPanel = new JPanel(new BorderLayout());
        JPanel topRow = new JPanel(new BorderLayout());
        topRow.add(mPatientSexIcon, BorderLayout.WEST);
        topRow.add(mPatientDemographicInfoPanel, BorderLayout.CENTER);
        topRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        detailsAndStatusPanel.add(topRow, BorderLayout.NORTH);
        detailsAndStatusPanel.add(new JSeparator(), BorderLayout.CENTER);
        detailsAndStatusPanel.add(mOrderInfoPanel, BorderLayout.SOUTH);

        contentPanel.add(detailsAndStatusPanel, BorderLayout.NORTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

        JLabel defaultLabel = new JLabel("Please select a report");
        defaultLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

        // The content card is added first, so CardLayout would show it by default; the reset call
        // below switches to the placeholder instead.
        JPanel cardPanelContainer = new JPanel(new CardLayout());
        cardPanelContainer.add(contentPanel, NOMINAL_PANEL_TAG);
        cardPanelContainer.add(defaultLabel, DEFAULT_PANEL_TAG);

        mRootComponent = cardPanelContainer;

        // Starts on the "Please select a report" card until orders are set.
        reset();
    }

    /**
     * A null argument throws a NullPointerException before the UI changes; otherwise the details
     * card is shown first and filled later in the same call.
     */
    @Override
    public void setOrders(LinkedOrders linkedOrders) {
        Preconditions.checkNotNull(linkedOrders);
        flipLayout(NOMINAL_PANEL_TAG);

        // Only the leading order's patient and priority are shown; linked orders add only to the
        // descriptions.
        WorklistOrder worklistOrder = (WorklistOrder)linkedOrders.getLeadingOrder();

        String dob = "-";
        String pid = "-";
        String patientAge = "-";
        String patientName = "-";
        // Defaults to the other icon unless the sex is F or M, ignoring case; missing values show
        // as "-" or "?".
        Icon patientSex = QuickOrderInfo.OTHER_ICON;
        // The priority is computed from the order itself, so the swatch is coloured even when no
        // patient is attached.
        WorklistPropertyKey orderPriority = WorklistOrderUtils.getOrderHighestPriorityKey(worklistOrder);

        // When this property is absent, all four text fields stay "-" and the icon stays the other
        // icon.
        WorklistPatient patient = (WorklistPatient)worklistOrder.getProperty(WorklistOrder.Patient);

        if (patient != null) {
            Date dateOfBirth = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractDateOfBirth(patient);
            String sexString = toStringOrAlternate(patient.getProperty(WorklistPatient.PatientSex), "?");

            if ("F".equalsIgnoreCase(sexString)) {
                patientSex = QuickOrderInfo.WOMAN_ICON;
            } else if ("M".equalsIgnoreCase(sexString)) {
                patientSex = QuickOrderInfo.MAN_ICON;
            }

            if (dateOfBirth != null) {
                // The LONG style follows the JVM default locale, so the shown text depends on that
                // locale.
                dob = DateFormat.getDateInstance(DateFormat.LONG).format(dateOfBirth);
            }

            pid = patient.getPatientId();
            // For example, age "45Y" and sex "F" give "45Y (F)"; with no known sex the result is
            // "45Y (?)".
            patientAge = toStringOrAlternate(PatientAgeExtractor.extractPatientAge(false, worklistOrder), "?")
                         + " ("
                         + sexString + ")";
            patientName = toStringOrAlternate(PatientNameExtractor.extractPatientName(worklistOrder), "-");
        }

        // The list may be empty or have any length; updateOrderInfoPanel pads it to at least two
        // entries.
        List orderDescriptions =
            ModalityStudyDescriptionExtractor.extractModalityStudyDescriptions(worklistOrder);

        Color orderPriorityColor = getOrderPriorityColor(worklistOrder, orderPriority);
        update(patientName, patientAge, pid, dob, patientSex, orderDescriptions, orderPriorityColor);
    }

    /**
     * Returns obj.toString(), or alternate when obj is null; a null alternate throws a
     * NullPointerException even when obj is set.
     */
    private static String toStringOrAlternate(Object obj, String alternate) {
        Preconditions.checkNotNull(alternate);

        if (obj == null) {
            return alternate;
        }

        return obj.toString();
    }

    @Override
    public JComponent getComponent() {
        return mRootComponent;
    }

    @Override
    public void reset() {
        flipLayout(DEFAULT_PANEL_TAG);
    }

    /**
     * Shows the card registered under panelName in the constructor.
     */
    private void flipLayout(String panelName) {
        CardLayout layout = (CardLayout)mRootComponent.getLayout();
        layout.show(mRootComponent, panelName);
    }

    /**
     * The colour is set on the reused swatch label before updateOrderInfoPanel re-adds it, so the
     * new colour appears with the rebuilt row.
     */
    private void update(String patientName, String patientAge, String pid, String dob, Icon patientSex,
                        List orderDescriptions, Color priorityColor) {
        mOrderPriorityLabel.setBackground(priorityColor);
        mPatientSexIcon.setIcon(patientSex);
        updatePatientDemographicPanel(patientName, patientAge, pid, dob);
        updateOrderInfoPanel(orderDescriptions);
    }

    /**
     * Lays out two rows, each with a left cell, a glue and a right cell: name and age on row 0,
     * PID and DOB on row 1. New cell panels are built on each call.
     */
    private void updatePatientDemographicPanel(String patientName, String patientAge, String pid, String dob) {
        GridBagBuilder gridBagBuilder = createGridBagBuilder();

        int x = 0;
        int y = 0;

        JPanel name = KeyValuePanelFactory.buildTitlePanel(patientName);
        JPanel age = KeyValuePanelFactory.buildKeyValuePanel("Age", patientAge, false);
        JPanel dobField = KeyValuePanelFactory.buildKeyValuePanel("DOB", dob, false);
        JPanel pidField = KeyValuePanelFactory.buildKeyValuePanel("PID", pid, false);

        // Without this, each call would add another set of cells on top of the old ones in the
        // grid.
        mPatientDemographicInfoPanel.removeAll();

        mPatientDemographicInfoPanel.add(name, gridBagBuilder.setLocation(x, y).getConstraints());
        // The glue shares the name's column because x is incremented only after use; the age goes
        // in column 1.
        mPatientDemographicInfoPanel.add(Box.createHorizontalGlue(), gridBagBuilder.setLocation(x++, y).setFill(GridBagConstraints.HORIZONTAL, 1, 1).getConstraints());
        mPatientDemographicInfoPanel.add(age, gridBagBuilder.setLocation(x++, y).getConstraints());

        // The second row uses the same column plan as the first: PID with its glue in column 0 and
        // DOB in column 1.
        y++;
        x = 0;

        mPatientDemographicInfoPanel.add(pidField, gridBagBuilder.setLocation(x, y).getConstraints());
        mPatientDemographicInfoPanel.add(Box.createHorizontalGlue(), gridBagBuilder.setLocation(x++, y).setFill(GridBagConstraints.HORIZONTAL, 1, 1).getConstraints());
        mPatientDemographicInfoPanel.add(dobField, gridBagBuilder.setLocation(x++, y).getConstraints());

        // The children change after the panel may already be on screen, so layout and painting
        // must be redone.
        mPatientDemographicInfoPanel.revalidate();
        mPatientDemographicInfoPanel.repaint();
    }

    /**
     * Row 0 holds the swatch in column 0, the first description in column 1 and glue in column 2.
     * Row 1 starts at column 1, so the second description lines up under the first.
     */
    private void updateOrderInfoPanel(List orderDescriptions) {
        // After normalizing there are always at least two entries, so get(0) and get(1) below
        // cannot fail.
        orderDescriptions = normalizedDescriptions(orderDescriptions);
        GridBagBuilder gridBagBuilder = createGridBagBuilder();

        int x = 0;
        int y = 0;

        // This also detaches the reused swatch label, which is added back on the next line.
        mOrderInfoPanel.removeAll();
        mOrderInfoPanel.add(mOrderPriorityLabel, gridBagBuilder.setLocation(x, y).getConstraints());
        String description1 = formatDescription((String)orderDescriptions.get(0));
        mOrderInfoPanel.add(createDescriptionPanel(description1), gridBagBuilder.setLocation(++x, y).getConstraints());
        mOrderInfoPanel.add(Box.createHorizontalGlue(), gridBagBuilder.setLocation(++x, y).setFill(GridBagConstraints.HORIZONTAL, 1, 1).getConstraints());

        y++;
        x = 1;
        String description2 = formatDescription((String)orderDescriptions.get(1));
        // The size is counted after padding, so this is true only when the extractor returned
        // three or more descriptions.
        boolean hasMoreThanTwo = orderDescriptions.size() > 2;

        if (hasMoreThanTwo) {
            // For example, 4 descriptions give "3 more linked procedures..." with the other three
            // in the tooltip.
            description2 = (orderDescriptions.size() - 1) + " more linked procedures...";
        }

        JComponent descriptionPanel = createDescriptionPanel(description2);

        if (hasMoreThanTwo) {
            // The first description is already shown above, so leave it out of the tooltip.
            orderDescriptions.remove(0);
            descriptionPanel.setToolTipText(buildToolTip(orderDescriptions));
        }

        // The second description goes in column 1, and x++ moves the trailing glue to column 2.
        mOrderInfoPanel.add(descriptionPanel, gridBagBuilder.setLocation(x++, y).getConstraints());

        mOrderInfoPanel.add(Box.createHorizontalGlue(), gridBagBuilder.setLocation(x, y).setFill(GridBagConstraints.HORIZONTAL, 1, 1).getConstraints());

        mOrderInfoPanel.revalidate();
        mOrderInfoPanel.repaint();
    }

    /**
     * Any other text is wrapped in bold and HTML body tags so the JLabel renders it as HTML.
     */
    private static String formatDescription(String description) {
        // Blank text, such as the single-space padding, is returned as is so that no empty bold
        // HTML label is built.
        if (StringUtils.isBlank(description)) {
            return description;
        }

        return HtmlUtilities.addHtmlAndBodyTags("<b>" + description + "</b>");
    }

    /**
     * Each panel rebuild gets a fresh builder whose cells are anchored to the west edge.
     */
    private static GridBagBuilder createGridBagBuilder() {
        return new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
    }

    /**
     * Adds 10 pixels of left padding; the label is not opaque, so the parent's background shows
     * through.
     */
    private static JComponent createDescriptionPanel(String string) {
        JComponent label = new JLabel(string);
        label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        label.setOpaque(false);

        return label;
    }

    /**
     * Works on a copy, so the extractor's list is never changed by the padding or by the later
     * remove(0).
     */
    private static List normalizedDescriptions(List orderDescriptions) {
        // For example, ["CT Head"] becomes ["CT Head", " "], and an empty list becomes [" ", " "].
        // Lists of two or more are copied unchanged.
        orderDescriptions = Lists.newArrayList(orderDescriptions);

        String space = " ";
        if (orderDescriptions.isEmpty()) {
            orderDescriptions.add(space);
            orderDescriptions.add(space);
        } else if (orderDescriptions.size() == 1) {
            orderDescriptions.add(space);
        }

        return orderDescriptions;
    }

    /**
     * Each description ends with <br> so the tooltip lists one per line.
     */
    private static String buildToolTip(List orderDescriptions) {
        String descriptionString = "";
        for (Object orderDescription : orderDescriptions) {
            descriptionString += (String)orderDescription + "<br>";
        }

        return formatDescription(descriptionString);
    }

    /**
     * Looks up the site's priority colour settings for this order and returns the background
     * colour for the given priority key.
     */
    private static Color getOrderPriorityColor(WorklistOrder worklistOrder,
                                               WorklistPropertyKey orderPriority) {
        SiteConfiguration siteConfiguration =
            WorklistDataServiceRegistry.lookupSiteConfiguration(worklistOrder);
        siteConfiguration.getPriorityKeyMap();

        DefaultPriorityHighlightColorProvider priorityHighlightColorProvider =
            new DefaultPriorityHighlightColorProvider(
                siteConfiguration.getPriorityHighlightColorMaps());
        PriorityColorStrategy priorityColorStrategy =
            new PriorityColorStrategy(
                siteConfiguration.getPriorityKeyMap().values(),
                priorityHighlightColorProvider);

        return priorityColorStrategy.getPriorityColor(
            orderPriority).getBackgroundColor();
    }
}
