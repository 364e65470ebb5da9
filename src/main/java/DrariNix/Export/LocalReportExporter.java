/*
 * Renders orders from in-memory maps into a Letter-size PDF with iText. The constructor loads the
 * header logo and footer font once, and the setters pick which sections and orders go in, so they
 * must run before export. Export writes the current exam's order first and, when print-all is on,
 * every other order sorted by OrderDateComparator, each starting on a new page. A local page-event
 * handler draws the header and footer on every page and keeps a page counter for each order. It
 * fills a shared template with an order's page total when the next order begins or the document
 * closes.
 */
package DrariNix.Export;

import DrariNix.Gui.OrderStatusProvider;
import DrariNix.Util.OrderDateComparator;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.Patient;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Exports a report in the form used by ReportViewer
 */
public class LocalReportExporter implements ReportExporter
{
    /**
     * Identifier of this exporter.
     */
    public static final String EXPORTER_ID = "LocalExporter";
    
    /**
     * iText lays images out at 72 units per inch, the same as PDF points, and logos with a higher
     * DPI are shrunk by this ratio.
     */
    private static final float ITEXT_IMAGE_DPI_RENDERING = 72f;
    public static final SimpleDateFormat PRINTED_ON_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static final Font REPORT_SECTION_TITLE_FONT = FontFactory.getFont("unknown", 14, Font.BOLD | Font.UNDERLINE);
    private static Font DEFAULT_FONT = FontFactory.getFont("unknown");
    
    /**
     * With this value a key-image page holds at most a 2 by 2 grid.
     */
    private static final int NB_KEY_IMAGES_BY_PAGE = 4;
    private static final int FOOTER_FONT_SIZE = 10; //In points
    private Patient mPatient;
    /**
     * Orders keyed by exam id; export looks one up with mCurrentExamId and, with print-all,
     * iterates all the values.
     */
    private Map mOrders;
    /**
     * Headers keyed by PACS key in IHE mode and by accession otherwise, matching the lookup in
     * addHeader; the map is also handed to the date comparator for sorting.
     */
    private Map mOrderHeaders;
    private ReportImageProvider mReportImageProvider;
    private final OrderStatusProvider mOrderStatusProvider;
    /**
     * Set by each export call before any page starts, because every page's footer reads it.
     */
    private Date mExportDate;
    /**
     * Stays null when the logo cannot be loaded.
     */
    private Image mLogo = null;
    /**
     * Stays null if the font cannot be created.
     */
    private BaseFont mFooterFont = null;
    private String mCurrentExamId;
    private boolean mIheMode;
    /**
     * Scope and section flags, all on by default, read only while exporting.
     */
    private boolean mPrintAll = true;
    private boolean mIncludeKeyImages = true;
    private boolean mIncludeImpressions = true;
    private boolean mIncludeHistory = true;
    private final ExportConfiguration mExportConfiguration;

    /**
     * Stores the inputs and loads the logo and footer font right away, so both are ready before
     * any page event fires; failures in either are logged and do not stop construction.
     */
    public LocalReportExporter(
        Patient p_patient, 
        Map p_orders, 
        Map p_orderHeaders,
        ReportImageProvider p_reportImageProvider, 
        OrderStatusProvider p_orderStatusProvider, 
        String p_currentExamId, 
        boolean p_iheMode,
        ExportConfiguration p_exportConfiguration)
    {
        mPatient = p_patient;
        mOrders = p_orders;
        mOrderHeaders = p_orderHeaders;
        mCurrentExamId = p_currentExamId;
        mReportImageProvider = p_reportImageProvider;
        mOrderStatusProvider = p_orderStatusProvider;
        mIheMode = p_iheMode;
        mExportConfiguration = p_exportConfiguration;
        
        initHeaderLogo();
        initFooterFont();
    }

