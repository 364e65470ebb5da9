/*
 * Stores and loads outgoing series, with their sent and unsent instance UID lists, through iBATIS
 * mapped statements. Write methods lock both tables in beginTransaction, commit, and release the
 * lock in a finally through endTransaction; plain list and lookup reads run without it. States
 * move through mapped updates: claimNextSeries takes one PENDING series and marks it SENDING,
 * resetSendingSeries puts SENDING back to PENDING, requeueImportingSeries turns IMPORTING into
 * PENDING, and cancelSeriesByDate cancels PENDING ones. Every loaded series is built by
 * mapToSeries plus two instance queries, and every save goes through upsertSeries, which rewrites
 * the instance rows.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.DataModelBuilder;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OutgoingSeriesDao
{
    /**
     * Both table names are handed to the lock in beginTransaction, so every transactional method
     * locks the series and instance tables together.
     */
    private static final String seriesTable = "outgoing_series_table";
    private static final String instanceTable = "outgoing_instance_table";

    /**
     * Keys for parameter maps: Sent carries 1 or 0 for an instance row, and OldState and NewState
     * name the state an update moves rows from and to.
     */
    private static final String sentColumn = "Sent";
    private static final String oldStateColumn = "OldState";
    private static final String newStateColumn = "NewState";
    private final SqlMapClient sqlMap;

    public OutgoingSeriesDao()
    {
        // Takes the shared client from the DatabaseManager singleton; the other constructor lets a
        // caller supply its own client.
        sqlMap = DatabaseManager.getInstance().getSqlMapClient();
    }

    public OutgoingSeriesDao(SqlMapClient sqlMap)
    {
        this.sqlMap = sqlMap;
    }

    public OutgoingSeries claimNextSeries() throws DatabaseException
    {
        Map params = new HashMap();
        // The query receives the PENDING state name and the current time as SendAfter.
        params.put(OutgoingSeries.State.getName(), OutgoingSeries.PENDING.name());
        params.put(OutgoingSeries.SendAfter.getName(), new Date());
        validateParams(params);
        try
        {
            beginTransaction();
            // Skip 0 and max 1 limit the result to at most one row, so each call claims a single
            // series.
            List results = sqlMap.queryForList(
                SqlQuery.findUnsentOutgoingSeries.getQueryName(),
                params, 0, 1);
            if(results.isEmpty())
            {
                // With no row nothing is committed, but the finally block still ends the
                // transaction.
                return null;
            }
            OutgoingSeries series = toSeries((Map) results.get(0));
            // The SENDING state is saved before the commit, inside the same transaction as the
            // read.
            series.setState(OutgoingSeries.SENDING);
            upsertSeries(series);
            commitTransaction();
            return series;
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error querying for next outgoing series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    public boolean hasUnsentSeriesUid(String seriesInstanceUID) throws DatabaseException
    {
        // A null or blank UID returns false without any query.
        if(StringCheck.isStringBlank(seriesInstanceUID))
            return false;

        Map params = new HashMap();
        params.put(OutgoingSeries.State.getName(), OutgoingSeries.PENDING.name());
        params.put(DicomAttribute.SeriesInstanceUID.getName(), seriesInstanceUID);
        validateParams(params);
        try
        {
            Integer count = (Integer)sqlMap.queryForObject(
                SqlQuery.countUnsentOutgoingSeriesByUid.getQueryName(),
                params);
            // Any matching PENDING row makes this true; for example, a count of 2 gives true.
            return count > 0;
        }
        catch(SQLException e)
        {
            throw new DatabaseException(
                "Error counting unsent series by seriesinstance UID " +
                seriesInstanceUID, e);
        }
    }

    /**
     * Returns the number of rows moved from SENDING back to PENDING; with three series left in
     * SENDING, the result is 3.
     */
    public int resetSendingSeries() throws DatabaseException
    {
        Map params = new HashMap();
        params.put(newStateColumn, OutgoingSeries.PENDING.name());
        params.put(oldStateColumn, OutgoingSeries.SENDING.name());
        validateParams(params);
        try
        {
            beginTransaction();
            int result = sqlMap.update(SqlQuery.updateOutgoingSeriesStateByState.getQueryName(),
                                         params);
            commitTransaction();
            return result;
        }
        catch(SQLException e)
        {
            throw new DatabaseException(
                "Error reseting " + OutgoingSeries.SENDING + " series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    public void requeueImportingSeries(List uids) throws DatabaseException
    {
        // An empty list is rejected before any logging or database work, and a null list fails
        // here with a NullPointerException.
        if(uids.isEmpty())
        {
            throw new IndexOutOfBoundsException("No series instance UIDs given to update");
        }
        DebugManager.getDefault().printTrace(
            "Scheduling " + OutgoingSeries.IMPORTING.name() + " series: " + uids);
        Map params = new HashMap();
        params.put(oldStateColumn, OutgoingSeries.IMPORTING.name());
        params.put(newStateColumn, OutgoingSeries.PENDING.name());
        // The whole UID list goes in as one parameter value, for the mapped statement to match
        // against.
        params.put(DicomAttribute.SeriesInstanceUID.getName(), uids);
        validateParams(params);
        try
        {
            beginTransaction();
            sqlMap.update(SqlQuery.updateOutgoingSeriesStateByState.getQueryName(), params);
            commitTransaction();
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error updating " + OutgoingSeries.IMPORTING +
                                       " to " + OutgoingSeries.PENDING + " for series instance UIDS: " +
                                       uids, e);
        }
        finally
        {
            endTransaction();
        }
    }

    public void cancelSeriesByDate(Date createdOn) throws DatabaseException
    {
        Map params = new HashMap();
        // Moves series created on the given date from PENDING to CANCELED.
        params.put(newStateColumn, OutgoingSeries.CANCELED.name());
        params.put(oldStateColumn, OutgoingSeries.PENDING.name());
        params.put(OutgoingSeries.CreatedOn.getName(), createdOn);
        validateParams(params);
        try
        {
            beginTransaction();
            sqlMap.update(SqlQuery.updateOutgoingSeriesStateByCreatedOn.getQueryName(), params);
            commitTransaction();
        }
        catch(SQLException e)
        {
            throw new DatabaseException(
                "Error cancelling series by CreatedOn date of " + createdOn, e);
        }
        finally
        {
            endTransaction();
        }
    }

    public List listAllSeries() throws DatabaseException
    {
        return querySeries(SqlQuery.findAllOutgoingSeries, null);
    }

    public List listSeriesByState(OutgoingSeries.StoreState state) throws DatabaseException
    {
        return querySeries(SqlQuery.findOutgoingSeriesByState, state.name());
    }

    public OutgoingSeries getSeriesById(Integer seriesId) throws DatabaseException
    {
        try
        {
            // If no row matches, queryForObject yields null and the method returns null; otherwise
            // the series is built and its instance lists are loaded.
            Map seriesMap = (Map)sqlMap.queryForObject(SqlQuery.getOutgoingSeriesById.getQueryName(), seriesId);
            if(seriesMap == null)
                return null;
            OutgoingSeries series = mapToSeries(seriesMap);
            loadInstances(series);
            return series;
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error reading series " + seriesId, e);
        }
    }

    /**
     * The state is null for listAllSeries. Each row costs two more queries through toSeries, so
     * three series take 1 + 6 = 7 queries.
     */
    private List querySeries(SqlQuery query, Object state) throws DatabaseException
    {
        try
        {
            List results = sqlMap.queryForList(query.getQueryName(), state);
            List seriesList = new ArrayList();
            for(Iterator it = results.iterator(); it.hasNext(); )
            {
                Map map = (Map)it.next();
                seriesList.add(toSeries(map));
            }
            return seriesList;
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error reading series " + query.getQueryName(), e);
        }
    }

    private OutgoingSeries toSeries(Map map) throws SQLException
    {
        OutgoingSeries series = mapToSeries(map);
        loadInstances(series);
        return series;
    }

    private void loadInstances(OutgoingSeries series) throws SQLException
    {
        // The sent list is loaded with the flag 1 and the unsent list with the flag 0, in two
        // separate queries.
        series.setProperty(OutgoingSeries.SentSopInstances,
                queryInstanceUids(series, true));
        series.setProperty(OutgoingSeries.UnsentSopInstances,
                           queryInstanceUids(series, false));
    }

    private List queryInstanceUids(OutgoingSeries series, boolean sent) throws SQLException
    {
        Map params = new HashMap(2);
            params.put(OutgoingSeries.OutgoingSeriesID.getName(),
                series.getId());
        // This 1/0 encoding must match instanceParams, which writes the same column.
        params.put(sentColumn, new Integer(sent ? 1 : 0));
        validateParams(params);
        return sqlMap.queryForList(SqlQuery.findOutgoingInstances.getQueryName(), params);
    }


    public void saveSeries(OutgoingSeries series) throws DatabaseException
    {
        try
        {
            beginTransaction();
            upsertSeries(series);
            commitTransaction();
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error saving series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    private void upsertSeries(OutgoingSeries series) throws SQLException
    {
        // The old timestamp is kept so that it can be restored if the write throws, leaving the
        // object's timestamp as it was before the failed save.
        Date lastUpdated = series.getLastUpdated();
        series.setLastUpdated(new Date());
        try
        {
            Map seriesMap = seriesToMap(series);
            // With no ID the series is inserted. With an ID but zero rows updated, the row counts
            // as missing, so it is inserted and the new ID is set on the object.
            if(series.getProperty(OutgoingSeries.OutgoingSeriesID) == null ||
               !updateExistingSeries(seriesMap))
            {
                Object id = insertSeries(seriesMap);
                series.setProperty(OutgoingSeries.OutgoingSeriesID, id);
            }
        }
        catch(SQLException e)
        {
            series.setLastUpdated(lastUpdated);
            throw e;
        }
    }

    private boolean updateExistingSeries(Map seriesMap) throws SQLException
    {
        // The update returns a row count, and the instances are rewritten under the existing ID
        // only when that count is above zero.
        int updated = sqlMap.update(SqlQuery.updateOutgoingSeries.getQueryName(), seriesMap);
        if(updated > 0)
        {
            saveInstances(seriesMap,
                seriesMap.get(OutgoingSeries.OutgoingSeriesID.getName()));
        }
        return updated > 0;
    }

    private Object insertSeries(Map seriesMap) throws SQLException
    {
        sqlMap.update(SqlQuery.insertOutgoingSeries.getQueryName(), seriesMap);
        // The new ID is read back by getOutgoingSeriesId using the same map, then the instance
        // rows are written under it.
        Object id = queryInsertedId(seriesMap);
        saveInstances(seriesMap, id);
        return id;
    }

    private Object queryInsertedId(Map seriesMap) throws SQLException
    {
        return sqlMap.queryForObject(SqlQuery.getOutgoingSeriesId.getQueryName(), seriesMap);
    }

    private void saveInstances(Map seriesMap, Object id) throws SQLException
    {
        // The delete runs before the batch, then every UID is batch-inserted and sent on
        // executeBatch; for example, 2 sent and 1 unsent UIDs end as 3 rows, two of them with Sent
        // 1. Both lists must be present in the map, because iterating a null list throws a
        // NullPointerException.
        deleteInstances(id);
        List sentInstanceUIDs = (List)seriesMap.get(OutgoingSeries.SentSopInstances.getName());
        List unsentInstanceUIDs = (List)seriesMap.get(OutgoingSeries.UnsentSopInstances.getName());
        sqlMap.startBatch();
        for(Iterator it = sentInstanceUIDs.iterator(); it.hasNext();)
        {
            String uid = (String) it.next();
            sqlMap.update(SqlQuery.insertOutgoingInstance.getQueryName(),
                instanceParams(id, uid, true));
        }
        for(Iterator it = unsentInstanceUIDs.iterator(); it.hasNext();)
        {
            String uid = (String) it.next();
            sqlMap.update(SqlQuery.insertOutgoingInstance.getQueryName(),
                instanceParams(id, uid, false));
        }
        sqlMap.executeBatch();
    }

    private Map instanceParams(Object outgoingSeriesId, String sopInstanceUID, boolean sent)
    {
        Map params = new HashMap(3);
        params.put(OutgoingSeries.OutgoingSeriesID.getName(),
            outgoingSeriesId);
        params.put(DicomAttribute.SOPInstanceUID.getName(), sopInstanceUID);
        params.put(sentColumn, sent ? new Integer(1) : new Integer(0));
        return params;
    }

    public void deleteSeriesByDate(Date createdOn) throws DatabaseException
    {
        try
        {
            beginTransaction();
            List seriesIds = sqlMap.queryForList(
                SqlQuery.findOutgoingSeriesIdByCreatedOn.getQueryName(),
                createdOn);
            // For each ID, the instance rows are deleted before the series row, all inside one
            // locked transaction.
            for(Iterator it = seriesIds.iterator(); it.hasNext();)
            {
                Integer id = (Integer)it.next();
                sqlMap.delete(
                    SqlQuery.deleteOutgoingInstancesBySeriesId.getQueryName(),
                    id);
                sqlMap.delete(
                    SqlQuery.deleteOutgoingSeriesBySeriesId.getQueryName(),
                    id);
            }
            commitTransaction();
        }
        catch(SQLException e)
        {
            throw new DatabaseException(
                "Error deleting series for date: " + createdOn, e);
        }
        finally
        {
            endTransaction();
        }
    }

    public void deleteAllSeries() throws DatabaseException
    {
        try
        {
            sqlMap.update(SqlQuery.deleteAllOutgoingSeries.getQueryName(), null);
            sqlMap.update(SqlQuery.deleteAllOutgoingInstances.getQueryName(), null);
        }
        catch(SQLException e)
        {
            throw new DatabaseException("Error deleting all series", e);
        }
    }

    private void deleteInstances(Object outgoingSeriesId) throws SQLException
    {
        sqlMap.update(SqlQuery.deleteOutgoingInstancesBySeriesId.getQueryName(),
            outgoingSeriesId);
    }

    private void validateParams(Map params)
    {
        // Each map is checked before its try block, so a bad map throws IllegalArgumentException
        // before any lock is taken. Keys must be Strings and values must not be ModelProperty
        // objects, which is why callers pass getName() or name() strings.
        for(Iterator it = params.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)it.next();
            if(!(entry.getKey() instanceof String))
            {
                throw new IllegalArgumentException(
                    "The keys to parameter maps for SqlMapper have to be Strings.");
            }
            if(entry.getValue() instanceof ModelProperty)
            {
                throw new IllegalArgumentException(
                    "ModelProperty objects cannot be parameters for SqlMapper.");
            }
        }
    }

    private void beginTransaction() throws SQLException
    {
        // Opens every transactional method by locking both tables through DicomStorageDao.
        DicomStorageDao.lockTables(sqlMap,
            new String[] { seriesTable, instanceTable }, true);
    }

    private void commitTransaction() throws SQLException
    {
        sqlMap.commitTransaction();
    }

    private void endTransaction() throws DatabaseException
    {
        // Called from each finally block, so the transaction ends whether the commit happened or
        // not.
        DicomStorageDao.endTransactionSafely(sqlMap);
    }

    private Map seriesToMap(OutgoingSeries series)
    {
        Map map = DataModelBuilder.convertToMap(series, series.getProperties());
        // The State entry is overwritten with the enum name, so it is stored as a string such as
        // PENDING.
        map.put(OutgoingSeries.State.getName(), series.getState().name());
        return map;
    }

    private OutgoingSeries mapToSeries(Map map)
    {
        OutgoingSeries series = new OutgoingSeries();
        // The property list is copied before State is removed, so the series' own list stays
        // unchanged; State is then set from the stored name through StoreState.lookup.
        List properties = new ArrayList(series.getProperties());
        properties.remove(OutgoingSeries.State);
        DataModelBuilder.setProperties(series, properties, map);
        series.setState(OutgoingSeries.StoreState.lookup(
            (String)map.get(OutgoingSeries.State.getName())));
        return series;
    }
}
