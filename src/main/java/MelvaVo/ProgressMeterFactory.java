/*
 * Contract for handing out a progress meter for a message and URL, and taking it back.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

import java.net.URL;

public interface ProgressMeterFactory {

    public abstract ProgressMeter createProgressMeter(String message, URL url);

    public abstract void releaseProgressMeter(ProgressMeter meter);

}
