package UserXml;

/**
 * Java content interface for the preferences of a user.
 */
public interface XmlPreferences {

    String getFirstPage();

    void setFirstPage(String value);

    boolean isColourImage();

    void setColourImage(boolean value);

    /**
     * The unmarshaller parses query1 and query2 as xsd:int, so values outside the 32-bit range are
     * rejected.
     */
    int getQuery2();

    void setQuery2(int value);

    int getQuery1();

    void setQuery1(int value);

    String getLanguage();

    void setLanguage(String value);

}
