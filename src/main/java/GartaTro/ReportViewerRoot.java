package GartaTro;

/**
 * Java content interface for the report data the server sends: its schema version, the status
 * of the request, the header and the orders.
 */
public interface ReportViewerRoot {

    int getSchemaVersionMajor();

    void setSchemaVersionMajor(int value);

    int getSchemaVersionMinor();

    void setSchemaVersionMinor(int value);

    Status getStatus();

    void setStatus(Status value);

    ReportViewerHeader getReportViewerHeader();

    void setReportViewerHeader(ReportViewerHeader value);

    /**
     * The orders themselves; their headers are under getReportViewerHeader, matched by PACS key or
     * accession.
     */
    OrderList getOrderList();

    void setOrderList(OrderList value);

}
