package MelvaVo;

import Viewer.Handler.GUIExitHandler;

/**
 * Action to close the current active window.
 */
public class CloseWindowAction extends WindowAction
{
	@Override public Viewer findFrame(ProtocolRepository repository)
	{
		return repository.getWorkflowRecord().getCurrentFrame();
	}


	@Override public int getFrameCount()
	{
		return 0;
	}


	@Override public void closeFrame(Viewer toClose)
	{
		closeWindowSafely(toClose);
	}


	private static void closeWindowSafely(Viewer frame)
	{
		try
		{
			ProtocolRepository repository = frame.getContext();
			// With one window or fewer left, closing means ending the session. The close prompt asks
			// about the session's pending changes, and the answer saves, discards or keeps them.
			if(repository.getViewers().size() <= 1)
			{
				closeLastWindow(repository);
			}
			else
			{
				frame.setUpContent();
			}
		}
		catch(Error ex)
		{
			/*
			Last resort: make sure the application exits even if closing the window failed.
			 */
			try
			{
				Log.exception("Caught error in close window", ex);
			}
			catch(Throwable ePrint)
			{
				// The logging just failed, ignore and continue exit procedure
			}
			// An Error while closing still exits the application, even if logging it failed too.
			System.exit(0);
		}
	}


	private static void closeLastWindow(ProtocolRepository repository)
	{
		final WorkflowService service = WorkflowService.getInstance();
		final boolean lastSession = service.getSessionCount() <= 1;
		// If the user declines, nothing is closed.
		if(!new ConfirmationDialogs(repository, true).canClose(false, lastSession))
		{
			return;
		}
		if(lastSession)
		{
			// On the last session the application exits. Otherwise only this session is closed.
			GUIExitHandler.exitNow();
		}

		service.closeSession(repository);
	}
}
