/*
 * Gives subclasses helpers that each run one named MyBatis statement through the injected
 * ReplicableSqlSessionFactory. Every helper opens its own session and closes it in a finally
 * block, so no session outlives a call. Reads open with auto-commit on. Insert, update and delete
 * open without auto-commit and commit explicitly, so a statement that throws skips the commit and
 * leaves its work uncommitted when the session closes.
 */
package cn.com.quameren.ws.service.impl;

import com.google.inject.Inject;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.guice.session.ReplicableSqlSessionFactory;

public class BaseManager {

	/**
	 * Guice injects this factory, and every helper shares it, opening a fresh session per call.
	 */
	@Inject
	protected ReplicableSqlSessionFactory sqlSessionFactory;

	protected <T> T selectOne(Class<T> _class, String queryString,
                              Object parameter) {
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(true);
		try {
			// selectOne returns null when no row matches and throws when the statement yields more
			// than one row.
			return session.selectOne(queryString, parameter);
		} finally {
			session.close();
		}
	}

	protected Integer selectOneAsInt(String queryString) {
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(true);
		try {
			return session.selectOne(queryString);
		} finally {
			session.close();
		}
	}

	protected <E> List<E> list(Class<E> beanClass, String queryString) {
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(true);
		try {
			return session.selectList(queryString);
		} finally {
			session.close();
		}
	}

	protected <E> List<E> list(Class<E> beanClass, String queryString, int num) {
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(true);
		try {
			// num goes to the statement as its parameter object, not as a limit on the number of
			// rows.
			return session.selectList(queryString, num);
		} finally {
			session.close();
		}
	}

	protected <E> List<E> list(Class<E> beanClass, String queryString,
			Object parameter) {
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(true);
		try {
			return session.selectList(queryString, parameter);
		} finally {
			session.close();
		}

	}

	protected void insert(String statementName, Object object) {
		// 不自动提交
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(false);
		try {
			session.insert(statementName, object);
			// This commit is required because the session was opened without auto-commit. If it
			// were dropped, the insert would never be committed before close.
			session.commit();
		} finally {
			session.close();
		}
	}

	protected void update(String statementName, Object object) {
		// 不自动提交
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(false);
		try {
			session.update(statementName, object);
			session.commit();
		} finally {
			session.close();
		}
	}

	protected void delete(String statementName, Object object){
		// 不自动提交
		SqlSession session = sqlSessionFactory.openReplicableSqlSession(false);
		try {
			session.delete(statementName, object);
			session.commit();
		} finally {
			session.close();
		}
	}
}
