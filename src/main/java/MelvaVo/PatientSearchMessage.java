/*
 * A titled message with a fixed sentence as its title. Its description is the matched patients
 * formatted by PatientFormatter, rebuilt on every getDescription call.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public class PatientSearchMessage implements TitledItem {

  private static final String HEADER = "A patient that matches your search criteria was found:";

  private final ImmutableList matches;

  public PatientSearchMessage(final ImmutableList matches) {
    this.matches = matches;
  }

  @Override
  public String getTitle() {
    return HEADER;
  }

  @Override
  public String getDescription() {
    return PatientFormatter.formatPatientList(matches);
  }
}
