/*
 * Reacts to item list updates by scheduling a background task and then building a
 * PatientCreationCallback with the source, key text and result list. The task only waits about two
 * seconds and returns null, so the callback runs on the event thread after that delay.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PatientQueryCallback implements ItemListListener
{
    public final DemoLauncher listener;

    public PatientQueryCallback(DemoLauncher listener)
    {
        this.listener = listener;
    }

    @Override
    public void onItemsUpdated(String source, final List patientResults)
    {
        String patientName = source;
        // Today's date as four-digit year, month and day digits; it fills the value slot that
        // refreshForKey fills with the source.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());

        this.executeRefresh(source, patientName, date, patientResults);
    }

    private void refreshForKey(String key, String source, List patientResults)
    {
        // The key is passed both as given and with all whitespace removed.
        String compactKey = key.replaceAll("\\s", "");
        String patientName = source;

        this.executeRefresh(compactKey, key, patientName, patientResults);
    }

    private void executeRefresh(final String compactKey, final String key, final String value, final List patientResults)
    {
        Callable<Void> patientQuerier = new Callable<Void>()
        {

            @Override
            public Void call() throws Exception
            {
                Thread.sleep(2000);
                return null;
            }
        };

        // The callback receives the value first and the results last; the compact key and key swap
        // order relative to this method's parameters.
        PatientCreationCallback callback = new PatientCreationCallback(this, value, compactKey, key, patientResults);

        // this will execute patientQuerier and then invoke the callback with
        // the result on the dispatch thread
        CallableUtilities.execute(patientQuerier, callback, Invoker.EVENT_THREAD_INVOKER);
    }

    @Override
    public void onKeyedItemsUpdated(String keyType, String key, List patientResults)
    {
        this.refreshForKey(keyType, key, patientResults);
    }
}
