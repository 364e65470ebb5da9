/*
 * Describes a whole layout protocol: its name, schema version numbers, the study match it applies
 * to, whether a report is shown, the grid layout for series, and lists of series grid entries,
 * series matches, series view descriptions and window-level presets. Single-valued properties
 * follow a get, set, isSet and unset pattern.
 */
package QuameNia;

import BridaRo.XmlMatchType;

import java.util.List;

public interface XmlLayoutProtocolType {


    String getName();
    void setName(String value);
    boolean isSetName();
    void unsetName();

    int getSchemaVersionMajor();
    void setSchemaVersionMajor(int value);
    boolean isSetSchemaVersionMajor();
    void unsetSchemaVersionMajor();

    XmlMatchType getStudyMatch();
    void setStudyMatch(XmlMatchType value);
    boolean isSetStudyMatch();
    void unsetStudyMatch();

    boolean isShowReport();
    void setShowReport(boolean value);
    boolean isSetShowReport();
    void unsetShowReport();

    /**
     * List properties have no setter, so the List returned by the getter is the only access to
     * their contents, and its element type is not declared.
     */
    List getSeriesGridEntry();
    boolean isSetSeriesGridEntry();
    void unsetSeriesGridEntry();

    List getSeriesMatch();
    boolean isSetSeriesMatch();
    void unsetSeriesMatch();

    XmlGridLayoutType getSeriesLayout();
    void setSeriesLayout(XmlGridLayoutType value);
    boolean isSetSeriesLayout();
    void unsetSeriesLayout();

    int getSchemaVersion();
    void setSchemaVersion(int value);
    boolean isSetSchemaVersion();
    void unsetSchemaVersion();

    List getSeriesViewDescription();
    boolean isSetSeriesViewDescription();
    void unsetSeriesViewDescription();

    List getWindowLevelPreset();
    boolean isSetWindowLevelPreset();
    void unsetWindowLevelPreset();

    int getSchemaVersionMinor();
    void setSchemaVersionMinor(int value);
    boolean isSetSchemaVersionMinor();
    void unsetSchemaVersionMinor();

}
