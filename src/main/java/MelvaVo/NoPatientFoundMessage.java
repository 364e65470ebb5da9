/*
 * Supplies a fixed placeholder item whose title says no patient matched the search and whose
 * description is empty.
 */
package MelvaVo;

public class NoPatientFoundMessage implements TitledItem
{
    private static final String NO_PATIENT_MESSAGE = "No patient that matches your search criteria was found.";
    
    @Override
    public String getTitle() {
        return "No patient that matches your search criteria was found.";
    }
    
    @Override
    public String getDescription() {
        return "";
    }
}
