package MelvaVo;

/**
 * Makes the state that follows the wait for the first request (WaitingForInitialRequestState).
 */
public interface InitialRequestCallback
{
    KeyImageThumbnailState createNextState();
}
