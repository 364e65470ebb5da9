/*
 * Abstract base for database schema checks and upgrades over an iBATIS SqlMapClient. Subclasses
 * decide whether an upgrade is needed and perform it, while the base runs the shared version
 * statements.
 */
package MelvaVo;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;

public abstract class SchemaUpdater
{
	private final SqlMapClient sqlMap;

	public static SchemaUpdater createDefault()
	{
		return new DatabaseSchema16();
	}

	public SchemaUpdater(SqlMapClient sqlMap)
	{
		this.sqlMap = sqlMap;
	}

	public abstract boolean isUpgradeRequired();

	public abstract boolean isSchemaCurrent();

	public abstract void upgradeSchema();

	public SqlMapClient getSqlMap()
	{
		return sqlMap;
	}

	public String getSchemaVersion() throws SQLException
	{
		// Runs the mapped statement with no parameter and casts its single result to String;
		// SQLException propagates to the caller.
		return (String)sqlMap.queryForObject("getSchemaVersion", null);
	}

	public void createVersionTable() throws SQLException
	{
		sqlMap.update("createVersionTable", null);
	}
}
