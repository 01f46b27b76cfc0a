/*
 * Stand-in for the replicating variant of mybatis-guice's XMLMyBatisModule, which no registry serves.
 * It is a plain XMLMyBatisModule: there is one database, so there is no replica to set up.
 * ReplicableSqlSessionFactory is injectable wherever an XMLMyBatisModule is installed.
 */
package org.mybatis.guice;

public abstract class XMLMyBatisReplicableModule extends XMLMyBatisModule {
}
