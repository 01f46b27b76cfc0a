/*
 * Appends LIMIT start,count, so start=10, count=5 returns rows 11 to 15.
 */
package cn.com.quameren.ws.util.complexquery;

public class MySqlDB extends DBKind {

	@Override
	public String getLimitSql(String sql, int start, int count) {
		return sql + " LIMIT " + start + "," + count;
	}
}
