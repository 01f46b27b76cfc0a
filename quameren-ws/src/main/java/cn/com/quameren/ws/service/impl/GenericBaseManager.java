/*
 * Generic MyBatis-backed CRUD manager for one entity type that wraps a generated mapper with
 * multi-tenant filtering. Reads, counts, deletes and updates either call the injected mapper
 * directly or, when replicable is true, open a ReplicableSqlSession, fetch a mapper of mapperType
 * and close the session afterwards. When both the static global switch and the per-instance
 * checkDomain flag are on, examples gain securityDomain criteria built from the SAE context and a
 * partner service's list of child domains. Inserted and updated records get the context's domain
 * copied into their securityDomain property. Example objects are built from the MyBatis result map
 * named after the entity class, so the injected session factory must be set before any query.
 */
package cn.com.quameren.ws.service.impl;

import cn.com.quameren.sae.SaeUtils;
import cn.com.quameren.sae.context.SAEContext;
import cn.com.quameren.service.RestfulInvokeService;
import cn.com.quameren.util.configmanagement.ConfigUtil;
import cn.com.quameren.ws.ibatis.mapper.BaseMapper;
import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.BaseDataObject;
import cn.com.quameren.ws.service.CRUDManager;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.session.Configuration;
import org.mybatis.guice.session.ReplicableSqlSession;
import org.mybatis.guice.session.ReplicableSqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用描述 Example对象构建时，只设置criterion，其他没有设置的即为NULL。
 * 
 */
@SuppressWarnings("unchecked")
public class GenericBaseManager<T extends BaseDataObject, K> extends BaseManager implements CRUDManager<T, K> {

    /**
     * Bean property and field name looked up by reflection on records and on the entity class;
     * every tenant check and criterion in this class uses it.
     */
    public final String SECURITY_DOMAIN = "securityDomain";

    private static final Logger logger = LoggerFactory.getLogger(GenericBaseManager.class);
    /**
     * Mapper for the non-replicable path; the replicable methods ignore it and get a fresh mapper
     * from each session instead.
     */
    private BaseMapper<T, BaseExample, K> mapper;
    /**
     * Per-instance tenant switch, toggled by doSecurityDomainCheck; tenant logic runs only when
     * this and the static switch are both true.
     */
    private boolean checkDomain = true;

    /**
     * Static, so shared by every manager instance in the class loader; turning it off disables
     * tenant handling for all of them at once.
     */
    private static boolean globalSecurityDomainSwitch = true;

    /**
     * Path appended to the nginx base URI to ask the partner service for the child partners of a
     * domain.
     */
    private static final String PARTNER_URL = "/partner/ws/0.1/partner/childpartners";

    /**
     * Lazily filled cache of nginx.uri from env.properties, shared across all instances.
     */
    private static String NGINX_URL = null;

    /**
     * Mapper interface passed to ReplicableSqlSession.getMapper in every replicable method.
     */
    private Class<? extends BaseMapper> mapperType;

    /**
     * Entity class; its simple name selects the result map, and its declared fields decide whether
     * example criteria get a tenant filter.
     */
    private Class<T> type;

    @Inject
    protected ReplicableSqlSessionFactory sqlSessionFactory;

    /**
     * Rejects a null mapper with IllegalArgumentException; type and mapperType are stored
     * unchecked, though getExample and the replicable methods dereference them.
     */
    public GenericBaseManager(BaseMapper<T, BaseExample, K> mapper, Class<T> type,
            Class<? extends BaseMapper> mapperType) {
        if (mapper == null) {
            throw new IllegalArgumentException("mapper不能为空。");
        }
        this.mapper = mapper;
        this.type = type;
        this.mapperType = mapperType;
    }

    @Override
    public int countByExample(BaseExample example) {
        return this.countByExample(example, false);
    }

