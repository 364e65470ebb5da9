/*
 * Builds a summary card for a group of linked orders on a grid-bag layout. The top row spans two
 * columns and lists the leading order's study date and modality descriptions. Below it, the left
 * column shows the referring doctor and the group's accession numbers, and the right column shows
 * the remote image count and organization name, both read from the leading order. A toolbar of the
 * given actions goes on a third row only when at least one action is given. Every value is
 * extracted once, at construction, through displayOrder.
 */
package com.syrobex.rwl.orderinfo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistOrder.OrderProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.ui.AccessionNumbersScrollPane;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.FieldDescription;
import com.syrobex.rwl.util.extractors.ModalityStudyDescriptionExtractor;
import com.syrobex.rwl.util.extractors.OrganizationNameExtractor;
import com.syrobex.rwl.util.extractors.RemoteImageCountOrderExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderExtractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class OrderSummaryPanel
    extends JPanel
{
    /**
     * Resolves an order's organization through the code map passed to the constructor; it is built
     * once and reused for the Organization field.
     */
    private OrganizationNameExtractor mOrganizationNameExtractor;
    /**
     * Private copy of the caller's actions, in their given order, so later changes to the caller's
     * list do not reach the toolbar.
     */
    private final List mToolbarActions;

    public OrderSummaryPanel(final LinkedOrders linkedOrders, List toolbarActions,
                             ImmutableMap organizationCodeMap, UiColorScheme labelColorScheme,
                             UiColorScheme valueColorScheme)
    {
        mOrganizationNameExtractor = new OrganizationNameExtractor(organizationCodeMap);
        // Copying here makes a null list fail at construction; an empty list means no toolbar is
        // added.
        mToolbarActions = new ArrayList(toolbarActions);
        setLayout(new GridBagLayout());
        displayOrder(linkedOrders, labelColorScheme, valueColorScheme);
    }

    private void displayOrder(LinkedOrders linkedOrders, UiColorScheme labelColorScheme,
                              UiColorScheme valueColorScheme)
    {
        removeAll();
        GridBagBuilder constraintsBuilder = new GridBagBuilder().setSize(1, 1)
                .setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.NONE, 0.0, 0.0);
        addProcedurePanel((WorklistOrder) linkedOrders.getLeadingOrder(), constraintsBuilder, labelColorScheme,
                          valueColorScheme);
        // Switches the builder to a horizontal weight of 1.0 for the column cells placed next.
        constraintsBuilder = constraintsBuilder.setFill(GridBagConstraints.NONE, 1.0, 0.0);
        addFirstColumn(linkedOrders, constraintsBuilder, labelColorScheme, valueColorScheme);
        addSecondColumn((WorklistOrder) linkedOrders.getLeadingOrder(), constraintsBuilder, labelColorScheme,
                        valueColorScheme);
        // With no actions, no toolbar row is added under the two metadata columns.
        if (!mToolbarActions.isEmpty()) {
            addButtonsToolbar(constraintsBuilder);
        }
    }

    private void addProcedurePanel(WorklistOrder leadingOrder, GridBagBuilder constraintsBuilder,
                                   UiColorScheme labelColorScheme, UiColorScheme valueColorScheme)
    {
        JPanel procedurePanel = createProcedurePanel(leadingOrder, labelColorScheme, valueColorScheme);
        // Spans both columns of row 0 and stretches horizontally, so the date placed inside it can
        // be pushed to the card's right edge.
        add(procedurePanel, constraintsBuilder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                                .setSize(2, 1).getConstraints());
    }

    private void addFirstColumn(LinkedOrders linkedOrders, GridBagBuilder constraintsBuilder,
                                UiColorScheme labelColorScheme, UiColorScheme valueColorScheme)
    {
        // Rows inside the left column's inner panel: 0 for Referred By, 1 for the accession
        // numbers.
        int yPos = 0;
        JPanel keyValuePanel = createMetaKeyValuePanel(0, constraintsBuilder);
        keyValuePanel
                .add(buildKeyValuePanel(
                                        new FieldDescription(new WorklistOrderExtractor()
                                        {
                                            // Both helper extractors read a raw order property; as
                                            // fields they are built once per extractor instead of
                                            // on each extraction.
                                            public WorklistOrderExtractor mReferringDoctorPhoneNumberExtractor = buildOrderPropertyExtractor(WorklistOrder.ReferringDoctorPhoneNumber);
                                            public WorklistOrderExtractor mReferringDoctorNameExtractor = buildOrderPropertyExtractor(WorklistOrder.ReferringDoctor);

                                            /**
                                             * Returns the referring doctor's name, followed by the phone number in
                                             * parentheses when one is known.
                                             */
                                            @Override
                                            public String extractValue(WorklistOrder order)
                                            {
                                                WorklistPersonName referringDoctorName = (WorklistPersonName) mReferringDoctorNameExtractor
                                                        .extractValue(order);
                                                // Without a name the field value is null, even when
                                                // a phone number is known.
                                                if (referringDoctorName == null) {
                                                    return null;
                                                }
                                                final String referringDoctorValue = ExtractorUtilities
                                                        .toTitleCase(referringDoctorName);
                                                String drPhone = (String) mReferringDoctorPhoneNumberExtractor
                                                        .extractValue(order);
                                                // Example: a name plus a phone gives "<title-cased
                                                // name> (<phone>)"; with no phone only the
                                                // title-cased name is returned.
                                                if (drPhone != null) {
                                                    return referringDoctorValue + " (" + drPhone + ")";
                                                }
                                                return referringDoctorValue;
                                            }
                                        }, "Referred By"), (WorklistOrder) linkedOrders.getLeadingOrder(),
                                       labelColorScheme, valueColorScheme),
                         constraintsBuilder.setLocation(0, yPos++).getConstraints());
        keyValuePanel.add(createAccessionNumbersPanel(linkedOrders),
                          constraintsBuilder.setLocation(0, yPos++).setSize(1, 2).getConstraints());
        // The 200-pixel strut goes into the outer panel, not the inner one, at column 0 row 2, so
        // the left column is at least 200 pixels wide whatever its contents.
        add(Box.createHorizontalStrut(200),
            constraintsBuilder.setLocation(0, yPos++).setSize(1, 1).getConstraints());
    }

    private void addSecondColumn(WorklistOrder leadingOrder, GridBagBuilder constraintsBuilder,
                                 UiColorScheme labelColorScheme, UiColorScheme valueColorScheme)
    {
        // Right column rows: 0 for the image count, 1 for the organization; both come from the
        // leading order only.
        int yPos = 0;
        JPanel keyValuePanel = createMetaKeyValuePanel(1, constraintsBuilder);
        keyValuePanel
                .add(buildKeyValuePanel(
                                        new FieldDescription(new RemoteImageCountOrderExtractor(), "Number of Images"),
                                        leadingOrder, labelColorScheme, valueColorScheme),
                         constraintsBuilder.setLocation(0, yPos++).getConstraints());
        keyValuePanel.add(buildKeyValuePanel(new FieldDescription(mOrganizationNameExtractor, "Organization"),
                                             leadingOrder, labelColorScheme, valueColorScheme),
                          constraintsBuilder.setLocation(0, yPos++).getConstraints());
    }

    private void addButtonsToolbar(GridBagBuilder constraintsBuilder)
    {
        // Row 2, spanning every remaining column and row, below both metadata columns.
        addButtonPanel(constraintsBuilder.setLocation(0, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                               .setSize(GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER));
    }

    /**
     * Creates a transparent grid-bag sub-panel, adds it to this panel at the given column of row
     * 1, and returns it for the caller to fill.
     */
    private JPanel createMetaKeyValuePanel(int xPos, GridBagBuilder constraintsBuilder)
    {
        JPanel keyValuePanel = new JPanel();
        keyValuePanel.setOpaque(false);
        keyValuePanel.setLayout(new GridBagLayout());
        add(keyValuePanel,
            constraintsBuilder.setLocation(xPos, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(1, 1)
                    .getConstraints());
        return keyValuePanel;
    }

    private void addButtonPanel(GridBagBuilder constraintsBuilder)
    {
        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.setOpaque(false);
        // Buttons appear in list order; the toolbar creates one button per Action.
        for (Iterator i = mToolbarActions.iterator(); i.hasNext();) {
            Action action = (Action) i.next();
            toolbar.add(action);
        }
        add(toolbar, constraintsBuilder.getConstraints());
    }

    private static JPanel buildKeyValuePanel(FieldDescription fieldDescription, WorklistOrder object,
                                             UiColorScheme labelColorScheme, UiColorScheme valueColorScheme)
    {
        // The field's extractor produces the display string for the order, and the label comes
        // from the same field description.
        return KeyValuePanelFactory.buildKeyValuePanel(fieldDescription.getLabel(),
                                                       fieldDescription.extractStringValue(object), labelColorScheme,
                                                       valueColorScheme, false);
    }

    private static JPanel createProcedurePanel(WorklistOrder order, UiColorScheme labelColorScheme,
                                               UiColorScheme valueColorScheme)
    {
        int yPos = 0;
        JPanel proceduresPanel = new JPanel();
        proceduresPanel.setOpaque(false);
        proceduresPanel.setLayout(new GridBagLayout());
        GridBagBuilder constraintsBuilder = new GridBagBuilder().setSize(1, 1)
                .setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.NONE, 0.0, 0.0);
        Collection procedures = order.getRequestedProcedures();
        // A null or empty procedure list gives an empty transparent panel, so neither the date nor
        // any descriptions are shown.
        if (procedures == null || procedures.size() == 0) {
            return proceduresPanel;
        }
        final String dateValue = DateFormatter.formatDateTime(WorklistOrderUtils.getOrderStudyDate(order), false);
        // The date sits in column 2 of row 0 with an 8-pixel left inset, anchored top-right and
        // given all spare width, which pushes it to the right edge while the descriptions stay in
        // column 0.
        proceduresPanel.add(KeyValuePanelFactory.buildKeyValuePanel("", dateValue, labelColorScheme, valueColorScheme,
                                                                    false),
                            constraintsBuilder.setLocation(2, 0).setInsets(1, 8, 0, 0)
                                    .setAnchor(GridBagConstraints.NORTHEAST).setFill(GridBagConstraints.NONE, 1.0, 0.0)
                                    .getConstraints());
        List descriptions = ModalityStudyDescriptionExtractor.extractModalityStudyDescriptions(order);
        // One title per modality description, stacked from row 0; e.g. two descriptions fill rows
        // 0 and 1.
        for (Iterator it = descriptions.iterator(); it.hasNext();) {
            String modalityDescription = (String) it.next();
            JPanel titlePanel = KeyValuePanelFactory.buildTitlePanel(modalityDescription, labelColorScheme,
                                                                     valueColorScheme);
            proceduresPanel.add(titlePanel, constraintsBuilder.setLocation(0, yPos++).getConstraints());
        }
        // A 15-pixel vertical strut after the last title, e.g. at row 2 for two descriptions,
        // leaves space before the metadata rows.
        proceduresPanel.add(Box.createVerticalStrut(15), constraintsBuilder.setLocation(0, yPos++).getConstraints());
        return proceduresPanel;
    }

    /**
     * Wraps a single order-property lookup as an extractor; the property is captured in the
     * returned object.
     */
    private static WorklistOrderExtractor buildOrderPropertyExtractor(final OrderProperty orderProperty)
    {
        return new WorklistOrderExtractor()
        {
            @Override
            public Object extractValue(WorklistOrder order)
            {
                return order.getProperty(orderProperty);
            }
        };
    }

    private static JPanel createAccessionNumbersPanel(LinkedOrders linkedOrders)
    {
        // The singular title is used only when the group holds exactly one order; e.g. a group of
        // three orders gets "Accession Numbers".
        String title = (linkedOrders.getAllOrders().size() == 1) ? "Accession Number" : "Accession Numbers";

        AccessionNumbersScrollPane accessionNumbersScrollPane = new AccessionNumbersScrollPane();
        JPanel accessionNumbersPanel = AccessionNumbersScrollPane
                .createAccessionNumberPanel(accessionNumbersScrollPane, title);
        // Collects one accession number per linked order; ImmutableSet.copyOf below drops
        // duplicates, keeps first-seen order and fails on a null number.
        List accessionNumbers = CollectionUtilities.collect(linkedOrders.getLinkedOrders(),
                                                            WorklistOrderUtils.EXTRACT_ACCESSION_NUMBER);
        // The leading order's number is passed separately from the set of linked numbers.
        accessionNumbersScrollPane
                .setAccessionNumbers(((WorklistOrder) linkedOrders.getLeadingOrder()).getAccessionNumber(),
                                     ImmutableSet.copyOf(accessionNumbers));
        return accessionNumbersPanel;
    }
}
