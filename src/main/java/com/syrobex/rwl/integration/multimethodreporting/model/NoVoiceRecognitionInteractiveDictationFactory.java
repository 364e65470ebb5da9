/*
 * Creates interactive dictations without voice recognition. The parent path is ignored, and each
 * call returns a new NoVoiceRecognitionInteractiveDictation.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.rwl.integration.multimethodreporting.standalone.NoVoiceRecognitionInteractiveDictation;

import java.io.File;

public class NoVoiceRecognitionInteractiveDictationFactory implements InteractiveDictationFactory {

	@Override
	public InteractiveDictation createInteractiveDictation(File parentPath) {
		return new NoVoiceRecognitionInteractiveDictation();
	}
}