    /**
     * Adds the tenant criteria to the caller's example in place, then counts through either the
     * injected mapper or a replicable session.
     */
    @Override
    public int countByExample(BaseExample example, boolean replicable) {

        // 多租户增加查询条件
        if (globalSecurityDomainSwitch && checkDomain)
            example = addMultiTenantCondition(example);

        if (replicable)
            return replicableCountByExample(example, replicable);

        return mapper.countByExample(example);
    }

    /**
     * Builds a fresh example, ORs in one criteria group from the object and deletes matching rows;
     * any failure is rethrown as RuntimeException. On the tenant path getExampleForDomain first
     * writes the context domain into the object's securityDomain when it is null and the domain is
     * above 10000, before the object reaches andObjectByExample.
     */
    @Override
    public int delete(T object) {
        try {
            BaseExample baseExample = null;

            if (globalSecurityDomainSwitch && checkDomain) {
                // 设置多租户查询object，包括查询条件
                baseExample = getExampleForDomain(object);
            } else {
                baseExample = getExample();
            }

            baseExample.or().andObjectByExample(object);

            return mapper.deleteByExample(baseExample);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike delete, works on the caller's example and adds the tenant filter to its existing
     * groups through addMultiTenantNoSelectCondition.
     */
    @Override
    public int deleteByBaseExample(BaseExample example) {
        try {

            // 多租户
            if (globalSecurityDomainSwitch && checkDomain)
                example = addMultiTenantNoSelectCondition(example);

            return mapper.deleteByExample(example);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes by key alone, with no tenant filter whatever the switches say.
     */
    @Override
    public int deleteByPrimaryKey(K id) {
        try {
            return mapper.deleteByPrimaryKey(id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T get(K parameter) {
        return get(parameter, false);
    }

    /**
     * Primary-key lookup with no tenant filter; replicable routes the query to a short-lived
     * session.
     */
    @Override
    public T get(K parameter, boolean replicable) {
        if (replicable)
            return replicableGet(parameter, replicable);

        return mapper.selectByPrimaryKey(parameter);
    }

    /**
     * Builds an empty example bound to the entity's result map from the session factory
     * configuration; for an entity Order the name looked up is ResultMapOrder. It carries no
     * criteria until callers add them.
     */
    @Override
    public BaseExample getExample() {
        Configuration conf = getSqlSessionFactory().getConfiguration();

        String resultMapName = "ResultMap" + type.getSimpleName();
        ResultMap resultMap = conf.getResultMap(resultMapName);
        BaseExample baseExample = new BaseExample(resultMap);
        return baseExample;
    }

    public ReplicableSqlSessionFactory getSqlSessionFactory() {
        return sqlSessionFactory;
    }

    /**
     * Stamps the creation time and clears deleted before insert, so a record passed in with a
     * deleted date is still inserted as live. The tenant step fills securityDomain only when it is
     * null, so an explicit value from the caller is kept.
     */
    @Override
    public int insert(T object) {

        // 设置对象创建时间
        object.setCreated(new Date());
        object.setDeleted(null);

        if (globalSecurityDomainSwitch && checkDomain) {
            // 设置多租户插入object
            object = addMultiTenantValue(object);
        }

        return mapper.insert(object);
    }

    @Override
    public List<T> list() {
        return list(false);
    }

    /**
     * Lists all rows; on the tenant path the example starts with tenant criteria, otherwise it is
     * empty and the mapper returns every row.
     */
    @Override
    public List<T> list(boolean replicable) {
        if (replicable)
            return replicableList(replicable);

        BaseExample baseExample = null;

        if (globalSecurityDomainSwitch && checkDomain) {
            // 设置多租户查询object，包括查询条件
            baseExample = getExampleForDomain();
        } else {
            baseExample = getExample();
        }

        return mapper.selectByExample(baseExample);
    }

    @Override
    public List<T> listByBaseExample(BaseExample baseExample) {
        return this.listByBaseExample(baseExample, false);
    }

    /**
     * The caller's example is changed in place by the tenant step, so reusing it afterwards
     * carries the added securityDomain conditions.
     */
    @Override
    public List<T> listByBaseExample(BaseExample baseExample, boolean replicable) {

        // 多租户查询条件
        if (globalSecurityDomainSwitch && checkDomain)
            baseExample = addMultiTenantCondition(baseExample);

        if (replicable)
            return replicableListByBaseExample(baseExample, replicable);

        return mapper.selectByExample(baseExample);
    }

    @Override
    public List<T> listByBaseExampleWithBLOBs(BaseExample baseExample) {
        return this.listByBaseExampleWithBLOBs(baseExample, false);
    }

    /**
     * Same flow as listByBaseExample, but calls the mapper's WithBLOBs query.
     */
    @Override
    public List<T> listByBaseExampleWithBLOBs(BaseExample baseExample, boolean replicable) {
        // 多租户查询条件
        if (globalSecurityDomainSwitch && checkDomain)
            baseExample = addMultiTenantCondition(baseExample);

        if (replicable)
            return replicableListByBaseExampleWithBLOBs(baseExample, replicable);

        return mapper.selectByExampleWithBLOBs(baseExample);
    }

    @Override
    public List<T> listByExample(T example) {
        return listByExample(example, false);
    }

    /**
     * Query by example object: the object becomes one OR group via andObjectByExample. On the
     * non-replicable path any exception is wrapped in RuntimeException.
     */
    @Override
    public List<T> listByExample(T example, boolean replicable) {
        if (replicable)
            return replicableListByExample(example, replicable);

        try {
            BaseExample baseExample = null;

            if (globalSecurityDomainSwitch && checkDomain) {
                // 设置多租户查询object，包括查询条件
                baseExample = getExampleForDomain(example);
            } else {
                baseExample = getExample();
            }

            baseExample.or().andObjectByExample(example);

            return mapper.selectByExample(baseExample);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Soft delete: sets the deleted timestamp on the object and writes it back through
     * updateByPrimaryKey rather than the selective variant; no tenant step runs.
     */
    @Override
    public int logicalDelete(T object) {
        try {
            object.setDeleted(new Date());
            return mapper.updateByPrimaryKey(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses logicalDelete by nulling deleted and writing the object back by primary key.
     */
    @Override
    public int logicalRecover(T object) {
        try {

            object.setDeleted(null);
            return mapper.updateByPrimaryKey(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setSqlSessionFactory(ReplicableSqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    /**
     * Sets updated, then writes by primary key; created and securityDomain go out exactly as they
     * are on the object, with no tenant step.
     */
    @Override
    public int update(T object) {
        // 设置对象更新时间
        object.setUpdated(new Date());
        return mapper.updateByPrimaryKey(object);
    }

    /**
     * On the tenant path the record may receive the context domain (only when its securityDomain
     * is null), and the example gains tenant criteria before the update.
     */
    @Override
    public int updateByBaseExample(T record, BaseExample example) {
        try {

            // 多租户
            if (globalSecurityDomainSwitch && checkDomain) {
                record = addMultiTenantValue(record);
                example = addMultiTenantNoSelectCondition(example);
            }

            return mapper.updateByExample(record, example);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int updateByBaseExampleSelective(T record, BaseExample example) {
        try {

            // 多租户
            if (globalSecurityDomainSwitch && checkDomain) {
                record = addMultiTenantValue(record);
                example = addMultiTenantNoSelectCondition(example);
            }

            return mapper.updateByExampleSelective(record, example);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Selective update by primary key after stamping updated; no tenant step runs.
     */
    @Override
    public int updateSelective(T object) {
        // 设置对象更新时间
        object.setUpdated(new Date());
        return mapper.updateByPrimaryKeySelective(object);
    }

    /**
     * Opens a session for the replicable flag, counts through a session mapper, and closes the
     * session in finally whether the count succeeds or throws.
     */
    protected int replicableCountByExample(BaseExample example, boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);

        try {
            // 多租户增加查询条件
            if (globalSecurityDomainSwitch && checkDomain)
                example = addMultiTenantCondition(example);

            return session.getMapper(mapperType).countByExample(example);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    /**
     * Has no catch block, so mapper exceptions propagate unwrapped after the session is closed.
     */
    protected T replicableGet(K parameter, boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);
        try {
            BaseMapper<T, BaseExample, K> mapper = (BaseMapper<T, BaseExample, K>) session.getMapper(mapperType);
            return mapper.selectByPrimaryKey(parameter);

        } finally {
            session.close();
        }
    }

    /**
     * Mirror of list() run on a replicable session.
     */
    protected List<T> replicableList(boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);
        try {
            BaseExample baseExample = null;

            if (globalSecurityDomainSwitch && checkDomain) {
                baseExample = getExampleForDomain();
            } else {
                baseExample = getExample();
            }

            return session.getMapper(mapperType).selectByExample(baseExample);

        } finally {
            session.close();
        }

    }

    protected List<T> replicableListByBaseExample(BaseExample baseExample, boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);
        try {

            // 多租户查询条件
            if (globalSecurityDomainSwitch && checkDomain)
                baseExample = addMultiTenantCondition(baseExample);

            return session.getMapper(mapperType).selectByExample(baseExample);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }

    }

    protected List<T> replicableListByBaseExampleWithBLOBs(BaseExample baseExample, boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);
        try {

            // 多租户查询条件
            if (globalSecurityDomainSwitch && checkDomain)
                baseExample = addMultiTenantCondition(baseExample);

            return session.getMapper(mapperType).selectByExampleWithBLOBs(baseExample);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }

    }

    /**
     * Mirror of listByExample run on a replicable session; the session is closed whether the query
     * succeeds or throws.
     */
    protected List<T> replicableListByExample(T example, boolean replicable) {

        ReplicableSqlSession session = sqlSessionFactory.openReplicableSqlSession(replicable);
        try {
            BaseExample baseExample = null;

            if (globalSecurityDomainSwitch && checkDomain) {
                // 设置多租户查询object，包括查询条件
                baseExample = getExampleForDomain(example);
            } else {
                baseExample = getExample();
            }

            baseExample.or().andObjectByExample(example);

            return session.getMapper(mapperType).selectByExample(baseExample);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    /**
     * Checks for a securityDomain bean property through commons-beanutils; unlike the
     * getDeclaredField check used for examples, this also finds properties inherited from
     * superclasses. Checked reflection failures become RuntimeException.
     */
    private boolean hasSecurityDomain(Object obj) {

        try {
            return PropertyUtils.getPropertyDescriptor(obj, SECURITY_DOMAIN) != null;
        } catch (IllegalAccessException e) {
            throw new RuntimeException("没有权限访问相应属性：" + SECURITY_DOMAIN, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("访问属性：" + SECURITY_DOMAIN + "时出错", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("属性：" + SECURITY_DOMAIN + "没有相应的GET方法", e);
        }

    }

    /**
     * Reads a bean property and converts each checked reflection exception into a RuntimeException
     * whose message names the property.
     */
    private Object getPropertyValue(Object obj, String propertyName) {

        try {
            return PropertyUtils.getProperty(obj, propertyName);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("没有权限访问相应属性：" + propertyName, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("访问属性：" + propertyName + "时出错", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("属性：" + propertyName + "没有相应的GET方法", e);
        }

    }

    /**
     * Sets a bean property without type conversion, wrapping checked reflection exceptions in
     * RuntimeException.
     */
    private void setPropertyValue(Object obj, String propertyName, Object value) {

        try {
            PropertyUtils.setProperty(obj, propertyName, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("没有权限访问相应属性：" + propertyName, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("访问属性：" + propertyName + "时出错", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("属性：" + propertyName + "没有相应的GET方法", e);
        }

    }

    /**
     * Returns the example unchanged when the entity class itself declares no securityDomain field;
     * fields inherited from a superclass are not seen by getDeclaredField. Otherwise a tenant
     * context is required, and a missing context or domain 0 throws. Criteria are added only for
     * domains above 10000: domain 500 passes through unchanged, while 20001 gets its child-domain
     * filter.
     */
    private BaseExample addMultiTenantNoSelectCondition(BaseExample baseExample) {

        try {
            type.getDeclaredField(SECURITY_DOMAIN);
        } catch (Exception e) {
            return baseExample;
        }

        SAEContext context = SaeUtils.getContext();

        if (context == null || context.getSecurityDomain() == 0) {
            throw new RuntimeException("多租户securityDomain不能为空");
        }

        if (context.getSecurityDomain() > 10000) {
            this.addSecurityDomainCriteria(baseExample, context.getSecurityDomain());
        }

        return baseExample;
    }

    /**
     * Same checks and threshold as addMultiTenantNoSelectCondition; used on the select and count
     * paths.
     */
    private BaseExample addMultiTenantCondition(BaseExample baseExample) {

        try {
            type.getDeclaredField(SECURITY_DOMAIN);
        } catch (Exception e) {
            return baseExample;
        }

        SAEContext context = SaeUtils.getContext();

        if (context == null || context.getSecurityDomain() == 0) {
            throw new RuntimeException("多租户securityDomain不能为空");
        }

        if (context.getSecurityDomain() > 10000) {
            this.addSecurityDomainCriteria(baseExample, context.getSecurityDomain());
        }

        return baseExample;
    }

    /**
     * Fills securityDomain on a record that has the property but holds null, using the context
     * domain whatever its size; a record that already holds a value keeps it. A missing context or
     * domain 0 throws only when a fill is needed.
     */
    private T addMultiTenantValue(T obj) {

        // obj没有多租户属性
        if (!hasSecurityDomain(obj)) {
            return obj;
        }

        // obj 多租户属性不为空
        if (getPropertyValue(obj, SECURITY_DOMAIN) != null) {
            return obj;
        }

        SAEContext context = SaeUtils.getContext();
        if (context == null || context.getSecurityDomain() == 0) {
            throw new RuntimeException("多租户securityDomain不能为空");
        }
        setPropertyValue(obj, SECURITY_DOMAIN, context.getSecurityDomain());
        return obj;
    }

    /**
     * Like addMultiTenantValue, but fills only when the domain is above 10000: domain 500 leaves
     * the property null, while domain 20001 sets it to 20001. Mutates and returns the same object.
     */
    private T addMultiTenantSelectedValue(T obj) {

        // obj没有多租户属性
        if (!hasSecurityDomain(obj)) {
            return obj;
        }

        // obj 多租户属性不为空
        if (getPropertyValue(obj, SECURITY_DOMAIN) != null) {
            return obj;
        }

        SAEContext context = SaeUtils.getContext();
        if (context == null || context.getSecurityDomain() == 0) {
            throw new RuntimeException("多租户securityDomain不能为空");
        }

        if (context.getSecurityDomain() > 10000) {
            setPropertyValue(obj, SECURITY_DOMAIN, context.getSecurityDomain());
        }

        return obj;
    }

    /**
     * Fresh example for the entity's result map with tenant criteria already applied by
     * addMultiTenantCondition.
     */
    private BaseExample getExampleForDomain() {
        Configuration conf = getSqlSessionFactory().getConfiguration();

        String resultMapName = "ResultMap" + type.getSimpleName();
        ResultMap resultMap = conf.getResultMap(resultMapName);
        BaseExample baseExample = new BaseExample(resultMap);
        baseExample = addMultiTenantCondition(baseExample);
        return baseExample;
    }

    /**
     * Returns a fresh empty example; the tenant work here is the side effect on object, whose null
     * securityDomain may be filled by addMultiTenantSelectedValue before callers feed the object
     * to the example.
     */
    private BaseExample getExampleForDomain(T object) {
        Configuration conf = getSqlSessionFactory().getConfiguration();

        String resultMapName = "ResultMap" + type.getSimpleName();
        ResultMap resultMap = conf.getResultMap(resultMapName);
        BaseExample baseExample = new BaseExample(resultMap);
        addMultiTenantSelectedValue(object);
        return baseExample;
    }

    /**
     * Adds the tenant filter to the example's OR groups. The filter is equality on value when the
     * partner lookup returns no children, equality on the single child when there is one, and IN
     * over the children otherwise. With no groups a new one is created; with one group that group
     * is extended; with several, each non-empty group is extended and empty ones are skipped. For
     * value 20001 with children [20002, 20003] and groups A and B, the result is (A and
     * securityDomain in (20002, 20003)) or (B and the same).
     */
    private BaseExample addSecurityDomainCriteria(BaseExample baseExample, Integer value) {
        List<BaseExample.Criteria> criteriaList = baseExample.getOredCriteria();
        List<Integer> childSecurityDomain = getChildSecurityDomain(value);
        if (criteriaList.size() == 0) {
            if (childSecurityDomain.size() == 0)
                baseExample.or().andPropertyEqualTo(value, SECURITY_DOMAIN);
            else if (childSecurityDomain.size() == 1)
                baseExample.or().andPropertyEqualTo(childSecurityDomain.get(0), SECURITY_DOMAIN);
            else
                baseExample.or().andPropertyIn(childSecurityDomain, SECURITY_DOMAIN);
        } else if (criteriaList.size() == 1) {
            if (childSecurityDomain.size() == 0)
                criteriaList.get(0).andPropertyEqualTo(value, SECURITY_DOMAIN);
            else if (childSecurityDomain.size() == 1)
                criteriaList.get(0).andPropertyEqualTo(childSecurityDomain.get(0), SECURITY_DOMAIN);
            else
                criteriaList.get(0).andPropertyIn(childSecurityDomain, SECURITY_DOMAIN);
        } else {
            for (BaseExample.Criteria criteriaTmp : baseExample.getOredCriteria()) {
                if (criteriaTmp.getCriteria().size() == 0) {
                    continue;
                }
                if (childSecurityDomain.size() == 0)
                    criteriaTmp.andPropertyEqualTo(value, SECURITY_DOMAIN);
                else if (childSecurityDomain.size() == 1)
                    criteriaTmp.andPropertyEqualTo(childSecurityDomain.get(0), SECURITY_DOMAIN);
                else
                    criteriaTmp.andPropertyIn(childSecurityDomain, SECURITY_DOMAIN);
            }
        }
        return baseExample;
    }

    /**
     * Calls the partner service for the given domain (id 20001 appends ?id=20001) and collects the
     * id of each returned JSON object in order. Any failure, including an error reading nginx.uri,
     * is logged and yields an empty list, which makes addSecurityDomainCriteria fall back to
     * equality on the domain itself.
     */
    private List<Integer> getChildSecurityDomain(Integer securityDomain) {
        JSONArray resp;
        try {
            String url = this.getNginxUri() + PARTNER_URL + "?id=" + securityDomain;
            resp = RestfulInvokeService.getArrayDatas(url, null);
            List<Integer> ret = new ArrayList<>();
            for (int i = 0; i < resp.size(); i++) {
                ret.add(resp.getJSONObject(i).getInt("id"));
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.warn(ex.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Reads nginx.uri from ../env.properties on first use and caches it in the static field; while
     * the key is absent the cache stays null and the file is read again on the next call. Read
     * errors become a RuntimeException.
     */
    private String getNginxUri() {

        try {
            if (NGINX_URL == null) {
                NGINX_URL = ConfigUtil.getConfigReader().getResourceAsProperties("../env.properties")
                        .getProperty("nginx.uri");
            }
            return NGINX_URL;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("env.properties not set nginx.uri");
        }
    }

    /**
     * Per-instance override of tenant handling; it takes effect only while the static switch is
     * also on.
     */
    public void doSecurityDomainCheck(boolean check) {
        this.checkDomain = check;
    }

    /**
     * Affects every GenericBaseManager instance, since the switch is static.
     */
    public static void onGlobalSecurityDomainSwitch() {
        globalSecurityDomainSwitch = true;
    }

    public static void offGlobalSecurityDomainSwitch() {
        globalSecurityDomainSwitch = false;
    }
}
