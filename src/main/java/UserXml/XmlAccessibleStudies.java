package UserXml;

import java.util.List;

/**
 * Java content interface for the studies a user may see, by accession number.
 */
public interface XmlAccessibleStudies {

    /**
     * There is no setter. Entries are changed through the returned list.
     */
    List getAccessionNumberList();

}
