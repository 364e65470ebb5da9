/*
 * Callbacks marking the start and end of an upload.
 */
package MelvaVo;

public abstract interface UploadStateListener
{
    public abstract void onUploadStart()
    ;
    
    public abstract void onUploadEnd();
}
