package com.syrobex.datamodels.dicom;

import StringUtilities.StringStrip;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

/** 
 * 
 * -----------------------
 *  DISPLAY FUNCTIONS
 * -----------------------
 * 
 * Value representation: STANDARD+
 * - The first component of this VR contains the name of a standard display function defined in the display function repository. 
 * - The remaining (optional) components of the value shall be the values of the characteristic variables associated with the display function.
 * 
 * ---------------------------------------------------------------------------
 * NOTES:
 * - characteristic variables must be separated by commas 
 * - extra spaces will be ignored 
 * - commands are not processed in case sensitive 
 * 
 * 
 * TO_DO:  write proper exception handling and exception messages
 */
public class ImageDisplayParameters
{
	/** A display function known to this class. */
	private interface Command
	{
		boolean isCorrectNumberOfArgs(int numberOfArgs);

		String getCommandName();
	}

	private String mCommand;
	private int[] mArguments;
	
	public ImageDisplayParameters(String command, int[] arguments)
	{
		init(command, arguments);	
	}

	public ImageDisplayParameters(String displayFunctionString) throws ParseException
	{
		// make sure the string ends with a comma so that a trailing number is split off
		// and cleaned with stripNonNumericChars
		if(!displayFunctionString.endsWith(","))
			displayFunctionString += ",";
		
		String command = null;
		// Splits on backslash or comma, so "STANDARD\10,20" gives the command and then two
		// arguments.
		String[] separatedStrings = displayFunctionString.split("[\\\\,]");
		
		if(separatedStrings.length > 0)
			command = separatedStrings[0];
		
		if(command == null)
			throw new ParseException("Could not find a command in " + displayFunctionString, 0);

		if (!isAValidCommand(command))
			throw new ParseException("Invalid command: " + command, 0);
		
		// The trailing comma added above makes split drop the empty last piece, so the count
		// matches the real arguments.
		int[] arguments = new int[separatedStrings.length - 1];
		for(int i = 0; i< arguments.length; ++i)
		{
			try
			{
				// Non-digit characters are stripped first, so " 20 " parses as 20.
				arguments[i] = Integer.parseInt(StringStrip.stripNonNumericChars(separatedStrings[i+1]));
			}
			catch(NumberFormatException nfe)
			{
				throw new ParseException(separatedStrings[i+1] + " is not a number.", 0);
			}
		}

		if(!getCommand(command).isCorrectNumberOfArgs(arguments.length))
			throw new ParseException("Wrong number of parameters for command \"" + getCommand(command) 
					+ "\". Should not have " + arguments.length + " arguments.", 0);
		
		init(command, arguments);
	}

	private void init(String command, int[] arguments)
	{
		if (!isAValidCommand(command))
			throw new IllegalArgumentException(command + " is not a valid command.");

		mCommand = command.toUpperCase();
		// create a deep copy of the argument array
		mArguments = arguments.clone();
	}

	private String getCommand() 
	{
		return mCommand;
	}

	public int[] getArguments()
	{
		return mArguments.clone();
	}

	public String toString()
	{
		/* command names are separated from their arguments by a backslash, and arguments are
		 * separated by commas */
		
		StringBuffer string = new StringBuffer(30);
		
		string.append(getCommand() + "\\");
		
		for(int i = 0; i < mArguments.length; ++i)
		{
			string.append("" + mArguments[i]);
			
			if(i != mArguments.length - 1)
				string.append(",");
		}
		
		return new String(string);
	}
	
	public static boolean isAValidCommand(String displayFunctionString)
	{
		return getCommand(displayFunctionString) != null;
	}

	private static Command getCommand(String command)
	{
		command = command.toUpperCase();
		
		Iterator i = Arrays.asList(commands).iterator();
		
		while(i.hasNext())
		{
			Command aCommand = (Command) i.next();
			if(aCommand.getCommandName().equals(command))
				return aCommand;
		}
		
		return null;
	}
	
	// *****************************
	// DATA MEMBERS
	// *****************************
	
	private final static Command[] commands = new Command[]
	{
		//Standard commands
		new Command()
		{
			private final String mCommandName = "STANDARD";
			// A negative count means at least that many arguments, for example -2 allows two or
			// more; STANDARD needs exactly two.
			private int mNumberOfArgs = 2; //-n means we have n or more args
			
			public boolean isCorrectNumberOfArgs(int undeterminedNumberOfArgs)
			{
				if(mNumberOfArgs < 0)
					return undeterminedNumberOfArgs >= -mNumberOfArgs;
				else
					return undeterminedNumberOfArgs == mNumberOfArgs;
			}
			
			public String getCommandName()
			{
				return mCommandName;
			}
			
			public String toString()
			{
				return mCommandName;
			}
		}
	};
}