    /**
     * If fetching or decoding the logo URL throws, mLogo is never assigned and keeps its null
     * value; the error is only logged.
     */
    private void initHeaderLogo()
    {
        try
        {
            mLogo = Image.getInstance(mReportImageProvider.getPrintableLogoUrl());
            //Don't scale the logo if it will not be included
            if (mLogo != null)
            {
                scaleLogoAccordingToDPI();
            }
        }
        catch (Exception e)
        {
            // Log the error and continue without a logo.
            String s = "Could not retrive printable logo from URL: [" +
                mReportImageProvider.getPrintableLogoUrl() + "]. " +
                "No logo will be included on exported reports.";
            DebugManager.getDefault().printError(s);
        }
    }

    private void scaleLogoAccordingToDPI()
    {
        DebugManager.getDefault().printTrace("Logo resolution = " + mLogo.getWidth() + " x " + mLogo.getHeight());
        DebugManager.getDefault().printTrace("Logo DPI = " + mLogo.getDpiX() + " x " + mLogo.getDpiY());
        
        // Scales only when both axes exceed 72 DPI; e.g. a 300 x 300 DPI logo gives 72 / 300 * 100
        // = 24% on each axis, while a logo at 72 DPI or less on either axis is left unscaled.
        if (mLogo.getDpiX() > ITEXT_IMAGE_DPI_RENDERING && mLogo.getDpiY() > ITEXT_IMAGE_DPI_RENDERING)
        {
            float percentScaleX = (ITEXT_IMAGE_DPI_RENDERING / mLogo.getDpiX()) * 100;
            float percentScaleY = (ITEXT_IMAGE_DPI_RENDERING / mLogo.getDpiY()) * 100;
            DebugManager.getDefault().printTrace("Scaling logo by (" + percentScaleX +  "%, " + percentScaleY + "%) to fit DPI");
            
            if (percentScaleX > 0 && percentScaleY > 0)
            {
                mLogo.scalePercent(percentScaleX, percentScaleY);
            }
        }
    }

    /**
     * Creates non-embedded Helvetica with Windows-1252 encoding for footer text and page totals;
     * on failure mFooterFont stays null and only an exception is logged.
     */
    private void initFooterFont()
    {
        try
        {
            String fontName = BaseFont.HELVETICA;
            String encoding = BaseFont.CP1252;
            boolean embedded = false;
            mFooterFont = BaseFont.createFont(fontName, encoding, embedded);
        }
        catch (Exception e)
        {
            DebugManager.getDefault().printException(
            "Could not initialize footer font. Reports will be exported with no footer!", e);
        }
    }
    
    /**
     * PDF user space has 72 points per inch; e.g. a 0.5 inch margin becomes 36 points.
     */
    private float inchesToPoints(float p_inches)
    {
        return 72f * p_inches;
    }

    @Override
    public void setPrintAll(boolean p_printAll)
    {
        mPrintAll = p_printAll;
    }
    
    @Override
    public void setIncludeKeyImages(boolean p_includeKeyImages)
    {
        mIncludeKeyImages = p_includeKeyImages;
    }

    @Override
    public void setIncludeImpressions(boolean p_includeImpressions)
    {
        mIncludeImpressions = p_includeImpressions;
    }

    @Override
    public void setIncludeHistory(boolean p_includeHistory)
    {
        mIncludeHistory = p_includeHistory;
    }
    
    /**
     * Uses the current time as the export date printed in every footer.
     */
    @Override
    public void export(File p_exportedReportFile) throws Exception
    {
        export(p_exportedReportFile, new Date());
    }
    
    @Override
    public void export(File p_exportedReportFile, Date p_exportDate) throws Exception
    {
        DebugManager.getDefault().printTrace("Exporting report to " + p_exportedReportFile.getAbsolutePath());
        mExportDate = p_exportDate;
        
        // Margins come from the configuration in inches and are converted to points; header
        // content flows inside them, while the footer is drawn at an absolute height from the
        // page's bottom edge.
        Document document = new Document(
            PageSize.LETTER, 
            inchesToPoints(mExportConfiguration.getLeftMargin()),
            inchesToPoints(mExportConfiguration.getRightMargin()),
            inchesToPoints(mExportConfiguration.getTopMargin()),
            inchesToPoints(mExportConfiguration.getBottomMargin()));

        //Set listeners, open document and add report content
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(p_exportedReportFile));
        
