/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public class UserWord
{
	private String mInternalForm;
	private String mSpokenForm;
	private String mWrittenForm;
	private String mWordClass;
	private float mWordCost;
	private boolean mActiveForDictation;

	public UserWord()
	{
	}

	public UserWord(String pInternalForm, String pSpokenForm, String pWrittenForm, String pWordClass, float pWordCost)
	{
		mInternalForm = pInternalForm;
		mSpokenForm = pSpokenForm;
		mWrittenForm = pWrittenForm;
		mWordClass = pWordClass;
		mWordCost = pWordCost;
	}

	public String getInternalForm()
	{
		return mInternalForm;
	}

	public void setInternalForm(String value)
	{
		mInternalForm = value;
	}

	public String getSpokenForm()
	{
		return mSpokenForm;
	}

	public void setSpokenForm(String value)
	{
		mSpokenForm = value;
	}

	public String getWrittenForm()
	{
		return mWrittenForm;
	}

	public void setWrittenForm(String value)
	{
		mWrittenForm = value;
	}

	public String getWordClass()
	{
		return mWordClass;
	}

	public void setWordClass(String value)
	{
		mWordClass = value;
	}

	public float getWordCost()
	{
		return mWordCost;
	}

	public void setWordCost(float value)
	{
		mWordCost = value;
	}

	public boolean isActiveForDictation()
	{
		return mActiveForDictation;
	}

	public void setActiveForDictation(boolean value)
	{
		mActiveForDictation = value;
	}

}
