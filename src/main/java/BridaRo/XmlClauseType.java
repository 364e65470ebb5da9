package BridaRo;

import java.util.List;

/**
 * Java content interface for a clause of a match expression.
 * 
 */
public interface XmlClauseType {


    /**
     * Get the value of term property. * Array accessor
     * 
     * @return
     *     returns List of Object
     */
    public List getTerm();

    /**
     * Returns true if the field or property (term) is set in the Jaxb Content.
     * 
     */
    public boolean isSetTerm();

    /**
     * Unset the Jaxb content for field/property term.
     * 
     */
    public void unsetTerm();

}