        // Declared inside export so it can use the enclosing exporter's fields; it tracks which
        // order is printing and numbers pages per order.
        class ReportPageEventHandler extends PdfPageEventHelper
        {
            private Order mCurrentOrder = null;
            /**
             * Number the next started page gets within the current order; starts at 1 and is reset
             * when the order's total is written.
             */
            private int mCurrentOrderPageNumber = 1;
            /**
             * One template per order, placed after "of" in each footer of that order and filled
             * only once the order's page count is known, so all its pages show the same total.
             */
            private PdfTemplate mReportPageTotalTemplate = null;
            /**
             * onStartPage cannot throw a checked DocumentException, so it is kept here and
             * rethrown by checkForException.
             */
            private DocumentException mDocumentException = null;
        
            /**
             * Must be called before the new order's first page starts: it writes the previous
             * order's total as the counter minus one, e.g. after three pages the counter is 4 and
             * 3 is written. On the very first call the template is still null, so nothing is
             * written.
             */
            public void setCurrentOrder(Order p_currentOrder)
            {
                completeReportPageTotalTemplate(mCurrentOrderPageNumber - 1);
                mCurrentOrder = p_currentOrder;
            }

            /**
             * Runs as each page starts: the header first, so it sits at the top of the flow, then
             * the footer with the post-incremented per-order page number. The template is created
             * lazily on each order's first page.
             */
            public void onStartPage(PdfWriter writer, Document document)
            {
                try
                {
                    if (shouldAddHeader(writer))
                    {
                        addHeader(writer, document, mCurrentOrder);
                    }

                    if (mReportPageTotalTemplate == null)
                    {
                        mReportPageTotalTemplate = writer.getDirectContent().createTemplate(50, 50);
                    }        
                    
                    addFooter(writer, document, mExportDate, mReportPageTotalTemplate, mCurrentOrderPageNumber++);
                }
                catch (DocumentException e)
                {
                    mDocumentException = e;
                }
            }

            /**
             * No header anywhere when the configuration disables it; otherwise always on the
             * document's first page, and on later pages only if the configuration repeats it. The
             * page number is the writer's overall count, so the first page of a later order also
             * follows the repeat setting.
             */
            private boolean shouldAddHeader(PdfWriter writer)
            {
                boolean shouldAddHeader = true;
                
                if (!mExportConfiguration.includeHeader())
                {
                    shouldAddHeader = false;
                }
                else if (writer.getPageNumber() == 1)
                {
                    shouldAddHeader = true;
                }
                else
                {
                    shouldAddHeader = mExportConfiguration.repeatHeader();
                }
                return shouldAddHeader;
            }
            
            /**
             * Writes the total for the last order, which no later setCurrentOrder call would
             * complete.
             */
            public void onCloseDocument(PdfWriter writer, Document document)
            {
                completeReportPageTotalTemplate(mCurrentOrderPageNumber - 2);
            }
            
            /**
             * The text drawn into the template appears wherever the template was already placed;
             * clearing it and resetting the counter makes the next order start a fresh template at
             * page 1. If no page started since the last reset, or the font is missing, it returns
             * without resetting the counter.
             */
            private void completeReportPageTotalTemplate(int p_totalPageNumber)
            {
                if(mReportPageTotalTemplate == null || mFooterFont == null)
                {
                    return;
                }
        
                mReportPageTotalTemplate.beginText();
                mReportPageTotalTemplate.setFontAndSize(mFooterFont, FOOTER_FONT_SIZE);
                mReportPageTotalTemplate.showText(String.valueOf(p_totalPageNumber));
                mReportPageTotalTemplate.endText();
                
                mReportPageTotalTemplate = null;
                mCurrentOrderPageNumber = 1;
            }
            
