/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public interface IUserSettings
{
	void configureWord(UserWord word);
	String[] getParentIds();
	void setParentIds(String[] ids);
	String getProperty(String name);
	boolean hasProperty(String name);
	void setProperty(String name, String value);
	UserWord getWord(String internalForm);
	UserWord[] getWords();
	void removeWord(String internalForm);
}
