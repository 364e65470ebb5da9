/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComException;

public interface ICdsEditorCtrl
{
	IDocument GetVisibleDocument() throws JComException;
	ITextRange GetVisibleSelection() throws JComException;
	void LoadDocumentSetAsXmlString(String xml) throws JComException;
	String SaveDocumentSetAsXmlString() throws JComException;
	void Redo() throws JComException;
	void Undo() throws JComException;
	void Reset() throws JComException;
	void SetCustomContextMenuItems(String items) throws JComException;
	void SetDefaultListStyles(String a, String b) throws JComException;
	void SetProperty(String name, String value) throws JComException;
	void setContextMenuEnabled(boolean enabled) throws JComException;
	void setHighlightRelevantText(boolean highlight) throws JComException;
}
