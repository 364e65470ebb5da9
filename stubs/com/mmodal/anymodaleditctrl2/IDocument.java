/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComException;

public interface IDocument
{
	void SetDocumentModelAsXmlString(String xml, String a, String b) throws JComException;
	void InsertSectionTemplatesAsXmlString(String xml) throws JComException;
	ITextRange GetSelection() throws JComException;
}
