/*
 * Declares generic MyBatis mapper operations over record type T, criteria type E and key type K.
 * MyBatis binds each method to the mapped statement of the same name.
 */
package cn.com.quameren.ws.ibatis.mapper;

import cn.com.quameren.ws.ibatis.model.BaseExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 模型专家接口基类，支持MyBatis
 *
 */
public interface BaseMapper<T, E extends BaseExample, K> {

    int countByExample(E example);

    int deleteByExample(E example);

    int deleteByPrimaryKey(K id);

    int insert(T record);

    int insertSelective(T record);

    List<T> selectByExample(E example);

    List<T> selectByExampleWithBLOBs(E example);

    T selectByPrimaryKey(K id);

    int updateByExampleSelective(@Param("record") T record, @Param("example") E example);

    int updateByExample(@Param("record") T record, @Param("example") E example);

    int updateByPrimaryKeySelective(T record);

    int updateByPrimaryKey(T record);

}
