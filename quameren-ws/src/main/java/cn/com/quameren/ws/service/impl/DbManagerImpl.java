/*
 * Runs a named MyBatis select and returns its rows as maps, first screening the string values of a
 * map parameter. With checking on, each string value that DefenseSQLInjectionUtil.check rejects is
 * removed from the caller's own map and logged. The statement then runs as if that parameter had
 * never been passed. Each call opens and closes its own session.
 */
package cn.com.quameren.ws.service.impl;

import cn.com.quameren.db.DefenseSQLInjectionUtil;
import cn.com.quameren.ws.service.DbManager;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;
import org.mybatis.guice.session.ReplicableSqlSessionFactory;

public class DbManagerImpl implements DbManager {

    private static Logger logger = Logger.getLogger(DbManagerImpl.class);

    @Inject
    protected ReplicableSqlSessionFactory sqlSessionFactory;

    public List<Map> list(String queryString, Object parameter) {
        // The two-argument form always turns screening on.
        return list(queryString, parameter, true);
    }

    /**
     * With openFlag false, no screening is done. A parameter that is not a Map, such as a bean or
     * a lone String, is never screened.
     */
    public List<Map> list(String queryString, Object parameter, boolean openFlag){
        // 不自动提交
        SqlSession session = sqlSessionFactory.openReplicableSqlSession(false);

        try {
            // 开启检查且参数为Map时，对字符串参数进行防SQL注入检查
            if(openFlag && parameter instanceof Map){
                Map paraMap = (Map)parameter;
                // Entries are removed through the iterator so the map can shrink mid-loop; calling
                // paraMap.remove here would cause a ConcurrentModificationException.
                Iterator keyIterator = paraMap.keySet().iterator();
                while(keyIterator.hasNext()){
                    Object key = keyIterator.next();
                    Object result = paraMap.get(key);
                    if(result instanceof String){
                        boolean flag = DefenseSQLInjectionUtil.check((String)result);
                        if(!flag){
                            // 存在SQL注入的情况则移除该参数项，并记录LOG
                            keyIterator.remove();
                            logger.info("未通过防SQL检查，移除该参数["+key.toString()+"]["+result.toString()+"]");
                        }
                    }
                }
            }
            // The same map, possibly with entries removed, is passed on, so the caller sees those
            // removals after the call.
            return session.selectList(queryString, parameter);
        } finally {
            session.close();
        }
    }

    public ReplicableSqlSessionFactory getSqlSessionFactory() {
        return sqlSessionFactory;
    }
}
