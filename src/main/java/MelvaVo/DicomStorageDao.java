/*
 * Reads and writes stored DICOM study, series and image rows through an iBATIS SqlMapClient using
 * named mapped statements. Most operations lock the study, series and image tables first, which
 * also starts a transaction on the shared client, and end that transaction in a finally block.
 * Read paths wrap result row maps in DicomStorageDataModel objects. Save paths lock the tables
 * exclusively, replace the image rows, update or insert the series and study rows, and delete
 * series or studies that a moved instance has left empty, then commit. Several public finders run
 * their private query a second time after a DatabaseException.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import StringUtilities.StringCheck;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DicomStorageDao {

    /**
     * Every query, lock and transaction call goes through this one client, so all methods share
     * its transaction state; private helpers that do not lock run inside whatever transaction
     * their caller has open.
     */
    private final SqlMapClient sqlClient;

    /**
     * Takes the client from the DatabaseManager singleton; the second constructor lets the caller
     * supply one instead.
     */
    public DicomStorageDao() {
        sqlClient = DatabaseManager.getInstance().getSqlMapClient();
    }

    public DicomStorageDao(SqlMapClient sqlClient) {
        this.sqlClient = sqlClient;
    }

    /**
     * Runs queryStudies and, on a DatabaseException, logs its message and runs it exactly once
     * more; a second failure propagates to the caller. findSeriesAndStudy, findSeries,
     * getSeriesPath, findInstances and findSopInstanceUids follow the same pattern.
     */
    public List findStudies(Match match, int maxRecordCount) throws DatabaseException {
        try {
            return queryStudies(match, maxRecordCount);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printTrace("Retrying findStudies(), cause: " + dbe.getMessage());
            return queryStudies(match, maxRecordCount);
        }
    }

    private List queryStudies(Match match, int maxRecordCount) throws DatabaseException {
        StudySearchSqlBuilder builder = new StudySearchSqlBuilder();
        // The builder turns the Match into an SQL fragment, which buildDynamicSql later strips of
        // empty groups before it is handed to the statement.
        final String dynamicSql = builder.toSql(match);
        try {
            // Locking starts the transaction, so it has to come before the query; the finally
            // block ends it whether the query succeeds or throws.
            lockTablesShared();

            // Skips no rows and returns at most maxRecordCount rows, each wrapped as a data model.
            return toDataModels(sqlClient.queryForList(
                SqlQuery.findStudiesWithJoin.getQueryName(), buildDynamicSql(dynamicSql), 0, maxRecordCount));
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot findStudies, SQLState: " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    public DataModel findSeriesAndStudy(String seriesId) throws DatabaseException {
        try {
            return querySeriesAndStudy(seriesId);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printTrace("Retrying findSeriesAndStudy(), cause: " + dbe.getMessage());
            return querySeriesAndStudy(seriesId);
        }
    }

    private DataModel querySeriesAndStudy(String seriesId) throws DatabaseException {
        try {
            lockTablesShared();

            // The single row returned for the series is wrapped as one data model.
            return new DicomStorageDataModel(
                (Map)sqlClient.queryForObject(SqlQuery.findSeriesAndStudy.getQueryName(), seriesId));
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot findSeriesAndStudy, SQLState: " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * No retry and no row limit: every row the statement returns for lastScanDate is converted.
     */
    public List findNewSeries(Date lastScanDate) throws DatabaseException {
        try {
            lockTablesShared();

            return toDataModels(sqlClient.queryForList(SqlQuery.findNewSeries.getQueryName(), lastScanDate));
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot findNewSeries, SQLState: " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Returns the raw values from the statement without wrapping them, capped at maxRecordToScan
     * rows starting at the first.
     */
    public List findNewSopInstanceUids(Date lastScanDate, int maxRecordToScan) throws DatabaseException {
        try {
            lockTablesShared();

            return sqlClient.queryForList(
                SqlQuery.findNewSopInstanceUids.getQueryName(), lastScanDate, 0, maxRecordToScan);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot findNewSopInstanceUids, SQLState: " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    public List findSeries(Match match) throws DatabaseException {
        try {
            return querySeries(match);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printTrace("Retrying findSeries(), cause: " + dbe.getMessage());
            return querySeries(match);
        }
    }

    private List querySeries(Match match) throws DatabaseException {
        TermSqlConverter converter = new TermSqlConverter();
        // Unlike queryStudies, this fragment comes from TermSqlConverter and is passed on
        // unchanged under the key dynamicSql, without the buildDynamicSql cleanup.
        final String dynamicSql = converter.toSql(match);
        Map parameters = new HashMap();
        parameters.put("dynamicSql", dynamicSql);
        try {
            lockTablesShared();
            return toDataModels(sqlClient.queryForList(SqlQuery.findSeries.getQueryName(), parameters));
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot find series, SQLState: " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    public File getSeriesPath(String seriesInstanceUID) throws DatabaseException {
        try {
            return resolveSeriesPath(seriesInstanceUID);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printTrace("Retrying getSeriesPath(), cause: " + dbe.getMessage());
            return resolveSeriesPath(seriesInstanceUID);
        }
    }

    /**
     * Reads ParentDirectory and SeriesPath for the series inside a shared-lock transaction, then
     * builds the File from them after the transaction has ended.
     */
    private File resolveSeriesPath(String seriesInstanceUID) throws DatabaseException {
        Map map;
        try {
            lockTablesShared();
            map = (Map)sqlClient.queryForObject(SqlQuery.getSeriesPath.getQueryName(), seriesInstanceUID);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get the path for series " + seriesInstanceUID, e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
        // No stored row for this series UID gives a null result.
        if (map == null) {
            return null;
        }

        final String parentPath = (String)map.get("ParentDirectory");
        final String seriesPath = (String)map.get("SeriesPath");

        // First treats SeriesPath as relative to ParentDirectory; for example, parent "/data" and
        // series "s1" give "/data/s1", which is returned if it exists on disk.
        File reconstructedPath = new File(parentPath, seriesPath);
        if (reconstructedPath.exists()) {
            return reconstructedPath;
        }
        else {
            File storedPath = new File(seriesPath);
            // If the joined path does not exist, a stored path that does not begin with the parent
            // string is returned as-is without an existence check (parent "/data", series
            // "/archive/s1" gives "/archive/s1"); one that does begin with it gives null.
            if (!seriesPath.startsWith(parentPath)) {
                // the stored series path is not relative to the parent directory
                return storedPath;
            }
            return null;
        }
    }

    /**
     * Takes no lock and opens no transaction, so it runs inside whatever transaction the caller
     * holds on the shared client; getSeriesDetails below works the same way.
     */
    public Map getSeriesRecord(String seriesInstanceUID) throws DatabaseException {
        try {
            return (Map)sqlClient.queryForObject(SqlQuery.getSeries.getQueryName(), seriesInstanceUID);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get series " + seriesInstanceUID, e);
        }
    }

    /**
     * matchesStoredSeries calls this during a save, where it reads the stored series row inside
     * the exclusive transaction already open.
     */
    public Map getSeriesDetails(String seriesInstanceUID) throws DatabaseException {
        try {
            return (Map)sqlClient.queryForObject(SqlQuery.getDicomSeries.getQueryName(), seriesInstanceUID);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get series " + seriesInstanceUID, e);
        }
    }

    /**
     * @param seriesInstanceUID
     * @return List of com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel
     * @throws DatabaseException
     */
    public List findInstances(String seriesInstanceUID) throws DatabaseException {
        try {
            return queryInstances(seriesInstanceUID);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printTrace("Retrying findInstances(), cause: " + dbe.getMessage());
            return queryInstances(seriesInstanceUID);
        }
    }

    /**
     * Runs without a table lock of its own, unlike most other finders.
     */
    private List queryInstances(String seriesInstanceUID) throws DatabaseException {
        try {
            return toDataModels(sqlClient.queryForList(SqlQuery.findInstances.getQueryName(), seriesInstanceUID));
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot find instances for series " + seriesInstanceUID, e);
        }
    }

    /**
     * On failure the exception is logged with its stack through printException rather than as a
     * retry trace, and the query is then run once more.
     */
    public List findSopInstanceUids(String seriesInstanceUID) throws DatabaseException {
        try {
            return querySopInstanceUids(seriesInstanceUID);
        } catch (DatabaseException dbe) {
            DebugManager.getDefault().printException("Cannot get SOP instances UIDs for series " +
                        seriesInstanceUID, dbe);
            return querySopInstanceUids(seriesInstanceUID);
        }
    }

    private List querySopInstanceUids(String seriesInstanceUID) throws DatabaseException {
        try {
            return sqlClient.queryForList(SqlQuery.findInstanceUids.getQueryName(), seriesInstanceUID);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get SOP instance UIDs for series " + seriesInstanceUID, e);
        }
    }

    /**
     * Each key is split on '^' and its first segment is sent as the accession number; for example,
     * "A123^7" queries "A123". The result is keyed by the full input keys in input order, each
     * starting at 0.
     */
    public LinkedHashMap getInstanceCounts(List keys) throws DatabaseException {
        List accessionNumbers = new ArrayList();
        // An empty list is rejected before any lock or SQL.
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("The list of PACS keys is empty. Not executing SQL query");
        }
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String patientId = ((String)it.next()).split("\\^")[0];
            accessionNumbers.add(patientId);
        }
        try {
            lockTablesShared();
            List data = sqlClient.queryForList(SqlQuery.getAllPacsKeysForImagesByAccession.getQueryName(), accessionNumbers);
            LinkedHashMap pk2IcMap = new LinkedHashMap();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String key = (String)it.next();
                // Every requested key appears in the result even when the query returns no row for
                // it; a duplicate key keeps a single entry at its first position.
                pk2IcMap.put(key, new Integer(0));
            }
            for (Iterator it = data.iterator(); it.hasNext();) {
                Map aMap = (Map)it.next();
                String pacsKey = (String)aMap.get("PacsKey");
                // Rows whose PacsKey is not one of the requested keys are ignored, so the map
                // never grows beyond the input keys.
                if (pk2IcMap.containsKey(pacsKey)) {
                    pk2IcMap.put(pacsKey, aMap.get("InstanceCount"));
                }
            }
            return pk2IcMap;
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get instance count", e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Returns study UID to instance count in input order, with 0 for studies the query does not
     * return.
     */
    public LinkedHashMap getInstanceCountsByStudyUid(List uids) throws DatabaseException {
        if (uids.isEmpty()) {
            throw new IllegalArgumentException("The list of study instance UIDs is empty. Not executing SQL query");
        }
        try {
            lockTablesShared();
            List data = sqlClient.queryForList(SqlQuery.getInstanceCountsByStudyUids.getQueryName(), uids);
            LinkedHashMap uidsMap = new LinkedHashMap();
            for (Iterator it = uids.iterator(); it.hasNext();) {
                String key = (String)it.next();
                uidsMap.put(key, new Integer(0));
            }
            for (Iterator it = data.iterator(); it.hasNext();) {
                Map aMap = (Map)it.next();
                // Rows are put without checking the key, so a StudyInstanceUid that was not
                // requested would be appended after the input UIDs.
                uidsMap.put(
                    aMap.get("StudyInstanceUid"),
                    aMap.get("InstanceCount"));
            }
            return uidsMap;
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot get instance count for StudyInstanceUids", e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Saves one instance in a single exclusive transaction: it resolves or creates the images
     * directory id for the bundle's kind, replaces the image row, then updates the series, study
     * and stale parents. An exception skips the commit, and the finally block ends the
     * transaction.
     */
    public void saveInstance(TagBundle tagBundle) throws DatabaseException {
        try {
            lockTablesExclusive();
            Integer rootDirId = resolveImagesDirectory(tagBundle.getKind());
            Map data = tagBundle.getValues();

            // This has to run before replaceImage, because afterwards the lookup would see the new
            // row's study and series instead of the old ones.
            Map oldStuffToRemoveOrg = findImageBySopUid(data);
            replaceImage(data);
            // saveSeries returns false when the stored series already matches and only its receive
            // date was touched; in that case the study update and parent cleanup are skipped.
            if (saveSeries(data, rootDirId, tagBundle.getLabel())) {
                addStudy(data);
                removeChangedParents(oldStuffToRemoveOrg, data);
            }
            sqlClient.commitTransaction();
        }
        catch (SQLException e) {
            throw new DatabaseException("Error on start save transaction " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    private Map findImageBySopUid(Map imageAttributes) throws SQLException {
        // Looks up, by SOP Instance UID, the study and series UIDs currently stored for this
        // image.
        String sopInstanceUid = (String)imageAttributes.get(DicomAttribute.SOPInstanceUID.getName());
        return (Map)sqlClient.queryForObject(SqlQuery.getStudyAndSeriesUID.getQueryName(), sopInstanceUid);
    }

    private void removeChangedParents(Map studyAndSeriesOrg, Map data) throws SQLException {
        // Acts only when a stored row was found and the map holds exactly the two entries, the old
        // series UID and the old study UID.
        if (studyAndSeriesOrg != null && studyAndSeriesOrg.size() == 2) {
            String oldSeriesUid = (String)studyAndSeriesOrg.get(DicomAttribute.SeriesInstanceUID.getName());
            String oldStudyUid = (String)studyAndSeriesOrg.get(DicomAttribute.StudyInstanceUID.getName());
            String newSeriesUid = (String)data.get(DicomAttribute.SeriesInstanceUID.getName());
            String newStudyUid = (String)data.get(DicomAttribute.StudyInstanceUID.getName());
            removeEmptySeriesAndStudy(oldSeriesUid, oldStudyUid, newSeriesUid, newStudyUid);
        }
    }

    /**
     * Saves a batch of instances from one series: null or empty input is a no-op, and mixed series
     * are rejected before any lock is taken. The old parents, directory, label and series and
     * study values all come from the first bundle.
     */
    public void saveInstances(List params) throws DatabaseException {
        if (params == null || params.size() < 1) {
            return;
        }
        checkSameSeries(params);
        try {
            lockTablesExclusive();

            TagBundle tagBundle = (TagBundle)params.get(0);
            Map data = tagBundle.getValues();
            // The old study and series UIDs are read for the first instance only, before any image
            // row is deleted.
            Map oldStuffToRemoveOrg = findImageBySopUid(data);
            // Every SOP UID's image row is deleted in one batch, which runs completely before the
            // insert batch, so a re-sent instance is replaced rather than inserted twice.
            sqlClient.startBatch();
            for (Iterator iter = params.iterator(); iter.hasNext();) {
                TagBundle bundle = (TagBundle)iter.next();
                String sopInstanceUid = (String)bundle.getValues().get(DicomAttribute.SOPInstanceUID.getName());
                sqlClient.update("deleteImage", sopInstanceUid);
            }
            sqlClient.executeBatch();
            sqlClient.startBatch();
            for (Iterator iter = params.iterator(); iter.hasNext();) {
                TagBundle bundle = (TagBundle)iter.next();
                sqlClient.insert("insertImage", bundle.getValues());
            }
            sqlClient.executeBatch();

            // Here the directory id is resolved after the images are inserted, whereas
            // saveInstance resolves it first.
            if (saveSeries(
                    tagBundle.getValues(),
                    resolveImagesDirectory(tagBundle.getKind()),
                    tagBundle.getLabel())) {
                addStudy(tagBundle.getValues());
                // A pruning failure gets its own message here; the outer catch would otherwise
                // report it as a start-of-transaction error.
                try {
                    removeChangedParents(oldStuffToRemoveOrg, tagBundle.getValues());
                }
                catch (SQLException e) {
                    throw new DatabaseException("Unable to resolve orfan series/studies" + e.getSQLState(), e);
                }
            }
            sqlClient.commitTransaction();
        }
        catch (SQLException e) {
            throw new DatabaseException("Error on start save transaction " + e.getSQLState(), e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Compares each bundle's series UID with the first one; for example, UIDs s1, s1, s2 throw on
     * the third. If the first UID is null, the next bundle's UID becomes the reference.
     */
    private void checkSameSeries(List params) {
        String lastSeriesUid = null;
        for (Iterator iter = params.iterator(); iter.hasNext();) {
            TagBundle tagBundle = (TagBundle)iter.next();
            String currSeriesUid = (String)tagBundle.getValues().get(DicomAttribute.SeriesInstanceUID.getName());
            if (lastSeriesUid == null) {
                lastSeriesUid = currSeriesUid;
                continue;
            }
            if (!lastSeriesUid.equals(currSeriesUid)) {
                throw new IllegalArgumentException(
                    "The list of save items should contain instances from the same series. "
                    + " Found series UID: " + lastSeriesUid + " and series UID: " + currSeriesUid);
            }
        }
    }

    /**
     * Looks up the series' study UID and then the study row; if either is missing it returns null
     * without committing. Otherwise it deletes the series, its instances and the study if that is
     * now empty, commits, and returns an event carrying the series UID as value, study UID as
     * label, patient ID as key and accession number as text.
     */
    public DicomStorageSeriesEvent removeSeries(String seriesInstanceUID) throws DatabaseException {
        try {
            lockTablesExclusive();
            String studyInstanceUID = (String)sqlClient.queryForObject(
                SqlQuery.getStudyInstanceUID.getQueryName(), seriesInstanceUID);
            if (studyInstanceUID == null) {
                DebugManager.getDefault().printTrace("No study found in DB for series " + seriesInstanceUID);
                return null;
            }
            Map map = (Map)sqlClient.queryForObject(SqlQuery.findStudy.getQueryName(), studyInstanceUID);
            if (map == null) {
                DebugManager.getDefault().printWarning("No study found for series" + seriesInstanceUID);
                return null;
            }
            DebugManager.getDefault().printTrace("About to remove series " + seriesInstanceUID +
                        " from study " + studyInstanceUID);
            // The study row is captured before removeSeriesOrEmptyStudy runs, because that call
            // may delete the study the patient ID and accession number are read from.
            DataModel csDF = new DicomStorageDataModel(map);

            removeSeriesOrEmptyStudy(studyInstanceUID, seriesInstanceUID);
            final DicomStorageSeriesEvent two = new DicomStorageSeriesEvent("unknown");
            two.setValue(seriesInstanceUID);
            two.setLabel(studyInstanceUID);
            if(csDF != null) {
                two.setKey((String)csDF.getProperty(DicomAttribute.PatientID));
                two.setText((String)csDF.getProperty(DicomAttribute.AccessionNumber));
            }
            sqlClient.commitTransaction();
            return two;
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot read remove series informations", e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Takes no lock; the statement receives a null parameter.
     */
    public String getSchemaVersion() throws DatabaseException {
        try {
            return (String)sqlClient.queryForObject(SqlQuery.getSchemaVersion.getQueryName(), null);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot read schema version", e);
        }
    }

    public int updateSeries(Map map) throws DatabaseException {
        try {
            // Returns the number of rows the update statement changed; this runs outside any lock
            // that this method takes itself.
            return sqlClient.update(SqlQuery.updateSeries.getQueryName(), map);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot update series", e);
        }
    }

    /**
     * Deletes the series row and then its instance rows, within the caller's transaction.
     */
    private void deleteSeriesRows(String seriesInstanceUID) throws DatabaseException {
        try {
            sqlClient.update(SqlQuery.deleteSeries.getQueryName(), seriesInstanceUID);
            sqlClient.update(SqlQuery.deleteInstancesForSeries.getQueryName(), seriesInstanceUID);
        }
        catch (SQLException e) {
            throw new DatabaseException("Error on remove series" + seriesInstanceUID, e);
        }
    }

    private void removeSeriesOrEmptyStudy(String studyInstanceUID, String seriesInstanceUID) throws DatabaseException {
        try {
            deleteSeriesRows(seriesInstanceUID);
            // An update count of 1 means the study had no series left and its row was deleted.
            if (sqlClient.update(SqlQuery.deleteStudyIfEmpty.getQueryName(), studyInstanceUID) == 1) {
                DebugManager.getDefault().printTrace(
                    "Found empty study, remove study from database: " + studyInstanceUID);
            }
        }
        catch (SQLException e) {
            throw new DatabaseException("Unable to remove series or empty study", e);
        }
    }

    private void replaceImage(Map map) throws DatabaseException {
        // Deletes the image by its SOP Instance UID and inserts the full attribute map, through
        // the deleteImage and insertImage statements.
        deleteAndInsert(map, "Image", DicomAttribute.SOPInstanceUID.getName());
    }

    public Map getInstance(String sopInstanceUid) throws DatabaseException {
        try {
            lockTablesShared();
            // Uses the literal statement name getInstance rather than a SqlQuery entry.
            return (Map)sqlClient.queryForObject("getInstance", sopInstanceUid);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot find instance " + sopInstanceUid, e);
        }
        finally {
            endTransactionSafely(sqlClient);
        }
    }

    /**
     * Starts a transaction on the client, then batches one lock statement per table in array
     * order: exclusive mode when locked is true, share mode otherwise. The caller must end the
     * transaction afterwards.
     */
    public static void lockTables(SqlMapClient sqlMapClient, String[] tables, boolean locked) throws SQLException {
        String lockMode = locked ? "lockTableInExclusiveMode" : "lockTableInShareMode";
        sqlMapClient.startTransaction();
        sqlMapClient.startBatch();
        for (int i = 0; i < tables.length; i++) {
            sqlMapClient.update(lockMode, Collections.singletonMap("tableName", tables[i]));
        }
        sqlMapClient.executeBatch();
    }

    /**
     * Wraps an SQLException from endTransaction in a DatabaseException; it is called from the
     * finally block of each locking method.
     */
    public static void endTransactionSafely(SqlMapClient sqlMapClient) throws DatabaseException {
        try {
            sqlMapClient.endTransaction();
        }
        catch (SQLException e) {
            throw new DatabaseException("Error ending transaction", e);
        }
    }

    private void lockTablesExclusive() throws SQLException {
        // Both lock modes use the same three tables in the same order.
        lockTables(sqlClient, new String[] {"study_table", "series_table", "image_table"}, true);
    }

    private void lockTablesShared() throws SQLException {
        lockTables(sqlClient, new String[] {"study_table", "series_table", "image_table"}, false);
    }

    /**
     * Removes the first "and (  )" and then the first "(  )" from the fragment, then wraps any
     * non-blank result in "AND (...)" unless it already starts with " and". For example, "x = 1
     * and (  )" becomes "x = 1 " and then "AND (x = 1 )", while "(  )" becomes blank and stays
     * unwrapped. Null or empty input is passed through unchanged.
     */
    private Map buildDynamicSql(String originalDynamicSql) {
        String finalDynamicSql = originalDynamicSql;
        if (!StringUtils.isEmpty(originalDynamicSql)) {
            int startIndex = originalDynamicSql.indexOf("and (  )");
            if (startIndex != -1) {
                finalDynamicSql = finalDynamicSql.substring(0, startIndex)
                    + finalDynamicSql.substring(startIndex + "and (  )".length());
            }
            startIndex = finalDynamicSql.indexOf("(  )");
            if (startIndex != -1) {
                finalDynamicSql = finalDynamicSql.substring(0, startIndex)
                    + finalDynamicSql.substring(startIndex + "(  )".length());
            }
            if (!StringCheck.isStringBlank(finalDynamicSql) && !finalDynamicSql.startsWith(" and")) {
                finalDynamicSql = "AND (" + finalDynamicSql + ")";
            }
        }

        Map parameters = new HashMap();
        parameters.put("dynamicSql", finalDynamicSql);
        return parameters;
    }

    private void addStudy(Map map) throws DatabaseException {
        // Updates or inserts the study row from the instance's attributes, and logs only when a
        // new row was inserted.
        if (updateOrInsert(map, "Study")) {
            DebugManager.getDefault().printTrace("Add New Study to the Local Database: "
                    + map.get(DicomAttribute.StudyInstanceUID.getName()));
        }
    }

    /**
     * Returns false only when the stored series already matches the incoming attributes and a
     * row's receive date was updated. Otherwise it writes the series row and returns true, whether
     * that was an insert or an update.
     */
    private boolean saveSeries(Map data, Integer imagesDir, String seriesPath) throws DatabaseException {
        String seriesInstanceUID = (String)data.get(DicomAttribute.SeriesInstanceUID.getName());
        if (matchesStoredSeries(data)) {
            // If the date update touches no row, the method falls through and performs the full
            // write.
            if (updateLastReceiveDate(seriesInstanceUID)) {
                return false;
            }
        }

        // These puts change the caller's attribute map, so addStudy later receives it with
        // SeriesPath, ImagesDirectory and LastInstanceReceiveDate added.
        data.put("SeriesPath", seriesPath);
        data.put("ImagesDirectory", imagesDir);
        data.put("LastInstanceReceiveDate", new Date());
        String sourceAETitle = (String)data.get(DicomStorageDataModel.SOURCE_AE_TITLE.getName());
        if (updateOrInsert(data, "Series")) {
            DebugManager.getDefault().printTrace(
                "Add New Series from source " + sourceAETitle + " to the Local Database, \n"
                + "\tPatientId         :" + data.get(DicomAttribute.PatientID.getName()) + "\n"
                + "\tAccessionNumber   :" + data.get(DicomAttribute.AccessionNumber.getName()) + "\n"
                + "\tStudyInstanceUid  :" + data.get(DicomAttribute.StudyInstanceUID.getName()) + "\n"
                + "\tSeriesInstanceUid :" + data.get(DicomAttribute.SeriesInstanceUID.getName()));
        } else {
            DebugManager.getDefault().printTrace(
                "Update Series from source " + sourceAETitle + " to the Local Database, \n"
                + "\tPatientId         :" + data.get(DicomAttribute.PatientID.getName()) + "\n"
                + "\tAccessionNumber   :" + data.get(DicomAttribute.AccessionNumber.getName()) + "\n"
                + "\tStudyInstanceUid  :" + data.get(DicomAttribute.StudyInstanceUID.getName()) + "\n"
                + "\tSeriesInstanceUid :" + data.get(DicomAttribute.SeriesInstanceUID.getName()));
        }
        return true;
    }

    private boolean updateLastReceiveDate(String seriesInstanceUID) throws DatabaseException {
        Map params = new HashMap();
        params.put(DicomAttribute.SeriesInstanceUID.getName(), seriesInstanceUID);
        params.put("LastInstanceReceiveDate", new Date());
        try {
            int rc = sqlClient.update(SqlQuery.updateLastInstanceReceiveDate.getQueryName(), params);
            // True when at least one series row got the new date.
            return rc > 0;
        }
        catch (SQLException e) {
            throw new DatabaseException("Unable to update the last instance receive date", e);
        }
    }

    private void removeEmptySeriesAndStudy(
        String oldSeriesUid,
        String oldStudyUid,
        String newSeriesUid,
        String newStudyUid) throws SQLException {
        // Each delete is attempted only when that UID changed; for example, old series s1 and new
        // s2 with the same study deletes s1 if it is empty and leaves the study alone.
        if (!oldSeriesUid.equals(newSeriesUid)) {
            int rc = sqlClient.update(SqlQuery.deleteSeriesIfEmpty.getQueryName(), oldSeriesUid);
            if (rc > 0) {
                DebugManager.getDefault().printTrace("Removed empty series: " + oldSeriesUid);
            }
        }

        if (!oldStudyUid.equals(newStudyUid)) {
            int rc = sqlClient.update(SqlQuery.deleteStudyIfEmpty.getQueryName(), oldStudyUid);
            if (rc > 0) {
                DebugManager.getDefault().printTrace("Removed empty study: " + oldStudyUid);
            }
        }

    }

    /**
     * Turns both an SQL failure and a null id into a DatabaseException, so callers always receive
     * a non-null id.
     */
    private Integer resolveImagesDirectory(String seriesPath) throws DatabaseException {
        Integer dirId = null;
        try {
            dirId = getOrCreateImagesDirectory(seriesPath);
        }
        catch (SQLException e) {
            throw new DatabaseException("Unable to handle images directory " + seriesPath, e);
        }

        if (dirId == null) {
            throw new DatabaseException("Unable to resolve images directory " + seriesPath, null);
        }
        return dirId;
    }

    /**
     * When no directory row exists, it inserts one and then calls itself again to read back the id
     * the database assigned.
     */
    private Integer getOrCreateImagesDirectory(String imagesDir) throws SQLException {
        Integer imagesDirectoryId = findImagesDirectory(imagesDir);
        if (imagesDirectoryId == null) {
            sqlClient.insert(SqlQuery.insertImagesDirectory.getQueryName(), imagesDir);
            return getOrCreateImagesDirectory(imagesDir);
        }
        return imagesDirectoryId;
    }

    private Integer findImagesDirectory(String imagesDir) throws SQLException {
        return (Integer)sqlClient.queryForObject(SqlQuery.getImagesDirectoryID.getQueryName(), imagesDir);
    }

    /**
     * A null list yields an empty list, and each row map is wrapped in its own data model.
     */
    private List toDataModels(List listOfMaps) {
        List list = new ArrayList();
        if (listOfMaps != null) {
            for (Iterator it = listOfMaps.iterator(); it.hasNext();) {
                Map aMap = (Map)it.next();
                list.add(new DicomStorageDataModel(aMap));
            }
        }
        return list;
    }

    /**
     * Statement names are built from the affix, so "Image" runs deleteImage and then insertImage;
     * the delete is keyed on the map's value for idFieldName.
     */
    private void deleteAndInsert(Map map, String queryAffix, Object idFieldName) throws DatabaseException {
        Object idFieldValue = map.get(idFieldName);
        try {
            sqlClient.update("delete" + queryAffix, idFieldValue);
            sqlClient.insert("insert" + queryAffix, map);
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot delete and insert on level" + queryAffix + " for id " + idFieldName, e);
        }
    }

    // Returns true when no row was updated and a new one was inserted
    private boolean updateOrInsert(Map map, String queryAffix) throws DatabaseException {
        int recordCount = 0;
        try {
            // The insert runs only when the update touched zero rows.
            recordCount = sqlClient.update("update" + queryAffix, map);
            if (recordCount == 0) {
                sqlClient.insert("insert" + queryAffix, map);
            }
        }
        catch (SQLException e) {
            throw new DatabaseException("Cannot update or insert on level" + queryAffix, e);
        }
        return recordCount == 0;
    }

    /**
     * Compares the series attributes filtered from the incoming row with the stored row. The
     * result is true only when a stored row exists, it has more columns than the filtered map, and
     * every filtered key holds an equal value.
     */
    private boolean matchesStoredSeries(Map newRow) throws DatabaseException {
        final Map mappedDicom = SeriesAttributes.filterSeriesAttributes(newRow);
        final Map oldRow = getSeriesDetails((String)mappedDicom.get(DicomAttribute.SeriesInstanceUID.getName()));
        // No stored row, or a stored row with no more columns than the filtered attributes, counts
        // as a mismatch, so the series gets fully rewritten.
        if (oldRow != null && oldRow.size() > mappedDicom.size()) {
            for (Iterator itt = mappedDicom.keySet().iterator(); itt.hasNext();) {
                final String key = (String)itt.next();
                Object newValue = mappedDicom.get(key);
                Object oldValue = oldRow.get(key);
                // A stored non-null value is compared as a string when the new value is a String,
                // so a stored number 5 matches the incoming "5".
                if (newValue instanceof String && oldValue != null) {
                    oldValue = oldValue.toString();
                }
                if (!newValue.equals(oldValue)) {
                    DebugManager.getDefault().printTrace(
                        "Mismatch detected for key: " + key + ", oldValue = " + oldValue
                        + ", newValue = " + newValue);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
