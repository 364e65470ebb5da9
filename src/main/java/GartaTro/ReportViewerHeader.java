package GartaTro;

/**
 * Java content interface for the patient and order headers of a report.
 */
public interface ReportViewerHeader {

    boolean isImpressionAlertFeatureSupported();

    void setImpressionAlertFeatureSupported(boolean value);

    Patient getPatient();

    void setPatient(Patient value);

    /**
     * In IHE mode orders are keyed and matched by PACS key, otherwise by accession.
     */
    boolean isIheMode();

    void setIheMode(boolean value);

    OrderHeaderList getOrderHeaderList();

    void setOrderHeaderList(OrderHeaderList value);

}
