/*
 * On success, casts the scan result to a List and passes it to the owner's process step;
 * handleSuccess is the only CallAdapter method overridden here.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;

public class StudyMapKeysScanCallback extends CallAdapter
{

    @Override
    public void handleSuccess(Object result)
    {
        StudyMapKeys.processResults(owner, (List)result);
    }

    public final StudyMapKeys owner;

    public StudyMapKeysScanCallback(StudyMapKeys owner)
    {
        this.owner = owner;
    }
}
