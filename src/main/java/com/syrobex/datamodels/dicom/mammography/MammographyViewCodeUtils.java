/*
 * Translates between view codes and coded sequence entries in both directions through one static
 * map. getCodeSequenceMacro goes from a view code to a new CodeSequenceMacro built from the mapped
 * CodeSequence. lookup goes back by resolving a macro to a CodeSequence and searching the map for
 * it. UNKNOWN maps to null, so it converts to a null macro.
 */
package com.syrobex.datamodels.dicom.mammography;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.lib.imaging.CodeSequenceMacro;

import java.util.Map;

public class MammographyViewCodeUtils {
	/**
	 * Pairs each view code with its CodeSequence constant; UNKNOWN has no sequence and is paired
	 * with null.
	 */
	private static final Map<MammographyViewCode, CodeSequence> SEQUENCES_BY_CODE = CollectionUtilities.finalMap(
			MammographyViewCode.ML, CodeSequences.ML, MammographyViewCode.MLO, CodeSequences.MLO,
			MammographyViewCode.LM, CodeSequences.LM, MammographyViewCode.LMO, CodeSequences.LMO,
			MammographyViewCode.CC, CodeSequences.CC, MammographyViewCode.FB, CodeSequences.FB,
			MammographyViewCode.SIO, CodeSequences.SIO, MammographyViewCode.XCC, CodeSequences.XCC,
			MammographyViewCode.XCCL, CodeSequences.XCCL, MammographyViewCode.XCCM, CodeSequences.XCCM,
			MammographyViewCode.CV, CodeSequences.CV, MammographyViewCode.AT, CodeSequences.AT,
			MammographyViewCode.RL, CodeSequences.RL, MammographyViewCode.RM, CodeSequences.RM, MammographyViewCode.RI,
			CodeSequences.RI, MammographyViewCode.RS, CodeSequences.RS, MammographyViewCode.ID, CodeSequences.ID,
			MammographyViewCode.M, CodeSequences.M, MammographyViewCode.S, CodeSequences.S, MammographyViewCode.TAN,
			CodeSequences.TAN, MammographyViewCode.BTO, CodeSequences.BTO,
			MammographyViewCode.NP, CodeSequences.NP, MammographyViewCode.IMF, CodeSequences.IMF,
			MammographyViewCode.AX, CodeSequences.AX,
			MammographyViewCode.UNKNOWN, null,
			MammographyViewCode.BLANK, CodeSequences.BLANK_VIEW_CODE );

	static {
		// Checked only when assertions are enabled: every enum constant must be a key, so a new
		// constant without an entry fails when the class loads.
		assert SEQUENCES_BY_CODE.keySet().containsAll(CollectionUtilities.finalList(MammographyViewCode.values()));
	}

	public static CodeSequenceMacro getCodeSequenceMacro(MammographyViewCode code) {
		// BLANK and BTO have entries in the map but are refused here with
		// IllegalArgumentException.
		if (code == MammographyViewCode.BLANK || code==MammographyViewCode.BTO) {
			throw new IllegalArgumentException(code.toString() + " cannot be converted to a CodeSequenceMacro");
		}

		return convert(SEQUENCES_BY_CODE.get(code));
	}

	/**
	 * A null macro leaves codeSequence null. The loop compares by reference, so a match needs
	 * CodeSequence.lookup to return the very instance held in the map; an unmatched or null
	 * sequence ends at the entry holding null or at the final return, both giving UNKNOWN.
	 */
	public static MammographyViewCode lookup(CodeSequenceMacro code) {
		CodeSequence codeSequence = null;
		if (code != null) {
			codeSequence = CodeSequence.lookup(code.getCodeValue(), code.getCodeMeaning(),
					code.getCodingSchemeDesignator(), code.getCodingSchemeVersion());
		}
		for (MammographyViewCode mammographyViewCode : MammographyViewCode.values()) {
			if (SEQUENCES_BY_CODE.get(mammographyViewCode) == codeSequence) {
				return mammographyViewCode;
			}
		}
		return MammographyViewCode.UNKNOWN;
	}

	private static CodeSequenceMacro convert(CodeSequence codeSequence) {
		if(codeSequence == null) {
			return null;
		}
		// Fills only code value, designator, version and meaning, in that argument order; the six
		// trailing arguments are passed as null.
		return new CodeSequenceMacro(codeSequence.getCodeValue(), codeSequence.getCodingSchemeDesignator(),
				codeSequence.getCodingSchemeVersion(), codeSequence.getCodeMeaning(),
				null, null, null, null, null, null);
	}

}
