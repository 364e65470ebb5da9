/*
 * Adapts one BasicReportInformation to ReportInformationProvider. The six field getters forward to
 * the wrapped object, so they fail with a NullPointerException if it is null. The capability
 * queries answer with constants: one order, no multiple reports, no key images, no export of all
 * orders, and images present. The one exception is containsRequestedProcedureId, which checks the
 * wrapped value.
 */
package DrariNix.Export;

public class BasicReportInformationProvider implements ReportInformationProvider {
    private BasicReportInformation mOrderInformation;

    public BasicReportInformationProvider(BasicReportInformation orderInfo) {
        mOrderInformation = orderInfo;
    }

    /**
     * Replaces the source in place, so every later getter call reads the new order.
     */
    public void setOrderInformation(BasicReportInformation orderInfo) {
        mOrderInformation = orderInfo;
    }

    public String getPatientName() {
        return mOrderInformation.getPatientName();
    }

    public String getPatientId() {
        return mOrderInformation.getPatientId();
    }

    public String getAccessionNumber() {
        return mOrderInformation.getAccessionNumber();
    }

    public String getRequestedProcedureId() {
        return mOrderInformation.getRequestedProcedureId();
    }

    public String getModality() {
        return mOrderInformation.getModality();
    }

    public String getStudyDescription() {
        return mOrderInformation.getStudyDescription();
    }

    public boolean containsSingleOrder() {
        return true;
    }

    /**
     * Only a non-null id counts. An empty string still returns true.
     */
    public boolean containsRequestedProcedureId() {
        return mOrderInformation.getRequestedProcedureId() != null;
    }

    public boolean containsMultipleReports() {
        return false;
    }

    public boolean containtsKeyImages() {
        return false;
    }
    
    public boolean supportsExportingAllOrders() {
        return false;
    }

    public boolean keyImageOrderSelected() {
        return true;
    }

    public boolean currentStudyHasImages() {
        return true;
    }

    public boolean mainStudyHasImage() {
        return true;
    }
}
