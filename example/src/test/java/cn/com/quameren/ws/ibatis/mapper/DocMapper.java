/*
 * Mapper for Doc rows with Long keys and BaseExample criteria.
 */
package cn.com.quameren.ws.ibatis.mapper;

import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.Doc;

public interface DocMapper extends BaseMapper<Doc, BaseExample, Long> {
}
