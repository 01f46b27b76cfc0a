/*
 * Stand-in for mybatis-guice's replicating SqlSession, which no registry serves:
 * an auto-committing session opened by ReplicableSqlSessionFactory.
 */
package org.mybatis.guice.session;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.defaults.DefaultSqlSession;

public class ReplicableSqlSession extends DefaultSqlSession {

    public ReplicableSqlSession(Configuration configuration, Executor executor) {
        super(configuration, executor, true);
    }
}
