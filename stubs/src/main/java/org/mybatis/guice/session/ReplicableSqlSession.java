/*
 * Stand-in for mybatis-guice's replicating SqlSession, which no registry serves:
 * a session opened by ReplicableSqlSessionFactory, auto-committing or not as asked.
 */
package org.mybatis.guice.session;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.defaults.DefaultSqlSession;

public class ReplicableSqlSession extends DefaultSqlSession {

    public ReplicableSqlSession(Configuration configuration, Executor executor, boolean autoCommit) {
        super(configuration, executor, autoCommit);
    }
}
