/*
 * Callback that receives the enableMpeg2 flag through onChanged.
 */
package MelvaVo;

public interface ExportPreferenceListener {

    public void onChanged(boolean enableMpeg2);
}
