package cn.com.quameren.ws.service;

import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.BaseDataObject;

import java.util.List;

import org.apache.ibatis.session.SqlSessionFactory;

public interface CRUDManager<T extends BaseDataObject,K>{

	/**
	 * 获取CRUDManager所用到的例子对象
	 *
	 * @return
	 */
	public BaseExample getExample();

	/**
	 * 获取对象
	 *
	 * @param key
	 * @return
	 */
	public T get(K key);

	/**
	 * 获取对象
	 *
	 * @param key
	 * @param filterFlag
	 *            true - 默认值 false - 不考虑对象的删除标志
	 * @return
	 */
	public T get(K key, boolean filterFlag);

	/**
	 * 获取表中全部数据的链表
	 * */
	public List<T> list();

	/**
	 * 获取表中全部数据的链表
	 * */
	public List<T> list(boolean filterFlag);

	/**
	 * 根据对象查询列表
	 *
	 * @param example
	 * @return
	 */
	public List<T> listByExample(T example);

	/**
	 * 根据对象查询列表
	 *
	 * @param example
	 * @return
	 */
	public List<T> listByExample(T example, boolean filterFlag);

	/**
	 * 根据对象查询列表
	 *
	 * @param example
	 * @return
	 */
	public List<T> listByBaseExample(BaseExample example);

	/**
	 * 根据对象查询列表
	 *
	 * @param example
	 * @return
	 */
	public List<T> listByBaseExample(BaseExample example, boolean filterFlag);

	/**
	 * 根据baseExample查询列表
	 *
	 * @param baseExample
	 * @return
	 */
	public List<T> listByBaseExampleWithBLOBs(BaseExample baseExample);

	/**
	 * 根据baseExample查询列表
	 *
	 * @param baseExample
	 * @return
	 */
	public List<T> listByBaseExampleWithBLOBs(BaseExample baseExample, boolean filterFlag);

	/**
	 * 根据baseExample查询对象总数
	 *
	 * @param baseExample
	 * @return
	 */
	public int countByExample(BaseExample baseExample);

	/**
	 * 根据baseExample查询对象总数
	 *
	 * @param baseExample
	 * @param filterFlag
	 *            过滤删除标志位
	 * @return
	 */
	public int countByExample(BaseExample baseExample, boolean filterFlag);

	/**
	 * 保存对象
	 *
	 * @param entity
	 * @return
	 */
	public int insert(T entity);

	/**
	 * 更新对象
	 *
	 * @param entity
	 * @return
	 */
	public int update(T entity);

	/**
	 * 更新部分有值的对象
	 *
	 * @param entity
	 * @return
	 */
	public int updateSelective(T entity);

	/**
	 * 删除对象
	 *
	 * @param entity
	 * @return
	 */
	public int delete(T entity);

	/**
	 * 删除对象
	 *
	 * @param key
	 * @return
	 */
	public int deleteByPrimaryKey(K key);

	/**
	 * 逻辑删除对象
	 *
	 * @param entity
	 * @return
	 */
	public int logicalDelete(T entity);

	/**
	 * 逻辑删除还原对象
	 *
	 * @param entity
	 * @return
	 */
	public int logicalRecover(T entity);

	/**
	 * 根据baseExample更新对象中有值的部分
	 *
	 * @param entity
	 * @param baseExample
	 * @return
	 */
	public int updateByBaseExampleSelective(T entity, BaseExample baseExample);

	/**
	 * 根据baseExample更新对象
	 *
	 * @param entity
	 * @param baseExample
	 * @return
	 */
	public int updateByBaseExample(T entity, BaseExample baseExample);

	/**
	 * 获取sqlSessionFactory
	 *
	 * @return
	 */
	public SqlSessionFactory getSqlSessionFactory();

	/**
	 * 根据baseExample批量删除对象
	 */
	public int deleteByBaseExample(BaseExample baseExample);

	/**
	 * 是否进行安全域检查
	 * @param isDomainCheck true - 进行 false - 不进行
	 */
	public void doSecurityDomainCheck(boolean isDomainCheck);

}
