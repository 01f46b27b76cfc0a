/*
 * Mapper for Item rows with Long keys and BaseExample criteria.
 */
package cn.com.quameren.ws.ibatis.mapper;

import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.Item;

public interface ItemMapper extends BaseMapper<Item, BaseExample, Long> {
}
