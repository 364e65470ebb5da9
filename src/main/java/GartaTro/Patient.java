package GartaTro;

import java.util.Calendar;

/**
 * Java content interface for the patient of a report viewer header.
 */
public interface Patient {

    String getName();

    void setName(String value);

    String getId();

    void setId(String value);

    /**
     * Null when unknown; then shown as "".
     */
    Calendar getBirthDate();

    void setBirthDate(Calendar value);

    String getSex();

    void setSex(String value);

}
