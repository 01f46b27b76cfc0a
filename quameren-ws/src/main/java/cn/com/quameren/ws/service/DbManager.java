package cn.com.quameren.ws.service;

import java.util.List;
import java.util.Map;

public interface DbManager {



    /**
     * 查询，Map返回
     * @param queryString
     * @param parameter
     * @return
     */
    public List<Map> list(String queryString, Object parameter);
}
