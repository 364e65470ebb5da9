package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;

public class StudyMapKeys$5 extends CallAdapter
{

    /**
     * The result must be a List, or the cast throws; it goes to the owner's processResults.
     */
    @Override
    public void handleSuccess(Object result)
    {
        StudyMapKeys.processResults(this$0, (List)result);
    }

    public final StudyMapKeys this$0;

    public StudyMapKeys$5(StudyMapKeys owner)
    {
        this$0 = owner;
    }
}