            /**
             * Checks if any exception was thrown while event processing.
             * 
             * @throws DocumentException
             */
            public void checkForException() throws DocumentException
            {
                if(mDocumentException != null)
                {
                    throw mDocumentException;
                }
            }
        } // end of pdf event helper
        
        // The handler is registered and the first order set before open, so the first page's start
        // event sees both.
        ReportPageEventHandler handler = new ReportPageEventHandler();
        writer.setPageEvent(handler);

        Order currentOrder = (Order)mOrders.get(mCurrentExamId);
        handler.setCurrentOrder(currentOrder);
        document.open();
        // Rethrows a DocumentException stored by a page event; the check is repeated after each
        // further order.
        handler.checkForException();
        addReport(writer, document, currentOrder);

        // Other orders are sorted with the IHE flag and headers map; the current order, already
        // printed, is skipped by identity.
        if(mPrintAll)
        {
            List allOrders = new ArrayList(mOrders.values());
            Collections.sort(allOrders, new OrderDateComparator(mIheMode, false, mOrderHeaders));
            
            Iterator it = allOrders.iterator();
            
            while(it.hasNext())
            {
                Order order = (Order)it.next();
                if(order == currentOrder)
                {
                    continue;
                }
                
                // The order is switched before newPage so the new page's start event already sees
                // the new order and a fresh template.
                handler.setCurrentOrder(order);
                document.newPage();
                addReport(writer, document, order);
                handler.checkForException();
            }
        }
        document.close();       
    }

    /**
     * Adds the Report section always, then Impressions, Clinical History and key images as the
     * flags allow. Blank text is replaced by a fixed sentence, and every text goes through
     * HtmlWorkerFixer.fixHtml and is parsed by one HTMLWorker into the document flow.
     */
    private void addReport(PdfWriter writer, Document document, Order order) throws IOException, DocumentException
    {
        HTMLWorker htmlWorker = new HTMLWorker(document);

        //Always add the report
        addReportSectionTitle(document, "Report", false);
        String reportHtml;
        if(StringCheck.isStringBlank(order.getReport()))
        {
            reportHtml = HtmlWorkerFixer.fixHtml("There is no report for this order.");            
        }
        else
        {
            reportHtml = HtmlWorkerFixer.fixHtml(order.getReport());                        
        }
        htmlWorker.parse(new StringReader(reportHtml));

        
        //Include impressions?
        if(mIncludeImpressions)
        {
            addReportSectionTitle(document, "Impressions", true);
            String impressionHtml;
            if(StringCheck.isStringBlank(order.getImpression()))
            {
                impressionHtml = HtmlWorkerFixer.fixHtml("There are no impressions for this order.");            
            }
            else
            {
                impressionHtml = HtmlWorkerFixer.fixHtml(order.getImpression());                        
            }
            htmlWorker.parse(new StringReader(impressionHtml));
        }

        //Include clinical history?
        if(mIncludeHistory)
        {
            addReportSectionTitle(document, "Clinical History", true);
            String historyHtml;
            if(StringCheck.isStringBlank(order.getHistory()))
            {
                historyHtml = HtmlWorkerFixer.fixHtml("There is no clinical history for this order.");            
            }
            else
            {
                historyHtml = HtmlWorkerFixer.fixHtml(order.getHistory());                        
            }
            htmlWorker.parse(new StringReader(historyHtml));
        }
        
        //Include key images?
        if(mIncludeKeyImages)
        {
            // Add all key image series
            addKeyImageSeries(writer, document, order.getAccession());
        }
    }
    
    /**
     * Adds each key image series of the accession in order, from 0 up to the count minus one; a
     * count of 0 adds nothing.
     */
    private void addKeyImageSeries(PdfWriter writer, Document document, String accession) throws IOException, DocumentException
    {
        int keyImageSeriesNb = mReportImageProvider.getKeyImageSeriesCount(accession);
        for (int ii = 0; ii < keyImageSeriesNb; ii++)
        {
            addKeyImages(writer, document, accession, ii);
        }
    }

    /**
     * Every title except the first is preceded by a blank-line paragraph in the default font,
     * separating it from the previous section.
     */
    private void addReportSectionTitle(Document document, String sectionTitle, boolean addNewLine) throws DocumentException
    {
        if(addNewLine)
        {
            document.add(new Paragraph("\n", DEFAULT_FONT)); //Add new line
        }
        document.add(new Paragraph(sectionTitle, REPORT_SECTION_TITLE_FONT));
    }

    /**
     * Each series starts on a new page and is laid out at most 4 per page in a grid sized to the
     * space left below any header.
     */
    private void addKeyImages(PdfWriter writer, Document document, String accession, int p_index) throws IOException, DocumentException
    {
        int keyImageCount = mReportImageProvider.getImageCountInKeyImageSeries(accession, p_index);
        if(keyImageCount == 0)
        {
            return; //No key image to add
        }
                
        // Ceiling division: e.g. 10 images give 2 + 1 = 3 pages holding 4, 4 and 2.
        int pageCount = (keyImageCount / NB_KEY_IMAGES_BY_PAGE) + (keyImageCount % NB_KEY_IMAGES_BY_PAGE > 0 ? 1 : 0);
        int imageIndex = 0;

        for (int pageNumber=0; pageNumber<pageCount; pageNumber++)
        {
            document.newPage();
            int leftImageCount = keyImageCount - (pageNumber*NB_KEY_IMAGES_BY_PAGE);
            int imageCountOnThisPage = (leftImageCount > NB_KEY_IMAGES_BY_PAGE ? NB_KEY_IMAGES_BY_PAGE : leftImageCount);
            // imagesPerRow splits the height and imagesPerColumn the width. For 4 images ceil(sqrt
            // 4) = 2 and ceil(4 / 2) = 2, a 2 by 2 grid; for 3 it is 2 and 2 with one cell empty;
            // for 2 it is 2 and 1, so the two images are stacked.
            int imagesPerRow = (int) Math.ceil(Math.sqrt(imageCountOnThisPage));
            int imagesPerColumn = (int) Math.ceil(imageCountOnThisPage / ((double)imagesPerRow));

            // Usable width is the page width less 36 points and 6-point gaps; on a 612-point
            // Letter page with two across, 612 - 36 - 6 = 570, so each image is 285 wide. Height
            // runs from the current position, below any header, to the bottom margin.
            float pageWidth = document.getPageSize().getWidth() - 36
                    - ((imagesPerColumn - 1) * 6);
            float pageHeight = writer.getVerticalPosition(false) - document.bottom()
                    - ((imagesPerRow - 1) * 6);
            float imageWidth = pageWidth / imagesPerColumn;
            float imageHeight = pageHeight / imagesPerRow;

            //We want to render images to PDF at 300 DPI, so we must convert image dimensions from points to pixels
            int imagePixelWidth = (int) ((imageWidth / 72f) * 300);
            // Pixel size is requested at 300 DPI; e.g. 285 points wide is 285 / 72 * 300 = 1187.5,
            // truncated to 1187.
            int imagePixelHeight = (int) ((imageHeight / 72f) * 300);
            
            // The series' first image is fetched only to get a horizontal centering offset, which
            // is then applied to every image on the page.
            Image startImage = Image.getInstance(mReportImageProvider.getKeyImage(accession, p_index, 0, imagePixelWidth, imagePixelHeight), null);
            startImage.scaleToFit(imageWidth, imageHeight);
            float centerX = (imageWidth - startImage.getScaledWidth())/2F;
            float startX = 18;
            float startY = writer.getVerticalPosition(false);
            float currentX = startX;
            float currentY = startY;

            // Places images left to right from x = 18 at absolute positions; once x passes the
            // usable width it returns to 18 and drops by this image's height plus 6. With 285-wide
            // cells x goes 18, 309, then 600 > 570 wraps.
            for (int imageNumber=0; imageNumber<imageCountOnThisPage; imageNumber++)
            {
                Image img = Image.getInstance(
                        mReportImageProvider.getKeyImage(accession, p_index, imageIndex++, imagePixelWidth, imagePixelHeight), null);
                img.setAlignment(Image.MIDDLE);
                img.scaleToFit(imageWidth, imageHeight);
                img.setAbsolutePosition(currentX + centerX, currentY - img.getScaledHeight());
                document.add(img);
                currentX += imageWidth + 6;
                if(currentX > pageWidth)
                {
                    currentX = startX;
                    currentY -= img.getScaledHeight() + 6;
                }
            }
        }
        
    }

    /**
     * Looks up the header by PACS key in IHE mode and by accession otherwise, then adds logo and
     * title, the HeaderRenderer fields, an optional rule and 8 points of spacing before the body.
     * The logo is left out when the configuration excludes it.
     */
    private void addHeader(PdfWriter writer, Document document, Order order) throws DocumentException
    {
        String accession;
        if (mIheMode)
        {
            accession = order.getPacsKey();
        }
        else
        {
            accession = order.getAccession();
        }
        
        OrderHeader header = (OrderHeader)mOrderHeaders.get(accession);
        HeaderRenderer headerRenderer = new HeaderRenderer(mExportConfiguration, mOrderStatusProvider);
        Image logo = mExportConfiguration.includeLogo() ? mLogo : null;
        Element logoAndTitle = headerRenderer.getLogoAndTitle(logo);
        document.add(logoAndTitle);
        document.add(headerRenderer.getFields(header, mPatient));

        if (mExportConfiguration.includeLineSeparator())
        {
            // The empty paragraph's 5-point spacing moves the current position down before the
            // line is drawn there.
            document.add(createParagraph(5));
            addHorizontalLine(writer, document);
        }
        document.add(createParagraph(8));
    }

    private static Element createParagraph(float spacing)
    {
        Paragraph p = new Paragraph();
        p.setSpacingAfter(spacing);
        return p;
    }

    /**
     * Draws directly on the page canvas at the current vertical position between the margins,
     * without moving the text flow.
     */
    private static void addHorizontalLine(PdfWriter writer, Document document)
    {
        PdfContentByte canvas = writer.getDirectContent();
        canvas.setLineWidth(1);
        canvas.setColorStroke(Color.black);
        canvas.moveTo(document.left(), writer.getVerticalPosition(false));
        canvas.lineTo(document.right(), writer.getVerticalPosition(false));
        canvas.stroke();
    }
    
    /**
     * The text is centered by its own width without the total, and the template holding the total
     * is drawn just past its right end, after "of ". y is the footer margin measured up from the
     * page's bottom edge.
     */
    private void addFooter(PdfWriter writer, Document document, Date exportDate, PdfTemplate reportPageTotalTemplate, int currentPageNumber)
    {   
        //1. Calculate center point of footer line and compute text width
        String footer = "Report exported on " + PRINTED_ON_DATE_FORMAT.format(exportDate) + " -- " + "Page " + currentPageNumber + " of ";
        float textWidth = mFooterFont.getWidthPoint(footer, FOOTER_FONT_SIZE);
        float centerPointX = (document.getPageSize().getWidth() - textWidth)/2f;

        //2. Get Pdf Canvas        
        PdfContentByte canvas = writer.getDirectContent();
        float y = inchesToPoints(mExportConfiguration.getFooterMargin());
        
        //3. Add footer
        
        //3.1 Add main footer text
        canvas.beginText();
        canvas.setFontAndSize(mFooterFont, FOOTER_FONT_SIZE);
        canvas.setTextMatrix(centerPointX, y);
        canvas.showText(footer);
        canvas.endText();
        
        //3.2 Add number of pages at end of footer
        canvas.addTemplate(reportPageTotalTemplate, centerPointX + textWidth, y);
    }
    
    @Override
    public boolean usesTemplate()
    {
        return false;
    }
    
    @Override
    public boolean supportsExportingAllOrders()
    {
        return true;
    }
    
    @Override
    public boolean selectKeyImages()
    {
        return true;
    }
}
