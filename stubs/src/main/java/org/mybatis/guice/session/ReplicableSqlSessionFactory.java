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
     * Opens a session whose statements are committed as they run: its callers never commit.
     *
     * @param replicable true to read from the replica, which here is the one database
     */
    public ReplicableSqlSession openReplicableSqlSession(boolean replicable) {
        Environment environment = getConfiguration().getEnvironment();
        Transaction transaction = environment.getTransactionFactory()
                .newTransaction(environment.getDataSource(), null, true);
        return new ReplicableSqlSession(getConfiguration(), getConfiguration().newExecutor(transaction));
    }
}
