/*
 * Generic JAX-RS resource that maps HTTP verbs onto a CRUDManager for one data type T keyed by K.
 * It covers listing by an example built from query parameters, get by id, delete, create, and full
 * or selective update. The type field must be set for list and delete(K), because they instantiate
 * T reflectively; the constructor taking only a manager does not set it. Update and id-based
 * delete first confirm that the row exists through checkObject and checkId. Integrity-constraint
 * violations found anywhere in an exception's cause chain are answered with 409 Conflict, using
 * ContainException inherited from CommonResource.
 */
package cn.com.quameren.ws.resource;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.util.ExceptionResponseBuilder;
import cn.com.quameren.util.ExceptionUtil;
import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.BaseDataObject;
import cn.com.quameren.ws.resource.response.StatusCode;
import cn.com.quameren.ws.service.CRUDManager;

import com.google.inject.Inject;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缺省实现操作数据库CRUD的相关接口。
 * 
 * @param <T>
 * @param <K>
 * @param <M>
 */
@Deprecated
public class BaseResource<T extends BaseDataObject, K, M extends CRUDManager<T, K>> extends CommonResource {
    private static final transient Logger LOGGER = LoggerFactory.getLogger(BaseResource.class);

    /**
     * Used by create to build the Location of the newly inserted object.
     */
    @Context
    protected UriInfo uriInfo;

    /**
     * 数据库操作经理。
     */
    @Inject
    protected M manager;

    /**
     * 数据类型。
     */
    protected Class<T> type;

    /**
     * 构造函数
     * 
     * @param type
     *            数据类型
     */
    public BaseResource(Class<T> type) {
        super();
        this.type = type;
    }

    /**
     * 构造函数
     * 
     * @param type
     *            数据类型
     * @param manager
     *            对应的数据库操作经理
     */
    public BaseResource(Class<T> type, M manager) {
        super();
        this.type = type;
        this.manager = manager;
    }

    /**
     * 构造函数
     * 
     * @param manager
     *            对应的数据库操作经理
     */
    public BaseResource(M manager) {
        super();
        this.manager = manager;
    }

    /**
     * 列出与请求参数匹配的对象。
     * 
     * @return 匹配的对象。
     */
    @GET
    @Produces("application/json;charset=utf-8")
    public List<T> list(@Context HttpServletRequest request) {
        try {
            // Builds a query-by-example: a blank T whose properties are copied from the request
            // parameters by name, with BeanUtils converting the string values to each property's
            // type. Any failure, including an unconvertible value, becomes a
            // WebApplicationException.
            T example = type.newInstance();
            BeanUtils.populate(example, beanParameters(request.getParameterMap()));
            return manager.listByExample(example);
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new WebApplicationException(e);
        }
    }

