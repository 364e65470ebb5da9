/*
 * Sets up the application's Derby database and the iBATIS SqlMapClient used to query it. The
 * singleton is created during class initialisation and builds its client from network-client
 * properties for localhost on DEFAULT_PORT; createEmbeddedProperties offers embedded-driver
 * properties for callers that build their own client with buildSqlMapClient. Static methods start
 * the database, creating or checking the schema. A synchronized pair of instance methods starts a
 * background rebuild task and reports its result.
 */
package MelvaVo;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class DatabaseManager {

    /**
     * The name of the database
     */
    public static final String MELVAVO_DB_NAME = "MelvaVoDB";

    /**
     * The port the database listens for connections to
     */
    public static final int DEFAULT_PORT = 5037;

    /**
     * The username used to access the database
     */
    public static final String DB_USER = "melvavo";

    private static final String DB_PASSWORD = "<db-password>";

    private static final String DRIVER_KEY = "driver";
    private static final String URL_KEY = "url";
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private static final String DERBY_CLIENT_URL = "jdbc:derby://localhost:" + DEFAULT_PORT + "/" + MELVAVO_DB_NAME;

    private static final String DERBY_CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";
    private static final String DERBY_EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String SQL_MAP_CONFIG = "com/syrobex/viewer/dicomstorage/database/config/SqlMapConfig.xml";

    /**
     * Static, yet assigned by the private constructor; it holds the one client returned by
     * getSqlMapClient.
     */
    private static SqlMapClient sqlMapClient;
    /**
     * Built during static initialisation, after sqlMapClient is declared, so the constructor's
     * assignment is not overwritten by a later field initialiser.
     */
    private static DatabaseManager instance = new DatabaseManager();
    private static String dataHome;

    /**
     * The latest rebuild task, read and replaced only inside the synchronized methods.
     */
    private RebuildTask localDatabase;

    private DatabaseManager() {
        sqlMapClient = buildSqlMapClient(createClientProperties());
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public SqlMapClient getSqlMapClient() {
        return sqlMapClient;
    }

    /**
     * Reads the SQL map configuration from the classpath and builds a client whose driver, URL,
     * user and password come from the given properties. Returns null when the configuration
     * resource cannot be read.
     */
    public static SqlMapClient buildSqlMapClient(final Properties properties) {
        SqlMapClient sqlMap = null;
        Reader reader;
        try {
            reader = Resources.getResourceAsReader(SQL_MAP_CONFIG);

        } catch (IOException e) {
            return sqlMap;
        }
        return SqlMapClientBuilder.buildSqlMapClient(reader, properties);
    }

    private static Properties createClientProperties() {
        Properties properties = new Properties();
        properties.put(DRIVER_KEY, DERBY_CLIENT_DRIVER);
        properties.put(URL_KEY, DERBY_CLIENT_URL);
        properties.put(USERNAME_KEY, DB_USER);
        properties.put(PASSWORD_KEY, DB_PASSWORD);
        return properties;
    }

    public static Properties createEmbeddedProperties(final String url) {
        Properties properties = new Properties();
        properties.put(DRIVER_KEY, DERBY_EMBEDDED_DRIVER);
        properties.put(URL_KEY, url);
        properties.put(USERNAME_KEY, DB_USER);
        properties.put(PASSWORD_KEY, DB_PASSWORD);
        return properties;
    }

    /**
     * At most one rebuild runs at a time: a running task makes the call do nothing. Before a new
     * task starts, the schema checks run with the upgrade check enabled. Any failure is logged,
     * not thrown.
     */
    public synchronized void startRebuild(final File oldCachePath) {
        try {
            // A new task starts when none exists or the current one has finished. While a task
            // is still running, later calls start nothing.
            if (localDatabase == null || localDatabase.isFinished()) {
                ensureDatabaseReady(true);
                localDatabase = new RebuildTask(oldCachePath);
                localDatabase.start();
            }

        } catch (Exception e) {
            DebugManager.getDefault().printException("Unable to rebuild local database", e);
        }
    }

    /**
     * Yields null while no task exists or the task is still running, the task's result once it has
     * finished, and an empty string if reading the result throws.
     */
    public synchronized String getRebuildStatus() {
        try {
            return localDatabase == null || !localDatabase.isFinished() ? null : localDatabase.getResult();
        } catch (Exception e) {
            DebugManager.getDefault().printException("Unable to rebuild local database", e);
        }
        return "";
    }

    /**
     * The upgrade check runs only when ensureModelCurrent is true; the schema-current check always
     * runs.
     */
    private static void ensureDatabaseReady(boolean ensureModelCurrent) {
        SchemaUpdater db = SchemaUpdater.createDefault();
        if (ensureModelCurrent) {
            db.isUpgradeRequired();
        }
        db.isSchemaCurrent();
    }

    private static void startServer() {
        SchemaUpdater db = SchemaUpdater.createDefault();
        db.upgradeSchema();
    }

    /**
     * derby.system.home is set only when loadDataHome has supplied a directory, and it is set
     * before Derby initialises. A newly created database goes through the schema upgrade; an
     * existing one gets only the schema-current check.
     */
    public static void startDatabase() throws Exception {
        if (dataHome != null) {
            System.setProperty("derby.system.home", dataHome);
        }
        DerbyDatabaseManager ddm = new DerbyDatabaseManager();
        boolean created = ddm.initialize();
        if (!created) {
            ensureDatabaseReady(false);
        } else {
            startServer();
        }
    }

    /**
     * Shuts the Derby manager down, then runs the whole start sequence again.
     */
    public static void reinstallAndStart() throws Exception {
        DerbyDatabaseManager ddm = new DerbyDatabaseManager();
        ddm.shutdown();
        startDatabase();
    }

    /**
     * A failed configuration load is ignored; the directory is still resolved from the config,
     * with the application's base directory path passed in.
     */
    public static void loadDataHome() {
        DataDirConfig ddc = new DataDirConfig();
        try {
            ddc.load();
        } catch (Exception e) {
        }
        dataHome = ddc.getDatabaseDirectory(AppPaths.getBaseDirectory().getAbsolutePath());
    }

    /**
     * Starts the database with a fixed data directory, then blocks the calling thread for good to
     * keep the process alive; only an interrupt ends the loop, by throwing.
     */
    public static void runStandalone(String[] args) throws Exception {
        DatabaseManager.dataHome = "/home/jdoe/viewer-data";
        startDatabase();
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
