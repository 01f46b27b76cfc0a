/*
 * Pages Oracle queries by numbering rows with rownum in an outer query; start=10, count=5 keeps
 * rownum_ 11 to 15, the same rows as MySQL's LIMIT 10,5.
 */
package cn.com.quameren.ws.util.complexquery;

public class OracleDB extends DBKind {
	@Override
	public String getCountSql(String sql) {
		return "select count(*) from (" + sql + ")";
	}

	@Override
	public String getLimitSql(String sql, int start, int count) {
		return "select * from ( select row_.*, rownum rownum_ from (" + sql + ") row_ ) " + "where rownum_ > " + start + " and rownum_ <= "
				+ (start + count);
	}

}
