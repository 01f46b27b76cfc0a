/*
 * Stand-in for mybatis-guice's replicating SqlSessionFactory, which no registry serves.
 * It wraps the SqlSessionFactory that an XMLMyBatisModule binds. There is one database,
 * so a session asked for the replica reads the same database as any other.
 */
package org.mybatis.guice.session;

import com.google.inject.Inject;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.apache.ibatis.transaction.Transaction;

public class ReplicableSqlSessionFactory extends DefaultSqlSessionFactory {

    @Inject
    public ReplicableSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
        super(sqlSessionFactory.getConfiguration());
    }

    /**
     * Opens a session on the one database. The callers' flag is auto-commit: BaseManager opens its
     * reads with true and its writes with false ("不自动提交"), and then commits them itself.
     *
     * @param autoCommit true to commit each statement as it runs
     */
    public ReplicableSqlSession openReplicableSqlSession(boolean autoCommit) {
        Environment environment = getConfiguration().getEnvironment();
        Transaction transaction = environment.getTransactionFactory()
                .newTransaction(environment.getDataSource(), null, autoCommit);
        return new ReplicableSqlSession(getConfiguration(), getConfiguration().newExecutor(transaction), autoCommit);
    }
}
