package cn.com.quameren.ws.util.complexquery;

/**
 * 封装具体的数据库类型的行为，目前只实现了MySql和Oracle
 * 
 * 
 */
public abstract class DBKind {
	private final String preCount = "SELECT count(*) ";

	/**
	 * 将一个查询SQL语句封装成一个查询总数SQL语句
	 * 
	 * @param sql
	 *            查询语句
	 * @return 查询总数的SQL语句
	 */
	public String getCountSql(String sql) {
		return preCount + " from ( " + sql + ") t";
	}

	/**
	 * 根据查询SQL语句和limit的参数，返回相应数据库合适的分页查询SQL语句
	 * 
	 * @param sql
	 *            查询语句
	 * @param start
	 *            起始行(包括当前行）
	 * @param count
	 *            查询行数
	 * @return 分页查询的SQL语句
	 */
	public abstract String getLimitSql(String sql, int start, int count);

}
