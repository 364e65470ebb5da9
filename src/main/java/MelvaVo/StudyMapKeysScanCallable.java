/*
 * Runs one storage query for the SOP instances newer than the captured date, with a limit of
 * 100000 rows; its list result is what StudyMapKeysScanCallback passes to StudyMapKeys.
 */
package MelvaVo;

import java.util.Date;
import java.util.concurrent.Callable;

public class StudyMapKeysScanCallable
    implements Callable
{

    @Override
    public Object call()
        throws Exception
    {
        return storageDao.findNewSopInstanceUids(date, 100000);
    }

    public final DicomStorageDao storageDao;
    public final Date date;
    public final StudyMapKeys owner;

    public StudyMapKeysScanCallable(StudyMapKeys owner, DicomStorageDao storageDao, Date date)
    {
        this.owner = owner;
        this.storageDao = storageDao;
        this.date = date;
    }
}
