/*
 * A user's view of an accession, stamped with the time the item is created; two items are equal
 * when user and accession match and their times lie under a minute apart.
 */
package DrariNix.Gui;

import java.util.Date;

public class ReportViewerReportAuditItem
{
  private static final int TIMETOLERANCE = 60000;
  private final String mUserName;
  private final String mAccessionNumber;
  private final Date mTimestamp;

  public ReportViewerReportAuditItem(String userName, String accessionNumber)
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

    if (!(obj instanceof ReportViewerReportAuditItem))
      return false;
    ReportViewerReportAuditItem other = (ReportViewerReportAuditItem)obj;

    // Example: items stamped 59.9 s apart are equal, items 60 s apart are not.
    return (this.mUserName.equals(other.mUserName)) && (this.mAccessionNumber.equals(other.mAccessionNumber)) && (Math.abs(this.mTimestamp.getTime() - other.mTimestamp.getTime()) < 60000L);
  }
}
