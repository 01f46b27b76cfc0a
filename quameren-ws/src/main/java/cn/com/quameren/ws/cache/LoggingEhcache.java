/*
 * Provides a MyBatis cache that stores entries in Ehcache and logs its hit ratio.
 */
package cn.com.quameren.ws.cache;

import org.apache.ibatis.cache.decorators.LoggingCache;
import org.mybatis.caches.ehcache.EhcacheCache;

/**
 * 对ehcache进行包装并记录缓存命中日志的缓存实现
 *
 */
public class LoggingEhcache extends LoggingCache {

    public LoggingEhcache(String id) {
        super(new EhcacheCache(id));
    }

}
