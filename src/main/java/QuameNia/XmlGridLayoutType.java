/*
 * Describes a grid by its row and column counts plus a compact-layout flag; each value has a
 * getter, a setter, an isSet test and an unset method.
 */
package QuameNia;

public interface XmlGridLayoutType {


    int getNumberOfColumns();
    void setNumberOfColumns(int value);
    boolean isSetNumberOfColumns();
    void unsetNumberOfColumns();

    boolean isCompactLayout();
    void setCompactLayout(boolean value);
    boolean isSetCompactLayout();
    void unsetCompactLayout();

    int getNumberOfRows();
    void setNumberOfRows(int value);
    boolean isSetNumberOfRows();
    void unsetNumberOfRows();

}
