package GartaTro;

import java.util.List;

/**
 * Java content interface for the order headers of a report viewer header.
 */
public interface OrderHeaderList {

    /**
     * Column label; null or empty shows "Study Date".
     */
    String getStudyDateLabel();

    void setStudyDateLabel(String value);

    int getNumberOfOrderHeaders();

    void setNumberOfOrderHeaders(int value);

    List getOrderHeaderList();

}
