/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComException;

public interface ITextPointer
{
	ITextPointer Duplicate() throws JComException;
	int GetCoordsX() throws JComException;
	int GetCoordsY(boolean b) throws JComException;
	String GetFieldDescription() throws JComException;
	boolean IsAtSameCharacterPosition(ITextPointer other) throws JComException;
	boolean MoveTo(ITextPointer other) throws JComException;
	boolean MoveToNextChar() throws JComException;
	boolean MoveToPrevChar() throws JComException;
	boolean MoveToNextFieldBegin() throws JComException;
	boolean MoveToNextFieldEnd() throws JComException;
	boolean MoveToPrevFieldBegin() throws JComException;
	boolean MoveToBeginOfDocument() throws JComException;
	boolean MoveToEndOfDocument() throws JComException;
	boolean MoveToNextSectionBodyBegin() throws JComException;
	boolean MoveToPrevSectionTitleBegin() throws JComException;
}
