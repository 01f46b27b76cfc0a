/*
 * Maps a database name, ignoring case, to its DBKind: mysql or oracle; any other name, null
 * included, throws a RuntimeException.
 */
package cn.com.quameren.ws.util.complexquery;

/**
 * 根据数据库类型创建相应的DBKind
 * 
 * 
 */
public class DBKindFactory {

	public static DBKind creator(String dbName) {
		if ("mysql".equalsIgnoreCase(dbName)) {
			return new MySqlDB();
		} else if ("oracle".equalsIgnoreCase(dbName)) {
			return new OracleDB();
		} else {
			throw new RuntimeException("不支持" + dbName + "数据库");
		}

	}
}
