package DrariNix.Gui;

import java.util.Date;

/**
 * Audit entry for one user viewing one accession; entries created within a minute of each other
 * count as equal, which lets repeated views be deduplicated.
 */
public class ReportViewer$ReportAuditItem
{
  private static final int TIMETOLERANCE = 60000;
  private final String mUserName;
  private final String mAccessionNumber;
  private final Date mTimestamp;

  public ReportViewer$ReportAuditItem(String userName, String accessionNumber)
  {
    this.mAccessionNumber = accessionNumber;
    this.mUserName = userName;
    mTimestamp = new Date();
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof ReportViewer$ReportAuditItem))
      return false;
    ReportViewer$ReportAuditItem other = (ReportViewer$ReportAuditItem)obj;

    // Equality is not transitive: A and C may be 90 s apart while both are within 60 s of B. Both
    // names must be non-null or this throws.
    return (this.mUserName.equals(other.mUserName)) && (this.mAccessionNumber.equals(other.mAccessionNumber)) && (Math.abs(this.mTimestamp.getTime() - other.mTimestamp.getTime()) < 60000L);
  }
}
