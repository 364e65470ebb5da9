/*
 * Singleton that reads DICOM objects from files, turns each into a TagBundle of series properties
 * plus a location under the cache root, and saves them through a DicomStorageDao; it also removes
 * series, answers count queries and reports whether the store responds. The shared instance holds
 * the DAO: initialize installs one built on a SqlMapClient, while getInstance creates a default
 * DAO only if none is set yet. Store and read failures are logged and turned into false or null
 * rather than thrown, except in the two count queries, which pass DatabaseException on. Series
 * removals notify registered listeners with the event the DAO returns.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DicomStorageService {

    /**
     * Created eagerly; its store stays null until initialize or getInstance sets one.
     */
    private static final DicomStorageService instance = new DicomStorageService();
    private DicomStorageDao store;
    private ListenerRegistry listeners = new ListenerRegistry();

    private DicomStorageService() {
        ;
    }

    /**
     * Creates a default DAO on first use if initialize has not run; a later initialize still
     * replaces it.
     */
    public static DicomStorageService getInstance() {
        instance.ensureStore();
        return instance;
    }

    /**
     * Replaces any existing store, including a default one created by an earlier getInstance.
     */
    public static DicomStorageService initialize(SqlMapClient sqlMapClient) {
        instance.setStore(new DicomStorageDao(sqlMapClient));
        return instance;
    }

    public DicomStorageDao getStore() {
        return store;
    }

    private synchronized void setStore(DicomStorageDao aStore) {
        store = aStore;
    }

    /**
     * Synchronized so the null check and the creation act as one step against concurrent
     * getInstance and initialize calls.
     */
    private synchronized void ensureStore() {
        if (store == null) {
            store = new DicomStorageDao();
        }
    }

    /**
     * The file's parent directory is passed as the root, so the bundle's relative path is that
     * directory's path under the cache root; an unreadable file gives false.
     */
    public boolean storeFile(File aFile) {
        DicomObject o = readDicomObject(aFile);
        if (o == null) {
            return false;
        }
        return storeObject(o, aFile.getParentFile());
    }

    /**
     * A null object is rejected with an exception, while database or DICOM failures are logged and
     * give false.
     */
    public boolean storeObject(DicomObject anObject, File aRoot) {
        if (anObject == null) {
            throw new IllegalArgumentException("Cannot store null DicomObject");
        }

        try {
            TagBundle item = createSaveItem(anObject, aRoot);

            store.saveInstance(item);
            return true;
        } catch (DatabaseException ex) {
            DebugManager.getDefault().printException("Unable to store dicom object", ex);
        } catch (DicomException e) {
            DebugManager.getDefault().printException("Unable to store dicom object", e);
        }
        return false;
    }

    /**
     * Unreadable files are skipped silently and files whose save item fails are logged and
     * skipped; the rest go to the store in one batch. A null or empty list returns false without
     * touching the store, but if every file fails, an empty list is still passed on.
     */
    public boolean storeFiles(List theFiles, File aRoot) {
        if (theFiles == null || theFiles.isEmpty()) {
            return false;
        }

        List list = new ArrayList(theFiles.size());

        for (Iterator i = theFiles.iterator(); i.hasNext();) {
            File next = (File) i.next();
            try {
                DicomObject dicomObject = readDicomObject(next);
                if (dicomObject != null) {
                    list.add(createSaveItem(dicomObject, aRoot));
                }
            } catch (DicomException ex) {
                DebugManager.getDefault().printException("Unable to create a DicomStorageSaveItem from file: " + next, ex);
            }
        }
        return storeObjectList(list, aRoot);
    }

    /**
     * One saveInstances call covers the whole list; aRoot only appears in the log message.
     */
    public boolean storeObjectList(List list, File aRoot) {
        try {
            store.saveInstances(list);
            return true;
        } catch (DatabaseException ex) {
            DebugManager.getDefault().printException("Unable to store dicom object list in directory " + aRoot, ex);
        }
        return false;
    }

    /**
     * Returns null after logging on an IO or DICOM failure, which callers treat as skip or false.
     */
    private DicomObject readDicomObject(File aFile) {
        try {
            return JdtUtil.readDicomObject(aFile, false);
        } catch (IOException e) {
            DebugManager.getDefault().printException("Unable to read a dicom object", e);
        } catch (DicomException e) {
            DebugManager.getDefault().printException("Unable to read a dicom object", e);
        }
        return null;
    }

    /**
     * aFile is the directory whose path is stored relative to the cache root. The map starts from
     * the object's series properties, gains the histogram percentiles and the source AE title, and
     * a 0/1 flag set to 1 when getSize reports a positive size for 505 or 510.
     */
    public static TagBundle createSaveItem(DicomObject anObject, File aFile) throws DicomException {
        File cacheRoot = TempDirectoryManager.getInstance().getDicomDirectory();
        String relativePath = relativePath(cacheRoot, aFile);
        List histogramValues = getHistogramValues(anObject);
        String sourceAeTitle = getSourceAeTitle(anObject);

        // create initial map
        Map seriesProperties = SeriesAttributes.getSeriesProperties(new DicomDataModel(anObject));
        SeriesAttributes.putPercentiles(seriesProperties, histogramValues);

        if (!StringCheck.isStringBlank(sourceAeTitle)) {
        }

        // Put regardless of whether the title is blank.
        seriesProperties.put(DicomStorageDataModel.SOURCE_AE_TITLE.getName(), sourceAeTitle);

        if (anObject.getSize(505) > 0 || anObject.getSize(510) > 0) {
            seriesProperties.put(DicomStorageDataModel.SPECIAL_ELEMENTS.getName(), 1);
        } else {
            seriesProperties.put(DicomStorageDataModel.SPECIAL_ELEMENTS.getName(), 0);
        }
        return new TagBundle(seriesProperties, cacheRoot.getAbsolutePath(), relativePath);
    }

    private static String getSourceAeTitle(DicomObject anObject) throws DicomException {
        return PrivateElement.getImsIvSourceName(anObject);
    }

    /**
     * Only starts a rebuild for the file and returns true without waiting for its outcome.
     */
    public synchronized boolean releaseFile(File aFile) {
        DatabaseManager.getInstance().startRebuild(aFile);
        return true;
    }

    /**
     * Returns the DatabaseManager's rebuild status string.
     */
    public String getCacheDirectory() {
        return DatabaseManager.getInstance().getRebuildStatus();
    }

    /**
     * Synchronized so removals run one at a time on this instance; listeners hear about a removal
     * only when the DAO returns a non-null event, and a database failure is logged with no event.
     */
    public synchronized void removeSeries(String aSeriesUid) {
        try {
            DicomStorageSeriesEvent report = store.removeSeries(aSeriesUid);
            if (report != null) {
                listeners.fireEvent(report);
            }
        } catch (DatabaseException ex) {
            DebugManager.getDefault().printException("Cannot remove series or related study", ex);
        }
    }

    public LinkedHashMap getSeriesMap(List aWhereFilter) throws DatabaseException {
        return store.getInstanceCounts(aWhereFilter);
    }

    public LinkedHashMap getStudyMap(List aWhereFilter) throws DatabaseException {
        return store.getInstanceCountsByStudyUid(aWhereFilter);
    }

    public void addListener(RegistryListener aListener) {
        listeners.addListener(aListener);
    }

    public void removeListener(RegistryListener aListener) {
        listeners.removeListener(aListener);
    }

    /**
     * Example: root /cache and file /cache/a/b give "a/b", the +1 dropping the separator after the
     * prefix. A path outside the root is logged and returned as its full absolute path.
     */
    private static String relativePath(File aRoot, File aFile) {
        String fileName = aFile.getAbsolutePath();
        String rootName = aRoot.getAbsolutePath();
        if (fileName.startsWith(rootName)) {
            // +1 to trim the file separator
            return fileName.substring(rootName.length() + 1);
        } else {
            DebugManager.getDefault().printWarning("Folder" + aFile + " is not a child of " + aRoot);
            return fileName;
        }
    }

    /**
     * Probes the store with a schema version read; any exception counts as unavailable.
     */
    public boolean isStoreAvailable() {
        try {
            store.getSchemaVersion();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads six percentile slots, skipping any reported as Double.MAX_VALUE, so the list holds
     * zero to six values in slot order.
     */
    public static List getHistogramValues(DicomObject anObject) throws DicomException {
        List histogramDoubleList = new ArrayList();
        PrivateElement pe = new PrivateElement(JdtUtil.getTransferSyntax(anObject), 6);

        for (int i = 0; i < 6; i++) {
            double percentileValue = pe.getImsHistogramPercentileValues(anObject, i);
            if (percentileValue != Double.MAX_VALUE) {
                histogramDoubleList.add(new Double(percentileValue));
            }
        }
        return histogramDoubleList;
    }
}
