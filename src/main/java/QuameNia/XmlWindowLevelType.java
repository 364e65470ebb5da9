/*
 * A window-level setting held as a string value plus a fallback string, both of which can be
 * tested and unset.
 */
package QuameNia;

public interface XmlWindowLevelType {


    String getValue();
    void setValue(String value);
    boolean isSetValue();
    void unsetValue();

    String getFallbackWindowLevel();
    void setFallbackWindowLevel(String value);
    boolean isSetFallbackWindowLevel();
    void unsetFallbackWindowLevel();

}
