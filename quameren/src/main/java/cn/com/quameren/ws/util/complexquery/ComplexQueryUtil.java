/*
 * Runs a MyBatis mapped query either as a row count or as one page of rows. It takes the SQL the
 * mapper generates for the given parameters and wraps it with count or paging text from a DBKind.
 * The wrapped SQL runs through a one-off statement and executor on the session's connection. The
 * database kind comes from the configuration's databaseId, which a "database" entry in
 * env.properties overrides; that entry is read once and kept in static fields. String parameters
 * may first be screened, and entries that fail the check are dropped.
 */
package cn.com.quameren.ws.util.complexquery;

import cn.com.quameren.db.DefenseSQLInjectionUtil;
import cn.com.quameren.util.configmanagement.ConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.exceptions.ExceptionFactory;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.SimpleExecutor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMap;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.ResultSetType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.jdbc.JdbcTransaction;
import org.apache.log4j.Logger;
import org.mybatis.guice.session.ReplicableSqlSessionFactory;

/**
 * 基于Mybatis的分页查询扩展类，适用于复杂查询SQL 注意：方法返回的结果类型没有约束，需要由调用者来做类型转换
 * 
 * 
 */
public class ComplexQueryUtil {
	private static Logger logger = Logger.getLogger(ComplexQueryUtil.class);
	private static String envDataBaseId; // 从env.properties读取的databaseId，存在时优先使用
	/**
	 * Set to true after the first lookup even when nothing was found, so env.properties is read at
	 * most once per class load and later edits to it are ignored.
	 */
	private static boolean envDataBaseIdLoaded = false;

	/**
	 * 
	 * 带SQL注入检查的方法调用
	 * 
	 * @param sqlKey
	 *            分页查询SQL的id
	 * @param operType
	 *            操作类型：COUNT总数查询，LIMIT 分页查询
	 * @param paraMap
	 *            SQL的入参
	 * @param start
	 *            起始行号(包括起始行）
	 * @param count
	 *            查询条数
	 * 
	 * @param sqlSessionFactory
	 *            SQL工厂
	 * @return 查询的结果，LIMIT时为List<HashMap<String,Object>>格式，COUNT时为总数
	 
	 */
	public static <T> List getResult(String sqlKey, ComplexQueryOperType operType, Map paraMap, int start, int count,
			ReplicableSqlSessionFactory sqlSessionFactory) {
		// Defaults to screening, so string entries failing DefenseSQLInjectionUtil.check are
		// removed from the caller's own map.
		return getResult(sqlKey, operType, paraMap, start, count, sqlSessionFactory, true);
	}

