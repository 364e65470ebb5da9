/*
 * Wraps a bridge implementation so that every operation passes through one guard,
 * callServiceExceptionMethod, which checks the loaded flag, runs the call through the executor and
 * converts failures. initialize must succeed before any other call does anything; until then each
 * call logs a warning and returns null, which the void methods ignore and most getters replace
 * with a fallback value. A PowerscribeException escaping the executor is rethrown as is, an
 * InitializationException is logged and swallowed, and any other throwable is wrapped in a
 * RuntimeException.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.CallableExecutor;
import com.syrobex.rwl.integration.SynchronousCallableExecutor;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribeDictation;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Callable;

public class PowerscribeCommunicator
{
	/**
	 * Report id meaning no open report; isReportOpened also treats -1, the fallback of
	 * getCurrentReport, as none.
	 */
	public static final int NO_REPORT_OPENED = 0;

	private final PowerscribeBridgeInterface mPowerScribe;

	/**
	 * Every bridge call is handed to this executor as a Callable rather than invoked directly.
	 */
	private final CallableExecutor mMethodExecutor;

	/**
	 * Written only by initialize; volatile so a load completed on one thread is seen by calls on
	 * another, which skip the bridge while it is false.
	 */
	private volatile boolean mIsLoaded;

	public PowerscribeCommunicator( final PowerscribeBridgeInterface aPowerScribeBridge )
	{
		mIsLoaded = false;

		mMethodExecutor = new SynchronousCallableExecutor();
		mPowerScribe = aPowerScribeBridge;
	}

	public void login( final String uServerURL, final String uUserId, final String uPassword )
			throws PowerscribeException
	{
		// An InitializationException from the bridge login is logged and swallowed by the guard,
		// so the caller then sees a normal return.
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.login( uServerURL, uUserId, uPassword );
				return null;
			}

		} );
	}

	public void logoff() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.logoff();
				return null;
			}

		} );
	}

	public PowerscribeDictation createNewReport( final boolean addendum, final String... accessionNumbers )
			throws PowerscribeException
	{
		// Unlike most getters here, a null result is passed through unchanged, for example when
		// the library is not loaded.
		return ( PowerscribeDictation )callServiceExceptionMethod( new Callable<PowerscribeDictation>()
		{

			@Override
			public PowerscribeDictation call() throws Exception
			{
				return mPowerScribe.createNewReport( addendum, accessionNumbers );
			}

		} );
	}

	public void completeCurrentReport() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.completeCurrentReport();
				return null;
			}

		} );
	}

	public void saveCurrentReport() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.saveCurrentReport();
				return null;
			}

		} );
	}

	public void closeCurrentReport() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.closeCurrentReport();
				return null;
			}

		} );
	}

	public void deleteReport( final int mroId ) throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.deleteReport( mroId );
				return null;
			}

		} );
	}

	public void show() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.show();
				return null;
			}

		} );
	}

	public void hide() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.hide();
				return null;
			}

		} );
	}

	public void editReport( final int mroId ) throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.editReport( mroId );
				return null;
			}

		} );
	}

	public ImmutableSet uniqueIDToAccession( final int mroId ) throws PowerscribeException
	{
		return ( ImmutableSet )callServiceExceptionMethod( new Callable<ImmutableSet>()
		{

			@Override
			public ImmutableSet call() throws Exception
			{
				return mPowerScribe.uniqueIDToAccession( mroId );
			}

		} );
	}

	public ImmutableSet accessionToUniqueID( final String accession ) throws PowerscribeException
	{
		final ImmutableSet result = ( ImmutableSet )callServiceExceptionMethod( new Callable<ImmutableSet>()
		{

			@Override
			public ImmutableSet call() throws Exception
			{
				return mPowerScribe.accessionToUniqueID( accession );
			}

		} );

		// An empty set stands in for null so callers can iterate without a null check.
		return result == null ? ImmutableSet.of() : result;
	}

	public int getIsVisible() throws PowerscribeException
	{
		final Integer result = ( Integer )callServiceExceptionMethod( new Callable<Integer>()
		{

			@Override
			public Integer call() throws Exception
			{
				return mPowerScribe.getIsVisible();
			}

		} );

		// -1 means no answer came back, such as while the library is not loaded; any other value
		// is the bridge's own.
		return result == null ? -1 : result;
	}

	/**
	 * Returns a unique identifier of the current dictation report on screen. If no work is being dictated, then either
	 * -1 or {@link #NO_REPORT_OPENED} is returned
	 * 
	 * @return unique identifier of report being dictated
	 * @throws PowerscribeException
	 */
	public int getCurrentReport() throws PowerscribeException
	{
		final Integer result = ( Integer )callServiceExceptionMethod( new Callable<Integer>()
		{

			@Override
			public Integer call() throws Exception
			{
				return mPowerScribe.getCurrentReport();
			}

		} );

		// A skipped call yields null, which becomes the -1 the javadoc lists beside
		// NO_REPORT_OPENED.
		return result == null ? -1 : result;
	}

	/**
	 * Folds both empty values into false: 0 from the bridge or -1 from a skipped call gives false,
	 * while an id such as 42 gives true. Throws whatever getCurrentReport throws.
	 */
	public boolean isReportOpened() throws PowerscribeException
	{
		final int result = getCurrentReport();
		return result != NO_REPORT_OPENED && result != -1;
	}

	public Collection getReportsByAccession( final String accessionNumber ) throws PowerscribeException
	{
		final Set result = ( Set )callServiceExceptionMethod( new Callable<Set>()
		{

			@Override
			public Set call() throws Exception
			{
				return mPowerScribe.getReportsByAccessionNumber( accessionNumber );
			}

		} );

		// The cast to Set lets an empty ImmutableSet replace null; the return type widens either
		// one to Collection.
		return result == null ? ImmutableSet.of() : result;
	}

	public void disableUiElements() throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.disableUiElements();
				return null;
			}

		} );

	}

	public void setUserProfile( final UserProfileType type, final boolean flag ) throws PowerscribeException
	{
		callServiceExceptionMethod( new Callable()
		{

			@Override
			public Object call() throws Exception
			{
				mPowerScribe.setUserProfile( type, flag );
				return null;
			}

		} );
	}

	public boolean getUserProfile( final UserProfileType type ) throws PowerscribeException
	{
		final Boolean result = ( Boolean )callServiceExceptionMethod( new Callable<Boolean>()
		{

			@Override
			public Boolean call() throws Exception
			{
				return mPowerScribe.getUserProfile( type );
			}

		} );

		// With no result every profile flag reads as off.
		return result == null ? false : result;
	}

	public int getCurrentAudioLength() throws PowerscribeException
	{
		final Integer result = ( Integer )callServiceExceptionMethod( new Callable<Integer>()
		{

			@Override
			public Integer call() throws Exception
			{
				return mPowerScribe.getCurrentAudioLength();
			}

		} );

		// 0 stands in for a missing result.
		return result == null ? 0 : result;
	}

	public ReportText getReportText( final int mroId ) throws PowerscribeException
	{
		final ReportText result = ( ReportText )callServiceExceptionMethod( new Callable<ReportText>()
		{

			@Override
			public ReportText call() throws Exception
			{
				return mPowerScribe.getReportText( mroId );
			}

		} );

		// return an empty text when the bridge gave no result
		return result == null ? new ReportText( "", ReportTextType.NONE ) : result;
	}

	public String getLeadingAccessionNumber( final int mroId ) throws PowerscribeException
	{
		final String result = ( String )callServiceExceptionMethod( new Callable<String>()
		{

			@Override
			public String call() throws Exception
			{
				return mPowerScribe.getLeadingAccessionNumber( mroId );
			}

		} );
		// No fallback here, so this method, getReportState and getPatientId can return null when
		// the library is not loaded.
		return result;
	}

	public String getReportState( final int mroId ) throws PowerscribeException
	{
		final String result = ( String )callServiceExceptionMethod( new Callable<String>()
		{

			@Override
			public String call() throws Exception
			{
				return mPowerScribe.getReportState( mroId );
			}

		} );
		return result;
	}

	public boolean isAddendum( final int mroId ) throws PowerscribeException
	{
		final boolean isAddendum;
		// get the result from the bridge
		final Boolean result = ( Boolean )callServiceExceptionMethod( new Callable<Boolean>()
		{

			@Override
			public Boolean call() throws Exception
			{
				return mPowerScribe.isAddendum( mroId );
			}

		} );
		// Null counts as false, so a skipped call reports the report as not an addendum.
		isAddendum = result != null && result;
		return isAddendum;
	}

	public String getPatientId( final int mroId ) throws PowerscribeException
	{
		final String result = ( String )callServiceExceptionMethod( new Callable<String>()
		{

			@Override
			public String call() throws Exception
			{
				return mPowerScribe.getPatientId( mroId );
			}

		} );
		return result;
	}

	public int getCurrentUserId() throws PowerscribeException
	{
		final Integer result = ( Integer )callServiceExceptionMethod( new Callable<Integer>()
		{

			@Override
			public Integer call() throws Exception
			{
				return mPowerScribe.getCurrentUserId();
			}

		} );

		// -1 marks no result, the same value getCurrentReport uses.
		return result == null ? -1 : result;
	}

	public String getSignatorId( final int mroId ) throws PowerscribeException
	{
		final String result = ( String )callServiceExceptionMethod( new Callable<String>()
		{

			@Override
			public String call() throws Exception
			{
				return mPowerScribe.getSignatorId( mroId );
			}

		} );

		// An empty string replaces null, unlike the other string getters in this class.
		return result == null ? "" : result;
	}

	/**
	 * Must run before any other call takes effect. On UnsatisfiedLinkError the flag is cleared and
	 * the error rethrown, so a failed native load leaves every later call a logged no-op; any
	 * other throwable from load propagates with the flag left as it was.
	 */
	public void initialize()
	{
		try
		{
			mPowerScribe.load();
			mIsLoaded = true;
		}
		catch( UnsatisfiedLinkError e )
		{
			mIsLoaded = false;
			throw e;
		}
	}

	public boolean isLoaded()
	{
		return mIsLoaded;
	}

	/**
	 * Single gate for all bridge calls; the loaded check comes first so nothing reaches the
	 * executor before initialize has succeeded.
	 */
	@SuppressWarnings( "unchecked" )
	private Object callServiceExceptionMethod( final Callable callable ) throws PowerscribeException
	{
		try
		{
			if( !isLoaded() )
			{
				DebugManager.getDefault()
						.printWarning( "PowerScribeCommunicator: Ignoring request to PowerScribe since the native library was not loaded yet." );
				// Null here is what every caller's fallback branch receives while unloaded.
				return null;
			}

			return mMethodExecutor.execute( callable );
		}
		catch( InitializationException e )
		{
			DebugManager.getDefault().printException( "There was an exception initializing PowerScribe.", e );
			return null;
		}
		catch( final PowerscribeException e )
		{
			throw e;
		}
		catch( final Throwable e )
		{
			throw new RuntimeException( e );
		}
	}
}
