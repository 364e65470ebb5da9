/*
 * One-method callback that receives whether the caller should proceed.
 */
package MelvaVo;

public interface UploadCallback {
    public void onResult( boolean proceed );
}
