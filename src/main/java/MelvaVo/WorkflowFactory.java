/*
 * Turns a load request into a WorkflowItem. A study UID request yields an inline item that matches
 * by study and leaves results unfiltered. A patient plus accession request yields a
 * WorkflowItemLoader, as do the direct patient/accession and workflow id entry points, and a
 * series list yields a SeriesFilterLoader. Requests are checked so that a study UID is never
 * combined with a patient ID or accession number. filterByAccession is the shared helper that
 * WorkflowItemLoader uses to drop results from other accessions.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/************************************************************************
 * Factory to provide default implementations of {@link WorkflowItem}s.
 */
public class WorkflowFactory {
	public static WorkflowItem createForRequest(LaunchSettings request) {
		// The study UID is checked first, so a request that also carries a patient ID or accession
		// number goes to createForStudyUid and is rejected there instead of loading by accession.
		// With no study UID, both accession number and patient ID are required; if either is
		// missing, control falls through to the exception.
		if (request.getStudyInstanceUid() != null) {
			return createForStudyUid(request);
		}
		else if (request.getAccessionNumber() != null && request.getPatientId() != null) {
			return createForPatientAndAccession(request);
		}
		throw new IllegalArgumentException("No patientId or accessionNumber");
	}

	public static WorkflowItem createForSeries(List seriesUidList, List presentationUidList) {
		return new SeriesFilterLoader(seriesUidList, presentationUidList);
	}

	public static WorkflowItem createForPatientAccession(String patientId, String accessionNum) {
		return new WorkflowItemLoader(patientId, accessionNum);
	}

	public static WorkflowItem createForWorkflowItem(UniversalWorkflowItemId id) {
    return new WorkflowItemLoader(id);
  }

  private static WorkflowItem createForStudyUid(LaunchSettings request) {
		final String studyUid = request.getStudyInstanceUid();

    // Refused before the field checks when the request does not allow study UID loads.
    if (!request.canLoadByStudyUid()) {
      throw new IllegalArgumentException("Cannot load by Study Instance Uid from IntelePACS");
    }

    if (request.getAccessionNumber() != null || request.getPatientId() != null) {
			throw new IllegalArgumentException("Cannot specify Patient Id or Accession Number in load " +
          "request when Study Instance Uid provided");
		}

		return new WorkflowItem() {
			@Override
			public UniversalWorkflowItemId getWorkflowItemId() {
				return null;
			}

			@Override
			public void setItems(List items) {
        // Items are not filtered by accession number for study UID loads
			}

			@Override
			public Match getMatch() {
				return MatchFactory.forStudyUid(studyUid);
			}

			@Override
			public void setContext(Viewer viewer) {
				viewer.getImageLayout().clearSeries();
				viewer.getStatusBar().clear();

				// The localized text receives the study UID as its only argument; the log line
				// stays in fixed English.
				String message =
					MessageFormat.format(
						Messages.localize(
							"LoadInitialiserActionFactory.NoDataInStudy.Dialog.Message"),
						studyUid);

				Log.warning(
					MessageFormat.format(
						"Worklist-driven search failed: no studies found for Study Instance Uid: {0}",
						studyUid));

				viewer.getImageLayout().showErrorMessage(message);
			}
		};
	}

	private static WorkflowItem createForPatientAndAccession(LaunchSettings request) {
		final String patientId = request.getPatientId();
		final String accessionNumber = request.getAccessionNumber();

		if (request.getStudyInstanceUid() != null) {
			throw new IllegalArgumentException("Cannot specify Patient Id or Accession Number in load " +
          "request when Study Instance Uid provided");
		}

		return createForPatientAccession(patientId, accessionNumber);
	}

	private static void filterListByAccession(List items, final String accessionNumber) {
		CollectionUtils.filter(items, new Predicate() {
			@Override
			public boolean evaluate(Object o) {
				String itemAccessionNumber = (String) ((DataModel) o).getProperty(DicomAttribute.AccessionNumber);
				// Items with no accession number are kept; the rest must match exactly. With
				// accessionNumber "A1", items carrying "A1" or null stay and "B2" is removed; with
				// a null accessionNumber, only items that lack one stay.
				if (itemAccessionNumber == null) {
					return true;
				}
				return itemAccessionNumber.equals(accessionNumber);
			}
		});
	}

	public static void filterByAccession(List items, final String accessionNumber) {
		filterListByAccession(items, accessionNumber);

	}
}
