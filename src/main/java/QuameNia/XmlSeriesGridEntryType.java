/*
 * One entry of the series grid: it names a series match, gives a study index and an index into the
 * series view descriptions, and flags whether the entry is optional.
 */
package QuameNia;

public interface XmlSeriesGridEntryType {


    String getSeriesMatchName();
    void setSeriesMatchName(String value);
    boolean isSetSeriesMatchName();
    void unsetSeriesMatchName();

    int getStudyIndex();
    void setStudyIndex(int value);
    boolean isSetStudyIndex();
    void unsetStudyIndex();

    int getSeriesViewDescriptionIndex();
    void setSeriesViewDescriptionIndex(int value);
    boolean isSetSeriesViewDescriptionIndex();
    void unsetSeriesViewDescriptionIndex();

    boolean isOptional();
    void setOptional(boolean value);
    boolean isSetOptional();
    void unsetOptional();

}
