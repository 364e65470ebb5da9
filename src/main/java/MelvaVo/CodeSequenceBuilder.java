package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the code sequence, and list of finding that are based on the code sequence
 * 
 */
public class CodeSequenceBuilder extends DicomEntryBase {
	private CodeSequence codeSequence;
	/**
	 * build hands this list to CalcificationClusterFinding without making a copy here.
	 */
	private final List items = new ArrayList();

	public void setCodeSequence(CodeSequence codeSequence) {
		this.codeSequence = codeSequence;
	}

	/**
	 * @param finding ignored if null
	 */
	public void addItem(CalcificationGroup finding) {
		if (null == finding)
			return;

		items.add(finding);
	}

	/**
	 * @return a {@link CalcificationClusterFinding} constructed according to the data
	 */
	public CalcificationClusterFinding build() {
		// seriesRef, imageRef and toolRef come from DicomEntryBase; codeSequence stays null if it
		// was never set.
		return new CalcificationClusterFinding(this.seriesRef, this.imageRef, this.toolRef,
				this.codeSequence, this.items);
	}
}
