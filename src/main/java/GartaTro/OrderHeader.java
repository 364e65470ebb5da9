/*
 * Per-order values that the viewer shows in the order table, sorts on and matches with. Wherever a
 * date is shown or sorted, getStudyDateTime is preferred over getStudyDate; getStatusConfigKey
 * selects the site's status description, with getStatus the fallback.
 */
package GartaTro;

import java.util.Calendar;

/**
 * Java content interface for one order's header: its study and status.
 */
public interface OrderHeader {

    Calendar getStudyDate();

    void setStudyDate(Calendar value);

    String getDescription();

    void setDescription(String value);

    String getReferringPhysician();

    void setReferringPhysician(String value);

    String getOrganization();

    void setOrganization(String value);

    /**
     * In IHE mode this serves as the order's exam ID and study UID.
     */
    String getPacsKey();

    void setPacsKey(String value);

    Calendar getStudyDateTime();

    void setStudyDateTime(Calendar value);

    String getStatus();

    void setStatus(String value);

    String getReportingMd();

    void setReportingMd(String value);

    String getRequestedProcedureId();

    void setRequestedProcedureId(String value);

    String getAccession();

    void setAccession(String value);

    String getModality();

    void setModality(String value);

    Calendar getDictatedStudyDate();

    void setDictatedStudyDate(Calendar value);

    String getStatusConfigKey();

    void setStatusConfigKey(String value);

}
