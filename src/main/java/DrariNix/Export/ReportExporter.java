/*
 * Declares the PDF export contract: callers set the include flags and print-all mode, then call
 * export to write the report to a file.
 */
package DrariNix.Export;

import java.io.File;
import java.util.Date;

public interface ReportExporter
{
    boolean usesTemplate();
    boolean supportsExportingAllOrders();

    void setIncludeHistory(boolean historyIncluded);
    void setIncludeImpressions(boolean includesImpressions);
    void setIncludeKeyImages(boolean keyImagesIncluded);
    void setPrintAll(boolean printAll);
    boolean selectKeyImages();

    void export(File outputFile)
            throws Exception;
    void export(File outputFile, Date creationTime)
            throws Exception;


}
