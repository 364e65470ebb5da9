/*
 * Builds the one- or two-line text shown for a CAD send result. formatCadStatus picks a branch on
 * the status. The not-attempted and failed cases look up a label in STATUS_LABELS, and success
 * shows the mass and calcification counts. Partial success adds a second line naming the failed
 * detection sequences through DETECTION_LABELS.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CadStatusFormatter
{
	private static final String CAD_PREFIX = "CAD: ";
	private static final String ERROR_TEXT = "Error";

	/**
	 * Keys are the CodeSequence values that arrive in the failed set; a sequence not in this map
	 * prints as "Unknown detection".
	 */
	private static final Map DETECTION_LABELS =
		CollectionUtilities.finalMap(
			CodeSequences.BreastDensity,
			"Mass",
			CodeSequences.CalcificationCluster,
			"Calc",
			CodeSequences.MassWithCalcifications,
			"Malc");

	private static final Map STATUS_LABELS =
		CollectionUtilities.finalMap(
			SendStatus.NOT_ATTEMPTED, "Not attempted", SendStatus.FAILED, "Failed");

	/**
	 * Returns one line, or two for partial success. For example, PARTIALLY_SUCCEEDED with counts 3
	 * and 1 and a set holding CalcificationCluster gives {"CAD: 3 / 1", "Calc Failed"}. A partial
	 * success with a null set, a null status or any other status falls through to "CAD: Error".
	 */
	public static String[] formatCadStatus(
		SendStatus status, Set failedDetectionSequences, int masses, int calcifications)
	{
		if (status == SendStatus.NOT_ATTEMPTED)
		{
			return toStringArray(CAD_PREFIX + formatStatusLabel(SendStatus.NOT_ATTEMPTED));
		}
		else if (status == SendStatus.FAILED)
		{
			return toStringArray(CAD_PREFIX + formatStatusLabel(SendStatus.FAILED));
		}
		else
		{
			String countsLabel = formatCounts(masses, calcifications);
			if (status == SendStatus.SUCCEEDED)
			{
				return toStringArray(CAD_PREFIX + countsLabel);
			}
			else if (status == SendStatus.PARTIALLY_SUCCEEDED
				&& failedDetectionSequences != null)
			{
				return toStringArray(CAD_PREFIX + countsLabel,
					formatSequences(failedDetectionSequences));
			}
			else
			{
				return toStringArray(CAD_PREFIX + ERROR_TEXT);
			}
		}
	}

	private static String formatCounts(int masses, int calcifications)
	{
		return String.format("%d / %d", new Object[] {
			Integer.valueOf(masses), Integer.valueOf(calcifications) });
	}

	/**
	 * Joins the labels with " & " in the collection's iteration order and then appends " Failed";
	 * an empty collection yields just " Failed", with its leading space.
	 */
	private static String formatSequences(Collection failedDetectionSequences)
	{
		StringBuilder str = new StringBuilder();
		boolean isFirst = true;
		for (Iterator it = failedDetectionSequences.iterator(); it.hasNext();)
		{
			CodeSequence sequence = (CodeSequence)it.next();
			String detectionLabel = formatSequenceLabel(sequence);
			if (!isFirst)
			{
				str.append(" & ");
			}
			str.append(detectionLabel);
			isFirst = false;
		}
		str.append(" Failed");
		return str.toString();
	}

	private static String formatSequenceLabel(CodeSequence sequence)
	{
		String detectionLabel = (String)DETECTION_LABELS.get(sequence);
		if (detectionLabel != null)
		{
			return detectionLabel;
		}
		else
		{
			return "Unknown detection";
		}
	}

	private static String formatStatusLabel(SendStatus status)
	{
		String detectionLabel = (String)STATUS_LABELS.get(status);
		if (detectionLabel != null)
		{
			return detectionLabel;
		}
		else
		{
			return "Unknown detection status";
		}
	}

	private static String[] toStringArray(String a)
	{
		return new String[] { a };
	}

	private static String[] toStringArray(String a, String b)
	{
		return new String[] { a, b };
	}
}
