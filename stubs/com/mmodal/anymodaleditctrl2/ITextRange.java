/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComException;

public interface ITextRange
{
	void Delete() throws JComException;
	ITextRange Duplicate() throws JComException;
	ITextPointer GetBegin() throws JComException;
	ITextPointer GetEnd() throws JComException;
	String GetCdsFragmentAsXmlString() throws JComException;
	void InsertCdsFragmentAsXmlString(String xml) throws JComException;
	void InsertText(String text) throws JComException;
	void InsertTable(int rows, int columns, String style) throws JComException;
	void Select() throws JComException;
	void TrimToCharacters() throws JComException;
	void ToggleBold() throws JComException;
	void ToggleItalic() throws JComException;
	void ToggleUnderline() throws JComException;
	void ToggleList() throws JComException;
	void ToggleSection() throws JComException;
	void ToggleSubSection() throws JComException;
}
