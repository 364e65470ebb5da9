/*
 * Wraps an exception so that running it later hands the exception to the error reporter looked up
 * from the given callback's streaming state.
 */
package MelvaVo;

public class ExceptionReporter implements Runnable
{
    public final Exception exception;
    public final ImageLoadCallback blah;

    public ExceptionReporter(ImageLoadCallback blah, Exception exception)
    {
        this.blah = blah;
        this.exception = exception;
    }

    @Override
    public void run()
    {
        ImageStreamingState.getErrorReporter(blah.streamingState).report(exception);
    }
}
