/*
 * Titled item that puts the patient count in front of a fixed phrase, so 3 patients gives "3
 * patients that match...", and whose description comes from PatientFormatter.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public class PatientMatchMessage implements TitledItem
{
  private static final String matchSuffix =
      " patients that match your search criteria were found:";
  private final ImmutableList patients;

  public PatientMatchMessage(ImmutableList patients)
  {
    this.patients = patients;
  }

  @Override
  public String getTitle()
  {
    return patients.size() + matchSuffix;
  }

  @Override
  public String getDescription()
  {
    return PatientFormatter.formatPatientList(patients);
  }
}
