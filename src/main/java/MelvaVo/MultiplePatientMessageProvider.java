/*
 * Supplies a fixed HTML message as the title for the case where more than one patient matches the
 * given name and birth date; the description is always empty.
 */
package MelvaVo;

public class MultiplePatientMessageProvider implements TitledItem {
  private static final String multipleMatchMessage = "<html>More than "
      + "one patient matches the name and date of birth you provided.<br/> "
      + "Make sure to type a comma-separated full name and a full date of birth.</html>";

  @Override
  public String getTitle() {
    return multipleMatchMessage;
  }

  @Override
  public String getDescription() {
    return "";
  }
}
