package MelvaVo;

/**
 * Contract for a viewer component: start, stop and activation state, plus an accepts check against
 * a server location.
 */
public interface ViewerController
{
    public boolean          accepts( ProgressWindow log, ServerLocation dicomLocator );
    public void             start( );
    public void             stop( );
    public void             setHandler( ServerLocation locator );
    public void             setActive( boolean active );
    public boolean          checkValue( String key, String value );
    public LoginStrategy		getState( );
    public LaunchSettings	getSettings( );
}
