package GartaTro;

/**
 * Java content interface for one order's report, impression and history.
 */
public interface Order {

    /**
     * Matches an OrderHeader by PACS key in IHE mode and by accession otherwise.
     */
    String getPacsKey();

    void setPacsKey(String value);

    String getImpression();

    void setImpression(String value);

    String getRequestedProcedureId();

    void setRequestedProcedureId(String value);

    String getHistory();

    void setHistory(String value);

    String getReport();

    void setReport(String value);

    String getAccession();

    void setAccession(String value);

}
