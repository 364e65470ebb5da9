/*
 * Builds iText PDF tables for a report header: one table for the logo and title, and one table of
 * label, colon and value rows laid out in one or two columns. The constructor takes the field map
 * from HeaderField, applies the label overrides from the configuration, and fixes mRowCount from
 * the longer of the two configured column lists. getFields then reads the column lists from the
 * configuration again on each call and asks each field for its value. Fonts depend on the layout:
 * 11-point when only the first column has fields, 9-point when the second column has any.
 * initConfiguration must finish before getFields, which loops mRowCount times.
 */
package DrariNix.Export;

import DrariNix.Gui.OrderStatusProvider;

import GartaTro.OrderHeader;
import GartaTro.Patient;

import StringUtilities.StringCheck;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HeaderRenderer
{
    /**
     * Smaller than the one-column size (9 versus 11) because each field then has only half the
     * page width.
     */
    private static final int TWO_COLUMNS_HEADER_FONT_SIZE = 9;
    private static final Font TWO_COLUMN_HEADER_LABEL_FONT = 
            FontFactory.getFont(
                    "unknown",
                    TWO_COLUMNS_HEADER_FONT_SIZE,
                    Font.BOLD);
    private static final Font TWO_COLUMN_HEADER_VALUE_FONT =
            FontFactory.getFont(
                    "unknown",
                    TWO_COLUMNS_HEADER_FONT_SIZE,
                    Font.NORMAL);

    private static final int ONE_COLUMN_HEADER_FONT_SIZE = 11;
    private static final Font ONE_COLUMN_HEADER_LABEL_FONT =
            FontFactory.getFont(
                    "unknown",
                    ONE_COLUMN_HEADER_FONT_SIZE,
                    Font.BOLD);
    private static final Font ONE_COLUMN_HEADER_VALUE_FONT =
            FontFactory.getFont(
                    "unknown",
                    ONE_COLUMN_HEADER_FONT_SIZE,
                    Font.NORMAL);

    /**
     * Used only for the single highlighted field value that spans the top of the field table.
     */
    private static final int PROMINENT_HEADER_FONT_SIZE = 14;
    private static final Font PROMINENT_HEADER_VALUE_FONT =
            FontFactory.getFont(
                    "unknown",
                    PROMINENT_HEADER_FONT_SIZE,
                    Font.BOLD);

    /**
     * Italic title font, larger than every other header font.
     */
    private static final int TITLE_FONT_SIZE = 16;
    private static final Font TITLE_HEADER_LABEL_FONT =
            FontFactory.getFont(
                    "unknown",
                    TITLE_FONT_SIZE,
                    Font.ITALIC);

    private final ExportConfiguration mExportConfiguration;
    /**
     * Built once per renderer, so labels set in initConfiguration last for the renderer's whole
     * life.
     */
    private final Map mHeaderFields;

    /**
     * Computed once from the longer column list. For example, 5 first-column fields and 3
     * second-column fields give 5 rows. getFields fills the shorter column's last rows with empty
     * inner tables.
     */
    private int mRowCount;

    public HeaderRenderer(ExportConfiguration exportConfiguration,
                          OrderStatusProvider orderStatusProvider)
    {
        mExportConfiguration = exportConfiguration;
        mHeaderFields = HeaderField.getAllHeaderFields(orderStatusProvider);
        // Must run after mHeaderFields is assigned, because it looks fields up in that map.
        initConfiguration();
    }

    /**
     * Updates the label of the default field options if necessary from the configuration
     * Updates the row count based on the size of the lists from the configuration
     */
    private void initConfiguration()
    {
        // Each entry maps a HeaderFieldType to a label. Every configured type must be in the
        // default map; otherwise get returns null and setLabel throws a NullPointerException.
        Map fields = mExportConfiguration.getHeaderFieldLabels();

        for( Iterator iterator = fields.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            HeaderFieldType headerFieldType = (HeaderFieldType)entry.getKey();
            String label = (String)entry.getValue();
            HeaderField headerField = (HeaderField)mHeaderFields.get(headerFieldType);
            headerField.setLabel(label);
        }

        List firstColumnFields = mExportConfiguration.getHeaderFields(
                HeaderColumnType.FIRST_COLUMN);
        List secondColumnFields = mExportConfiguration.getHeaderFields(
                HeaderColumnType.SECOND_COLUMN);
        // With 2 first-column and 4 second-column fields, this gives 4 rows, and the first column
        // is padded with two empty cells.
        mRowCount = Math.max(firstColumnFields.size(), secondColumnFields.size());
    }

    public PdfPTable getFields(OrderHeader orderHeader, Patient patient)
    {
        List firstColumnFields = getHeaderFields(HeaderColumnType.FIRST_COLUMN);
        List secondColumnFields = getHeaderFields(HeaderColumnType.SECOND_COLUMN);
        // The two-column layout is chosen only when the second list has fields. An empty first
        // list with a non-empty second list still gives two columns, with the first column blank.
        boolean isTwoColumns = secondColumnFields.size() != 0;
        float[] widths = getColumnWidths(isTwoColumns);
        PdfPTable pdfTable = new PdfPTable(widths);
        pdfTable.setSpacingBefore(12f);

        // Added even when no prominent field is configured, as an empty inner table spanning every
        // column. This keeps it as the first row across the whole table.
        pdfTable.addCell(createProminentFieldCell(orderHeader, patient, widths.length));

        for(int i = 0; i < mRowCount; i++)
        {
            // widths.length is passed so that createFieldCell can pick inner widths and fonts that
            // suit the number of outer columns.
            PdfPCell cell = new PdfPCell(createFieldCell(i, firstColumnFields, orderHeader, patient, widths.length));
            cell.setLeading(2f, 1f);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            pdfTable.addCell(cell);

            // In two-column mode the cells alternate first and second, so each pair fills one row.
            // Skipping the second cell would move every later cell one place.
            if(isTwoColumns)
            {
                cell = new PdfPCell(createFieldCell(i, secondColumnFields, orderHeader, patient, widths.length));
                cell.setLeading(2f, 1f);
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setPadding(0);
                // Only the second column gets a right margin, which keeps its values clear of the
                // right edge of the table.
                cell.setPaddingRight(2f);
                cell.setVerticalAlignment(Element.ALIGN_CENTER);
                pdfTable.addCell(cell);
            }
        }

        pdfTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.setSpacingAfter(8f);
        pdfTable.setWidthPercentage(100);
        return pdfTable;
    }

    public PdfPTable getLogoAndTitle(Image logoIcon)
    {
        // When there is neither a title nor a logo, an empty one-column table is returned so
        // callers still receive a table.
        if(!hasTitle() && logoIcon == null)
        {
            //Note: no logo configured or report title
            return new PdfPTable(1);
        }

        // Two columns only when both parts exist. The title is added first, so it sits on the left
        // and the logo on the right.
        int numberOfColumns = (hasTitle() && logoIcon != null) ? 2 : 1;
        PdfPTable pdfTable = new PdfPTable(numberOfColumns);

        if(hasTitle())
        {
            pdfTable.addCell(createTitleCell());
        }

        if(logoIcon != null)
        {
            pdfTable.addCell(createLogoCell(logoIcon));
        }

        pdfTable.setSpacingAfter(5.0f);
        pdfTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.setWidthPercentage(100);
        return pdfTable;
    }

    private PdfPCell createLogoCell(Image logoIcon)
    {
        PdfPCell logoCell = new PdfPCell(logoIcon);
        logoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        logoCell.setBorder(PdfPCell.NO_BORDER);
        // Moves the right-aligned logo 30 points in from the right edge of the cell.
        logoCell.setPaddingRight(30.0f);
        return logoCell;
    }

    private PdfPCell createTitleCell()
    {
        PdfPCell titleCell = createPdfCell(
                mExportConfiguration.getReportTitle(),
                TITLE_HEADER_LABEL_FONT);
        titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        titleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        titleCell.setBorder(PdfPCell.NO_BORDER);
        titleCell.setPaddingLeft(0.0f);
        return titleCell;
    }

    private boolean hasTitle()
    {
        // A title counts as present only if it is not blank. hasTitle may be evaluated up to three
        // times in one getLogoAndTitle call.
        return !StringCheck.isStringBlank(mExportConfiguration.getReportTitle());
    }

    private float[] getColumnWidths(boolean isTwoColumns)
    {
        float[] widths;

        if(isTwoColumns)
        {
            // The columns have equal relative widths, so each takes half the table.
            widths = new float[]{0.5f, 0.5f};
        }
        else
        {
            widths = new float[]{1f};
        }
        return widths;
    }

    /**
     * Converts the configured types into field instances, keeping their order. A type missing from
     * the map adds null, and createFieldCell would then fail when it calls getLabel on it.
     */
    private List getHeaderFields(HeaderColumnType headerColumnType)
    {
        List headerFields = mExportConfiguration.getHeaderFields(headerColumnType);
        List defaultHeaderFields = new ArrayList();

        for( Iterator iterator = headerFields.iterator(); iterator.hasNext(); )
        {
            HeaderFieldType headerFieldType = (HeaderFieldType)iterator.next();
            HeaderField headerField = getHeaderField(headerFieldType);
            defaultHeaderFields.add(headerField);
        }
        return defaultHeaderFields;
    }

    private HeaderField getHeaderField(HeaderFieldType headerFieldType)
    {
        return (HeaderField)mHeaderFields.get(headerFieldType);
    }

    private PdfPTable createFieldCell(int rowNum, List headerFields, OrderHeader header, Patient patient, int colSpan)
    {
        // Relative widths for label, colon and value. iText scales them to the cell, so their sum
        // (1.05) need not be 1. In one column the label takes about a fifth of the full width.
        float widths[] = {0.4f, 0.05f, 0.6f};

        if (colSpan == 1)
        {
            widths = new float[]{ 0.2f, 0.03f, 0.77f };
        }

        PdfPTable pdfTable = new PdfPTable(widths);
        // A row past the end of this column's list gets an empty table, so the cell keeps its
        // place in the grid.
        if(rowNum >= headerFields.size())
        {
            return pdfTable; //Note: just empty cell - unused fixed position
        }
        HeaderField headerField = (HeaderField)headerFields.get(rowNum);
        pdfTable.addCell(createPdfCell(headerField.getLabel(), getLabelFont(colSpan)));
        // The padding order is left, top, right, bottom, so the colon gets 3 points on each side
        // and none above or below.
        pdfTable.addCell(createPdfCell(":", getLabelFont(colSpan), new float[]{3.0f, 0.0f, 3.0f, 0.0f}));
        pdfTable.addCell(createPdfCell(headerField.getValue(header, patient), getValueFont(colSpan)));
        return pdfTable;
    }

    private PdfPCell createProminentFieldCell(OrderHeader header, Patient patient, int colSpan)
    {
        PdfPTable pdfTable = new PdfPTable(1);
        // A null prominent type skips the value and leaves an empty spacer. A type that is set but
        // not in the map gives a null field, and getValue would then throw.
        if(mExportConfiguration.getProminentHeaderField() != null)
        {
            HeaderField field = getHeaderField(mExportConfiguration.getProminentHeaderField());
            PdfPCell cell = createPdfCell(
                    field.getValue(header, patient),
                    PROMINENT_HEADER_VALUE_FONT);
            pdfTable.addCell(cell);
        }
        PdfPCell cell = new PdfPCell(pdfTable);
        cell.setColspan(colSpan);
        cell.setBorder(PdfPCell.NO_BORDER);
        // The bottom padding separates the prominent value from the rows of label-value pairs
        // below it.
        cell.setPaddingBottom(10);
        return cell;
    }

    private static PdfPCell createPdfCell(String value, Font font)
    {
        // A new float[4] is zero-filled, so cells built through this overload have no padding.
        return createPdfCell(value, font, new float[4]);
    }

    /**
     * padding must have at least four elements, read in the order left, top, right, bottom.
     */
    private static PdfPCell createPdfCell(String value, Font font, float[] padding)
    {
        Phrase phrase = new Phrase();
        Chunk chunk = new Chunk(value, font);
        phrase.add(chunk);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setLeading(2f, 1f);
        cell.setPaddingLeft(padding[0]);
        cell.setPaddingTop(padding[1]);
        cell.setPaddingRight(padding[2]);
        cell.setPaddingBottom(padding[3]);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }


    /**
     * Takes the outer table's column count. A value of 1 means the full-width layout, so the
     * larger font is used.
     */
    private static Font getLabelFont(int numberOfColumns)
    {
        if (numberOfColumns == 1)
        {
            return ONE_COLUMN_HEADER_LABEL_FONT;
        }
        else
        {
            return TWO_COLUMN_HEADER_LABEL_FONT;
        }
    }

    private static Font getValueFont(int numberOfColumns)
    {
        if (numberOfColumns == 1)
        {
            return ONE_COLUMN_HEADER_VALUE_FONT;
        }
        else
        {
            return TWO_COLUMN_HEADER_VALUE_FONT;
        }
    }
}
