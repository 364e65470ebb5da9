/*
 * Wraps an ITextRange so it can travel as the editor library's TextRange; getITextRange returns
 * the wrapped object unchanged.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.mmodal.anymodaleditctrl2.ITextRange;

public class MultiModalEditorTextRange implements TextRange {

	private final ITextRange mITextRange;

	public MultiModalEditorTextRange(ITextRange textRange) {
		mITextRange = textRange;
	}

	public ITextRange getITextRange() {
		return mITextRange;
	}
}
