/*
 * Callback contract for login, logoff, logoff-query, queue-count and report-notification events,
 * with a separate hook for report notifications the receiver cannot classify. The nested adapter
 * gives every callback an empty body, so a subclass overrides only the events it cares about and
 * silently ignores the rest.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

public interface PowerScribeListener
{
	public void onLogin( int currentUserId );

	public void onLogoff( int priorUserId );

	public void onReportQueueChanged( int iPendingWorkListcount );

	public void onLogoffQuery( int iPriorUserId );

	/**
	 * Carries a single accession as an int, while onReportNotify2 carries accessions as a string
	 * array, so one notification can name several.
	 */
	public void onReportNotify( int iPrimaryAction, int iState, int iAccession );

	public void onReportNotify2( int iPrimaryAction, int iState, String[] accessionStrings );

	/**
	 * Receives the raw ReportNotification2 next to the action and accession strings, so the
	 * handler can inspect what the typed callbacks could not express.
	 */
	public void handleUnknownPowerScribeReportNotification( int iPrimaryAction, String[] accessionStrings,
			ReportNotification2 aReportNotification2 );

	/**
	 * Every method here is a no-op, so extending it and overriding one method yields a complete
	 * listener.
	 */
	public static class PowerScribeAdapter implements PowerScribeListener
	{

		@Override
		public void onLogin( final int currentUserId )
		{
			// do nothing

		}

		@Override
		public void onLogoff( final int priorUserId )
		{
			// do nothing

		}

		@Override
		public void onReportQueueChanged( final int iPendingWorkListcount )
		{
			// do nothing

		}

		@Override
		public void onLogoffQuery( final int iPriorUserId )
		{
			// do nothing

		}

		@Override
		public void onReportNotify( final int iPrimaryAction, final int iState, final int iAccession )
		{
			// do nothing

		}

		@Override
		public void onReportNotify2( final int iPrimaryAction, final int iState, final String[] accessionStrings )
		{
			// do nothing

		}

		@Override
		public void handleUnknownPowerScribeReportNotification( final int iPrimaryAction,
				final String[] accessionStrings, final ReportNotification2 aReportNotification2 )
		{
			// do nothing

		}

	}

}
