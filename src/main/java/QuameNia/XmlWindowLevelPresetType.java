/*
 * A named window-level preset: a centre and a width as doubles and an integer keycode, each with
 * get, set, isSet and unset.
 */
package QuameNia;

public interface XmlWindowLevelPresetType {


    String getName();
    void setName(String value);
    boolean isSetName();
    void unsetName();

    int getKeycode();
    void setKeycode(int value);
    boolean isSetKeycode();
    void unsetKeycode();

    double getWidth();
    void setWidth(double value);
    boolean isSetWidth();
    void unsetWidth();

    double getCentre();
    void setCentre(double value);
    boolean isSetCentre();
    void unsetCentre();

}