	/**
	 * 
	 * 可选择是否进行SQL注入检查的方法调用
	 * 
	 * @param sqlKey
	 *            分页查询SQL的id
	 * @param operType
	 *            操作类型：COUNT总数查询，LIMIT 分页查询
	 * @param paraMap
	 *            SQL的入参
	 * @param start
	 *            起始行号(包括起始行）
	 * @param count
	 *            查询条数
	 * 
	 * @param sqlSessionFactory
	 *            SQL工厂
	 * @param sqlinjection
	 *            是否要过滤SQL注入参数
	 * @return 查询的结果，LIMIT时为List<HashMap<String,Object>>格式，COUNT时为总数
	 
	 */
	public static <T> List getResult(String sqlKey, ComplexQueryOperType operType, Map paraMap, int start, int count,
			ReplicableSqlSessionFactory sqlSessionFactory, boolean sqlinjection) {
		SqlSession session = null;
		try {
			session = sqlSessionFactory.openSession();
			// 自动获取databaseId
			String databaseId = null;
			try {
				// If this throws, databaseId stays null and only an env.properties value can
				// choose the database kind.
				databaseId = sqlSessionFactory.getConfiguration().getDatabaseId();
				logger.info("自动获取databaseId=[" + databaseId + "]成功");
			} catch (Exception e1) {
				logger.info("获取databaseId失败。请检查：mybatis版本应为3.1.1,mybatis-guice版本应为3.3," + "***-mybatis-config.xml应有databaseIdProvider节点");
			}
			// 从env.properties文件读取batabaseid节点的内容
			if (!envDataBaseIdLoaded) {
				envDataBaseId = getDataBaseIdByEnv();
				envDataBaseIdLoaded = true;
			}
			if (envDataBaseId != null) {
				logger.info("从%configpath%/env.properties文件中获取batabaseId");
				databaseId = envDataBaseId;
			}
			// If no source gives a value, or it is neither mysql nor oracle, this throws before
			// any SQL is generated.
			DBKind dbKind = DBKindFactory.creator(databaseId);
			MappedStatement ms = session.getConfiguration().getMappedStatement(sqlKey);
			if (sqlinjection) {
				logger.info("启用防SQL注入参数检查");
				// 检查入参中的String参数是否有sql注入，如果有，则从map中移除该入参
				for (Object key : new ArrayList<Object>(paraMap.keySet())) {
					Object result = paraMap.get(key);
					if (result instanceof String) {
						boolean flag = DefenseSQLInjectionUtil.check((String) result);
						if (!flag) {
							paraMap.remove(key);
							logger.info("未通过防SQL检查，移除该参数[" + key.toString() + "][" + result.toString() + "]");
						}
					}
				}
				logger.info("防SQL注入参数检查完毕");
			}
			// 获取SQL语句
			BoundSql boundSql = ms.getBoundSql(paraMap);
			String sql = boundSql.getSql().trim();
			logger.debug("获取SQL语句[" + sql + "] BY['" + sqlKey + "']");
			// foreach等动态元素生成的参数不在paraMap中，须随查询一并传入
			Map parameter = new HashMap(paraMap);
			for (ParameterMapping mapping : boundSql.getParameterMappings()) {
				String name = new PropertyTokenizer(mapping.getProperty()).getName();
				if (boundSql.hasAdditionalParameter(name)) {
					parameter.put(name, boundSql.getAdditionalParameter(name));
				}
			}

			SqlSource sqlSrc = ms.getSqlSource();
			// Both branches reuse the original parameter mappings, because wrapping keeps every ?
			// in its order and the paging bounds are written in as literals, not new placeholders.
			if (ComplexQueryOperType.COUNT == operType) {
				// 设置总数查询SQL
				sqlSrc = new StaticSqlSource(ms.getConfiguration(), dbKind.getCountSql(sql), boundSql.getParameterMappings());
				logger.debug("查询总条数SQL[" + dbKind.getCountSql(sql) + "]");
			} else {
				// 设置分页查询SQL
				sqlSrc = new StaticSqlSource(ms.getConfiguration(), dbKind.getLimitSql(sql, start, count),
						boundSql.getParameterMappings());
				logger.debug("分页SQL[" + dbKind.getLimitSql(sql, start, count) + "]");
			}
			// 通过StaticSqlSource构造MappedStatement
			MappedStatement.Builder statement = new MappedStatement.Builder(session.getConfiguration(), "extOper", sqlSrc,
					ms.getSqlCommandType());
			// The one-off statement copies fetch size, statement type, key settings and timeout
			// from the mapped one, but not its result maps.
			statement.resource(null);
			statement.fetchSize(ms.getFetchSize());
			statement.statementType(ms.getStatementType());
			statement.keyGenerator(ms.getKeyGenerator());
			if ((ms.getKeyProperties() != null) && (ms.getKeyProperties().length > 0)) {
				statement.keyProperty(ms.getKeyProperties()[0]);
			}
			statement.timeout(ms.getTimeout());
			List<ParameterMapping> parameterMappings = new ArrayList<ParameterMapping>();
			// The parameter map has no mappings of its own; placeholder mappings come from the
			// BoundSql that sqlSrc produces.
			ParameterMap.Builder inlineParameterMapBuilder = new ParameterMap.Builder(ms.getConfiguration(), statement.id() + "-Inline",
					HashMap.class, parameterMappings);
			statement.parameterMap(inlineParameterMapBuilder.build());
			// 构造resultMap
			List<ResultMap> resultMaps = new ArrayList<ResultMap>();
			ResultMap.Builder inlineResultMapBuilder = null;
			if (ComplexQueryOperType.COUNT == operType) {
				// With no result mappings, columns are auto-mapped: the count column becomes an
				// int, and each paged row becomes a HashMap.
				inlineResultMapBuilder = new ResultMap.Builder(ms.getConfiguration(), statement.id() + "-Inline", int.class,
						new ArrayList<ResultMapping>());
			} else {
				inlineResultMapBuilder = new ResultMap.Builder(ms.getConfiguration(), statement.id() + "-Inline", HashMap.class,
						new ArrayList<ResultMapping>());
			}
			resultMaps.add(inlineResultMapBuilder.build());
			statement.resultMaps(resultMaps);
			// Caching is off because the id extOper is shared by every call while its SQL differs.
			statement.resultSetType(ResultSetType.FORWARD_ONLY);
			statement.flushCacheRequired(false);
			statement.useCache(false);
			statement.cache(null);
			MappedStatement newMappedStatement = statement.build();
			// 构造transaction
			Transaction transaction = null;
			try {
				// The connection stays owned by the session and is released when the session
				// closes in the outer finally.
				transaction = new JdbcTransaction(session.getConnection());
				// 执行查询
				List result = new SimpleExecutor(ms.getConfiguration(), transaction).query(newMappedStatement, parameter, RowBounds.DEFAULT,
						Executor.NO_RESULT_HANDLER);
				// For COUNT the list holds one Integer; for LIMIT it holds up to count HashMap
				// rows.
				return result;
			} catch (Exception e) {
				logger.error("查询SQL语句失败");
				throw ExceptionFactory.wrapException("Error querying database.  Cause: " + e, e);
			} finally {
				// Clears the thread-local error context so this query's details do not carry over
				// to the next one on the thread.
				ErrorContext.instance().reset();
			}
		} finally {
			// 释放连接
			if (session != null) {
				session.close();
			}
		}
	}

	// 从env.properties文件读取batabaseid节点的内容
	private static String getDataBaseIdByEnv() {
		Properties props = null;
		try {
			props = ConfigUtil.getConfigReader().getResourceAsProperties("../env.properties");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing file or key yields null, so the configuration's databaseId is kept.
		if ((props != null) && props.containsKey("database")) {
			return props.getProperty("database");
		}
		return null;
	}

}