    /**
     * 过滤掉引用对象类型（class）属性的请求参数，其余参数原样保留。
     */
    private static Map<String, Object> beanParameters(Map<?, ?> parameters) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            String name = String.valueOf(entry.getKey());
            boolean classReference = false;
            // A name is dropped if any segment between '.', '[', ']', '(' or ')' equals "class",
            // ignoring case and surrounding spaces. So "class.name" and "items[0].Class" are
            // dropped, while "className" is kept. This keeps populate from following getClass()
            // into the runtime class object.
            for (String segment : name.split("[.\\[\\]()]")) {
                if ("class".equalsIgnoreCase(segment.trim())) {
                    classReference = true;
                    break;
                }
            }
            if (!classReference) {
                // The value is kept as given, typically the String[] from getParameterMap, and
                // BeanUtils converts it later.
                result.put(name, entry.getValue());
            }
        }
        return result;
    }

    /**
     * <pre>
     * 
     *           通过id返回特定的数据对象。
     *           </pre>
     */
    @GET
    @Path("{id}")
    @Produces("application/json;charset=utf-8")
    public Response get(@PathParam("id") K id) {
        // The manager returns null for an unknown id, which is answered with a response built from
        // BadRequestException.
        T dataObject = manager.get(id);
        if (dataObject == null) {
            String errorMsg = String.format("The specified item [%s] is not found", id);
            LOGGER.trace(errorMsg);
            return ExceptionResponseBuilder.build(new BadRequestException("common", errorMsg));
        }
        return Response.ok(dataObject).build();
    }

    /**
     * 通过id返回特定的数据对象，使用BaseManager中定义的对象example。
     * 
     * <pre>
     * 查询通过id返回特定的数据对象，使用BaseManager中定义的对象example就可以，不用因为sql表字段更改而改变映射的关系
     * </pre>
     */
    @GET
    @Path("plain/{id}")
    @Produces("application/json;charset=utf-8")
    public Response getPlain(@PathParam("id") K id) {
        // Finds the row through an equality criterion on the "id" property of the manager's
        // generic example. An empty result gives the same error response as get, and otherwise
        // only the first match is returned.
        BaseExample example = manager.getExample();
        example.or().andPropertyEqualTo(id, "id");
        List<T> dataObjects = manager.listByBaseExample(example);
        if (dataObjects.size() == 0) {
            String errorMsg = String.format("The specified item [%s] is not found", id);
            LOGGER.trace(errorMsg);
            return ExceptionResponseBuilder.build(new BadRequestException("common", errorMsg));
        }

        return Response.ok(dataObjects.get(0)).build();
    }

    /**
     * 通过id删除特定对象。
     * 
     * @param id
     *            特定对象的id。
     * @return OK：删除成功。
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    @DELETE
    @Path("{id}")
    public Response delete(@PathParam("id") K id) throws InvocationTargetException, IllegalAccessException,
            InstantiationException {
        try {
            // Checks existence first, so a missing id becomes an error response instead of
            // reaching the Not_Found exception below.
            checkId(id);
        }
        catch (QuamerenException e) {
            LOGGER.trace(e.getMessage());
            return ExceptionResponseBuilder.build(e);
        }

        // Only the id is set on the fresh instance, and BeanUtils.setProperty converts it to the
        // property's type. The manager therefore receives an otherwise blank T.
        T dataObject = type.newInstance();
        BeanUtils.setProperty(dataObject, "id", id);

        // delete returns the number of affected rows; zero yields a WebApplicationException
        // carrying the Not_Found status.
        if (manager.delete(dataObject) > 0) {
            return Response.status(StatusCode.OK.getStatusCode()).build();
        }
        throw new WebApplicationException(StatusCode.Not_Found.getStatusCode());
    }

    /**
     * find出object对象将其delete
     * 
     * @param object
     *            要删除的对象。
     * @return OK：删除成功。
     */
    @Path("delete")
    @POST
    @Consumes({ "application/xml", "application/json" })
    @Produces("application/json;charset=utf-8")
    public Response delete(T object) {
        try {
            // The affected-row count is ignored here, so a body that matches nothing still returns
            // 200 with the object echoed back.
            manager.delete(object);
            return Response.ok(object).build();
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new WebApplicationException(e);
        }
    }

    /**
     * 根据对象的具体数值插入对象。
     * 
     * @return OK：成功创建了。
     * 
     */
    @POST
    @Consumes({ "application/xml", "application/json" })
    @Produces("application/json;charset=utf-8")
    public Response create(T object) {
        try {
            if (manager.insert(object) > 0) {
                // The Location is the request's absolute path plus the id; for example, POST
                // /items creating id 7 gives /items/7. This needs insert to have filled in
                // object.getId(), since a null id throws and lands in the catch.
                URI uri = uriInfo.getAbsolutePathBuilder().path(object.getId().toString()).build();
                // TODO: Add Header support for new URI.
                return Response.created(uri).entity(object).build();
            }
            throw new WebApplicationException(StatusCode.Not_Found.getStatusCode());
        }
        catch (WebApplicationException e) {
            throw e;
        }
        catch (Exception e) {
            // 被插入对象违反了数据库的完整性约束
            if (ContainException(e, MySQLIntegrityConstraintViolationException.class)) {
                // 用409 CONFLICT表示，违反了规则
                return Response.status(Response.Status.CONFLICT).entity(e.getMessage()).build();
            }
            else {
                LOGGER.error(e.getMessage());
                throw new WebApplicationException(e);
            }
        }
    }

    /**
     * 根据object的具体数值更新对象。
     * 
     * @return OK：更新成功。
     */
    @PUT
    @Consumes({ "application/xml", "application/json" })
    @Produces("application/json;charset=utf-8")
    public Response update(T object) {
        try {
            // The id must already exist; otherwise an error response is returned before any update
            // is attempted.
            checkObject(object);
        }
        catch (QuamerenException e) {
            LOGGER.trace(e.getMessage());
            return ExceptionResponseBuilder.build(e);
        }

        try {
            if (manager.update(object) > 0) {
                return Response.ok(object).build();
            }
            throw new WebApplicationException(StatusCode.Not_Found.getStatusCode());
        }
        catch (WebApplicationException e) {
            throw e;
        }
        catch (Exception e) {
            // The whole cause chain is searched, because the manager may surface the MySQL
            // constraint exception wrapped in other exceptions; the match must be on the exact
            // class.
            if (ContainException(e, MySQLIntegrityConstraintViolationException.class)) {
                return Response.status(Response.Status.CONFLICT).entity(e.getMessage()).build();
            }
            else {
                LOGGER.error(e.getMessage());
                throw new WebApplicationException(e);
            }
        }
    }

    /**
     * Update the object with non-null fields.
     * 
     * @see CRUDManager#updateSelective(BaseDataObject)
     * 
     * @param object
     */
    @Path("selective")
    @PUT
    @Consumes({ "application/xml", "application/json" })
    @Produces("application/json;charset=utf-8")
    public Response updateSelective(T object) {
        try {
            checkObject(object);
        }
        catch (QuamerenException e) {
            LOGGER.trace(ExceptionUtil.getLogMessage(e));
            return ExceptionResponseBuilder.build(e);
        }

        try {
            if (manager.updateSelective(object) > 0) {
                return Response.ok(object).build();
            }
            throw new WebApplicationException(StatusCode.Not_Found.getStatusCode());
        }
        catch (WebApplicationException e) {
            throw e;
        }
        catch (Exception e) {
            if (ContainException(e, MySQLIntegrityConstraintViolationException.class)) {
                return Response.status(Response.Status.CONFLICT).entity(e.getMessage()).build();
            }
            else {
                LOGGER.error(e.getMessage());
                throw new WebApplicationException(e);
            }
        }

    }

    /**
     * 根据id检查确认对应的对象存在于数据库中
     * 
     * @param id
     * @throws QuamerenException
     */
    @SuppressWarnings("unchecked")
    protected void checkId(K id) throws QuamerenException {
        // Precondition shared by delete, update and updateSelective. Each caller turns the thrown
        // BadRequestException into a response.
        T dataObject = manager.get(id);
        if (dataObject == null) {
            String errorMsg = String.format("The specified item [%s] is not found", id);
            LOGGER.trace(errorMsg);
            throw new BadRequestException("common", errorMsg);
        }
    }

    /**
     * 根据object的id检查确认对应的对象存在。
     * 
     * @param object
     * @throws QuamerenException
     */
    @SuppressWarnings("unchecked")
    protected void checkObject(T object) throws QuamerenException {
        K id;

        try {
            // PropertyUtils.getProperty returns the id in its own type, such as Long, so the
            // unchecked cast to K holds. All three reflection failures become BadRequestException,
            // so callers only have to handle QuamerenException.
            id = (K) PropertyUtils.getProperty(object, "id");
        }
        catch (IllegalAccessException e) {
            LOGGER.trace(ExceptionUtil.getLogMessage(e));
            throw new BadRequestException("common", e.getMessage());
        }
        catch (InvocationTargetException e) {
            LOGGER.trace(ExceptionUtil.getLogMessage(e));
            throw new BadRequestException("common", e.getMessage());
        }
        catch (NoSuchMethodException e) {
            LOGGER.trace(ExceptionUtil.getLogMessage(e));
            throw new BadRequestException("common", e.getMessage());
        }

        checkId(id);
    }

    /**
     * 获得请求中携带的各项参数
     * 
     * @param request
     * @param tableOnly
     * @throws BadRequestException
     */
    public static JSONObject getParameters(HttpServletRequest request, boolean tableOnly)
            throws BadRequestException {
        // Collects one value per parameter name, the first if the name is repeated, into a flat
        // JSONObject. With tableOnly set, names starting with '_', such as "_x", are skipped.
        JSONObject params = new JSONObject();
        for (Object object : request.getParameterMap().keySet()) {
            String name = (String) object;
            if (tableOnly && name.startsWith("_")) {
                continue;
            }

            String value = request.getParameter(name);
            try {
                // The value is decoded once more as UTF-8: "+" turns into a space and "%41" into
                // "A".
                value = URLDecoder.decode(value, "UTF-8");
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new BadRequestException("param.encoding.notsupported", String.format(
                        "支持参数[%s]的值[%s]为UTF-8解码。", name, value));
            }
            params.put(name, value);
        }
        return params;
    }

}
