/*
 * Creates, drops, upgrades and empties the tables of schema version 1.6 through a SqlMapClient,
 * where each statement is a mapped statement id rather than SQL written here. isUpgradeRequired
 * drops eight tables, and isSchemaCurrent records the version and creates the tables with their
 * indexes. upgradeSchema compares the stored version with 1.6 and, inside one transaction, adds
 * only what older versions lack; isCompatibleVersion decides whether that upgrade runs. The
 * no-argument constructor takes its client from the DatabaseManager singleton, and the other lets
 * a caller supply one.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.lib.logging.DebugManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseSchema16  extends SchemaUpdater {
	/**
	 * String.split takes a regex, and an unescaped dot would match every character, so the dot is
	 * escaped.
	 */
	private static final String VERSION_SEPARATOR_REGEX = "\\.";
	public static final String SCHEMA_VERSION = "1.6";

	public DatabaseSchema16() {
		super(DatabaseManager.getInstance().getSqlMapClient());
	}

	public DatabaseSchema16(SqlMapClient sqlMapClient) {
		super(sqlMapClient);
	}

	@Override
	public boolean isUpgradeRequired() {
	    // Drops run in sequence, and the first SQLException stops the rest and returns false, so
	    // some tables may already be gone; true means all eight drop statements ran.
	    try {
	        getSqlMap().update("dropImageTable", null);
	        getSqlMap().update("dropSeriesTable", null);
	        getSqlMap().update("dropStudyTable", null);
	        getSqlMap().update("dropImagesDirectoryTable", null);
	        getSqlMap().update("dropVersionTable", null);
	        getSqlMap().update("dropOutgoingSeriesTable", null);
	        getSqlMap().update("dropOutgoingInstanceTable", null);
	        getSqlMap().update("dropIncomingSeriesTable", null);
	    } catch (SQLException e) {
	        return false;
	    }
	    return true;
	}

	@Override
	public boolean isSchemaCurrent() {
	    try {
	        DebugManager.getDefault().printTrace("Creating database schema version 1.6");
	        // The version row is written before any table, so if a later statement fails the
	        // method returns false with 1.6 already stored.
	        createVersionTable();
	        getSqlMap().insert("insertSchemaVersion", SCHEMA_VERSION);

            // Images
	        getSqlMap().update("createImageTable", null);
	        // createIndex logs and swallows its own SQLException, so a missing index never makes
	        // this method return false; only the table statements can.
	        createIndex("createImageIndex", "seriesIndex", "SeriesInstanceUID");

            // Series
	        getSqlMap().update("createSeriesTable", null);
	        createIndex("createSeriesIndex", "modalityIndex", "Modality");
	        createIndex("createSeriesIndex", "StudyIndex", "StudyInstanceUID");

            // Studies
	        getSqlMap().update("createStudyTable", null);
	        createIndex("createStudyIndex", "patientIndex", "PatientID");
	        createIndex("createStudyIndex", "patientNameIndex", "PatientName");
	        createIndex("createStudyIndex", "accessionNumberIndex", "AccessionNumber");

	        getSqlMap().update("createImagesDirectoryTable", null);

	        // Shared with upgradeSchema, so a fresh schema and an upgraded one get the same
	        // outgoing and incoming tables and indexes.
	        createOutgoingTables();
	        createIncomingTables();

	        return true;
	    } catch (SQLException e) {
	        DebugManager.getDefault().printException("Error creating database schema", e); //NON-NLS
	        return false;
	    }
	}

	private void createOutgoingTables() throws SQLException {
		getSqlMap().update("createOutgoingSeriesTable", null);
		getSqlMap().update("createOutgoingInstanceTable", null);
		createIndex("createOutgoingInstanceIndex", "outgoingInstanceSeriesIndex", "OutgoingSeriesID");
	}

	private void createIncomingTables() throws SQLException {
		getSqlMap().update("createIncomingSeriesTable", null);
		createIndex("createIncomingSeriesIndex", "incomingSeriesIndex", "SeriesInstanceUid");
	}

	private void addPixelPaddingColumns() throws SQLException {
		getSqlMap().update("createPixelPaddingValueColumn", null);
		getSqlMap().update("createPixelPaddingRangeLimitColumn", null);
	}

    private void addVoiLutFunctionColumn() throws SQLException {
        getSqlMap().update("createVoiLutFunctionColumn", null);
    }

    private void addSpecialElementsColumn() throws SQLException {
        getSqlMap().update("createSpecialElementsColumn", null);
    }

    private void addMagnificationColumn() throws SQLException {
        getSqlMap().update("createEstimatedRadiographicMagnificationFactorColumn", null);		
    }

	@Override
	public void upgradeSchema() {
		SqlMapClient sqlMap = getSqlMap();
		try {
		    // Every step below compares against this stored version string from getSchemaVersion.
		    String currentVersion = getSchemaVersion();


            // Example: stored 1.2 is not compatible with 1.6, so the version row becomes 1.6, the
            // pixel padding, VOI LUT, special elements and magnification steps run, and the
            // outgoing and incoming steps are skipped. Stored 1.6 or 1.7 skips the whole block.
            if (!isCompatibleVersion(currentVersion, SCHEMA_VERSION)) {
	            DebugManager.getDefault().printTrace(
                        "Upgrading database schema from " + currentVersion + " to " + SCHEMA_VERSION); //NON-NLS
	            // The version update and every table or column addition share one transaction,
	            // committed only after all steps succeed.
	            sqlMap.startTransaction();
	            sqlMap.update("updateSchemaVersion", SCHEMA_VERSION);

	            addOutgoingTablesIfNeeded(currentVersion);
	            addIncomingTablesIfNeeded(currentVersion);
	            addPixelPaddingIfNeeded(currentVersion);
	            addVoiLutIfNeeded(currentVersion);
	            addSpecialElementsIfNeeded(currentVersion);
	            addMagnificationIfNeeded(currentVersion);
	            sqlMap.commitTransaction();
		    } else {
                DebugManager.getDefault().printTrace(
                        "Detected compatible newer/same schema:" + currentVersion + 
                        " for desired: " + SCHEMA_VERSION); //NON-NLS
		    }
		} catch (SQLException e) {
			DebugManager.getDefault().printException(
					"Error updating schema version to " + SCHEMA_VERSION, e); //NON-NLS
		} finally {
			try {
				// endTransaction runs on every path and ends the transaction, rolling back work
				// that was not committed; any SQLException it throws is discarded.
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Returns true when the stored version equals the desired one or is newer in major.minor
	 * terms. It returns false when the stored version is blank, older, or not exactly two
	 * dot-separated parts. With desired 1.6: 1.6, 1.9 and 2.0 give true, 1.5 and 0.9 give false,
	 * and 1.6.1 gives false by its part count. A non-numeric part throws NumberFormatException,
	 * and schemaDesired must be non-null and in major.minor form.
	 */
	public static boolean isCompatibleVersion(String schemaStored, String schemaDesired) {
	    if (StringCheck.isStringBlank(schemaStored)) {
	        return false;
	    }
	    if (schemaDesired.equals(schemaStored)) {
            return true;
	    }

        String[] storedParts = schemaStored.split(VERSION_SEPARATOR_REGEX);
        if (storedParts.length != 2) {
            return false;
        }
        
        int storedMajor = Integer.parseInt(storedParts[0]);
        int storedMinor = Integer.parseInt(storedParts[1]);

        String[] desiredParts = schemaDesired.split(VERSION_SEPARATOR_REGEX);
        int desiredMajor = Integer.parseInt(desiredParts[0]);
        int desiredMinor = Integer.parseInt(desiredParts[1]);
        
        if (storedMajor > desiredMajor) {
            return true;
        }
        
        if (storedMajor != desiredMajor) {
            return false;
        }
        
        if (storedMinor < desiredMinor) {
            return false;
        }
        return true;
	}

	/**
	 * Each IfNeeded method lists every version older than the one that brought its change, so
	 * together they form a ladder. Outgoing tables are added only for 1.0 and incoming tables for
	 * 1.0 or 1.1, up to the magnification column, which is added for anything from 1.0 to 1.5.
	 * Matching is by exact string, so only these listed values trigger a step.
	 */
	private void addOutgoingTablesIfNeeded(String currentVersion) throws SQLException {
		if ("1.0".equals(currentVersion)) { //NON-NLS
			createOutgoingTables();
		}
	}

    private void addIncomingTablesIfNeeded(String currentVersion) throws SQLException {
        if ("1.0".equals(currentVersion) || "1.1".equals(currentVersion)) { //NON-NLS
            createIncomingTables();
        }
    }

    private void addPixelPaddingIfNeeded(String currentVersion) throws SQLException {
        if ("1.0".equals(currentVersion) || "1.1".equals(currentVersion) || "1.2".equals(currentVersion)) { //NON-NLS
            addPixelPaddingColumns();
        }
    }

    private void addVoiLutIfNeeded(String currentVersion) throws SQLException {
        if ("1.0".equals(currentVersion) || "1.1".equals(currentVersion) || //NON-NLS
            "1.2".equals(currentVersion) || "1.3".equals(currentVersion)) { //NON-NLS
            addVoiLutFunctionColumn();
        }
    }

    private void addSpecialElementsIfNeeded(String currentVersion) throws SQLException {
        if ("1.0".equals(currentVersion) || "1.1".equals(currentVersion) || //NON-NLS
            "1.2".equals(currentVersion) || "1.3".equals(currentVersion) || //NON-NLS
            "1.4".equals(currentVersion)) {                                 //NON-NLS
            addSpecialElementsColumn();
        }
    }

    private void addMagnificationIfNeeded(String currentVersion) throws SQLException {
        if ("1.0".equals(currentVersion) || "1.1".equals(currentVersion) || //NON-NLS
            "1.2".equals(currentVersion) || "1.3".equals(currentVersion) || //NON-NLS
            "1.4".equals(currentVersion) || "1.5".equals(currentVersion)) { //NON-NLS
            addMagnificationColumn();
        }
    }

    /**
     * Delete the contents of the study, series, image, outgoing series and outgoing instance tables.
     */
	public boolean deleteAllContents() {
	    try {
	        // No transaction is started here: the first failing delete stops the rest and returns
	        // false, and this method does not undo the deletes that already ran.
	        getSqlMap().delete("deleteAllInstances", null);
	        getSqlMap().delete("deleteAllSeries", null);
	        getSqlMap().delete("deleteAllStudies", null);
	        getSqlMap().delete("deleteAllOutgoingSeries", null);
	        getSqlMap().delete("deleteAllOutgoingInstances", null);
	        return true;
	    } catch (SQLException e) {
	        DebugManager.getDefault().printException("Error deleting contents of tables", e); //NON-NLS
	        return false;
	    }
	}

	/**
	 * Passes the index and column names, under the keys indexName and parameterName, to the mapped
	 * statement methodName. A failure is logged and swallowed, so the caller goes on to its next
	 * statement.
	 */
	private void createIndex(String methodName, String indexName, String parameterName) {
	    Map<String, String> parameters = new HashMap<String, String>();
	    parameters.put("indexName", indexName); //NON-NLS
	    parameters.put("parameterName", parameterName); //NON-NLS
	    try {
	        getSqlMap().update(methodName, parameters);
	    } catch (SQLException e) {
            DebugManager.getDefault().printException("Error creating index "  //NON-NLS
	                        + indexName
	                        + " methodName = " //NON-NLS
	                        + methodName
	                        + " parameterName = " + parameterName, e); //NON-NLS
	    }
	}

}
