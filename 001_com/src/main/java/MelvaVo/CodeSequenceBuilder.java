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
	 * build hands this list to ShapeFinding without making a copy here.
	 */
	private final List items = new ArrayList();

	public void setCodeSequence(CodeSequence codeSequence) {
		this.codeSequence = codeSequence;
	}

	/**
	 * @param finding ignored if null
	 */
	public void addItem(MeasurementFinding finding) {
		if (null == finding)
			return;

		items.add(finding);
	}

	/**
	 * @return a {@link ShapeFinding} constructed according to the data
	 */
	public ShapeFinding build() {
		// seriesRef, imageRef and toolRef come from DicomEntryBase; codeSequence stays null if it
		// was never set.
		return new ShapeFinding(this.seriesRef, this.imageRef, this.toolRef,
				this.codeSequence, this.items);
	}
}
