package MelvaVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StudyMapKeysTaskListener
    implements ResultListener
{

    public StudyMapKeysTaskListener(StudyMapKeys owner)
    {
        this.owner = owner;
    }

    /**
     * A single result needs no tracker change; only onResultLists below touches the trackers.
     */
    @Override
    public void onResult(PendingTaskManager manager, QueuedTransferTask task, TaskProperty property)
    {
    }

    @Override
    public void onResults(PendingTaskManager manager, List items, QueuedTransferTask results)
    {
    }

    /**
     * Refreshes the owner first, then drops every tracker whose page task is in removedTasks.
     * It removes through the iterator, so the owner's map changes in place.
     */
    @Override
    public void onResultLists(PendingTaskManager manager, List tasks, List removedTasks)
    {
        // Refreshed before the removal, so trackers about to be dropped still get one last view
        // refresh.
        StudyMapKeys.refresh(owner);
        // Copied into a set so each tracker check is a hash lookup instead of a list scan.
        Set eliminatedUids = new HashSet(removedTasks);
        Iterator it = StudyMapKeys.trackersOf(owner).values().iterator();
        do
        {
            if(!it.hasNext())
                break;
            StudyReceiveTracker item = (StudyReceiveTracker)it.next();
            // A tracker is dropped when its view's status equals one of the removed entries; all
            // others stay.
            if(eliminatedUids.contains(item.getView().getStatus()))
                it.remove();
        } while(true);
    }

    public final StudyMapKeys owner;
}
