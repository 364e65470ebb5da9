/*
 * Declares the six columns of the order-linking table, each reading its value from an
 * OrderLinkingRow: link flag, study date, accession number, modality, remote image count and study
 * description. Extractors that work on a WorklistOrder are adapted to rows by wrapExtractor, and
 * the short createColumn overload puts an extractor in an identity factory and builds its default
 * through createColumnDefault. Site configuration supplies the study date tooltip and the
 * procedure order used for the description. LINKED is the one column kept always visible and has
 * its own renderer.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.orderlinking.ui.OrderLinkingGenericModel.OrderLinkingRow;
import com.syrobex.rwl.todo.table.ImageCount;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.OrderPropertyComparableExtractor;
import com.syrobex.rwl.util.extractors.RequestedProcedurePropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.ScheduledProcedureStepPropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderComparableExtractor;

import java.util.Date;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

/**
 * Defines the order-linking columns; every column uses a width of 70 unless the user changes it.
 */
public class OrderLinkingTableStructure extends GenericTableStructure {

    /**
     * Read only through createColumnDefault, so changing it moves the default width of every
     * column at once.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 70;

    /**
     * Both site settings are read once, here, when the columns are built.
     */
    public OrderLinkingTableStructure(SiteConfiguration siteConfiguration) {
        // The LINKED column cannot be sorted, so the check state never reorders rows while the
        // user clicks.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.LINKED, "Linked", Boolean.class,
                new IdentityExtractorFactory(new ComparableExtractor<OrderLinkingRow>() {
                    @Override
                    public Boolean extractValue(final OrderLinkingRow orderLinkingRow) {
                        // Autoboxed to Boolean to match the column's declared value class.
                        return orderLinkingRow.isLinked();
                    }
                }), null, new LinkedColumnRenderer(), null, createColumnDefault(
                        DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTABLE),
                null);
        // Default sort is newest study date first, then accession ascending, then modality
        // ascending.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.STUDY_DATE, "Study Date", Date.class,
                wrapExtractor(WorklistOrderUtils.createStudyDateExtractor()),
                new OrderLinkingCellRenderer(), DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.FIRST_DESCENDING, TooltipProvider.getStudyDateTooltip(siteConfiguration.getStudyDateSource()));
        // areMatching in OrderLinkingTable compares rows by this same accession number.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.ACCESSION, "Acc#", String.class, wrapExtractor(new OrderPropertyComparableExtractor(
                WorklistOrder.AccessionNumber)), new OrderLinkingCellRenderer(),
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.SECOND_ASCENDING, null);
        // The value is the Modality property of the order's scheduled procedure step, not a
        // property of the order itself.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.MODALITY, "Modality", String.class, wrapExtractor(new ScheduledProcedureStepPropertyOrderExtractor(
                WorklistScheduledProcedureStep.Modality)), new OrderLinkingCellRenderer(),
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.THIRD_ASCENDING, null);
        // Built with the full createColumn call rather than the helper because it reads the row
        // directly instead of wrapping an order extractor; its last argument is the header
        // description.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.IMAGE_COUNT, "Image count", ImageCount.class,
                new IdentityExtractorFactory(new ComparableExtractor<OrderLinkingRow>() {
                    @Override
                    public ImageCount extractValue(final OrderLinkingRow orderLinkingRow) {
                        // Wrapped in ImageCount because that is the value class declared for this
                        // column, so cells receive that type rather than a bare int.
                        int imageCount = WorklistOrderUtils.getRemoteImageCount(orderLinkingRow.getOrder());
                        return new ImageCount(imageCount);
                    }
                }), null, null, null, createColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.NOT_SORTED), "Remote image count");
        // Procedure order for the description follows the site's reverse-order setting.
        createColumn(OrderLinkingTableStructureOrderLinkingTableColumn.STUDY_DESCRIPTION,
                "Description",
                String.class,
                wrapExtractor(new RequestedProcedurePropertyOrderExtractor(
                        WorklistRequestedProcedure.StudyDescription, siteConfiguration.getRequestedProceduresReverseOrder())),
                new OrderLinkingCellRenderer(),
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null);
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // A new set per call. Keeping LINKED always visible matters because OrderLinkingTable
        // installs the select-all header only when that column has a view index.
        return Sets.newHashSet(OrderLinkingTableStructureOrderLinkingTableColumn.LINKED);
    }
    /**
     * Adapts an order extractor so that it extracts the value from a row's order.
     */
    private static ComparableExtractor wrapExtractor(final WorklistOrderComparableExtractor orderExtractor) {
        // For example, on the ACCESSION column a row is unwrapped to its order, the order-property
        // extractor reads the accession number from it, and that Comparable becomes the cell
        // value.
        return new ComparableExtractor<OrderLinkingRow>() {
            @Override
            public Comparable extractValue(final OrderLinkingRow orderLinkingRow) {
                return orderExtractor.extractValue(orderLinkingRow.getOrder());
            }
        };
    }

    /**
     * Creates a column with an identity extractor factory and a default setup.
     */
    private void createColumn(GenericTableColumn column, String title, Class columnValueClass,
            ComparableExtractor columnExtractor, TableCellRenderer tableCellRenderer,
            DefaultColumnVisibility defaultVisibility, TernarySortOrder toBecomeFirstSortKey,
            String description) {
        // Delegates to the inherited full createColumn with the same argument layout as the LINKED
        // and IMAGE_COUNT calls above, leaving the two unnamed slots null; the description goes
        // last, and in this class only the study date column passes a non-null one.
        createColumn(column, title,
                columnValueClass, new IdentityExtractorFactory(columnExtractor),
                null,
                tableCellRenderer,
                null,
                createColumnDefault(defaultVisibility, toBecomeFirstSortKey),
                description);
    }
    /**
     * Creates a column default with the default column width.
     */
    private static ColumnDefault createColumnDefault(DefaultColumnVisibility defaultVisibility,
            TernarySortOrder toBecomeFirstSortKey) {
        // Only visibility and sort rank vary between columns; the width always comes from
        // DEFAULT_COLUMN_WIDTH.
        return new ColumnDefault(defaultVisibility,
                toBecomeFirstSortKey, DEFAULT_COLUMN_WIDTH);
    }

}
