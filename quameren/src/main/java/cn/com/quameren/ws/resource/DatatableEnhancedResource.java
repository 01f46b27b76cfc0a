/*
 * Adds a server-side DataTables endpoint to BaseResource. It reads paging, sorting and search
 * parameters from the request and turns them into a BaseExample with like criteria, an order-by
 * clause and a limit. It then fetches one page and returns iTotalRecords, iTotalDisplayRecords and
 * aaData rows. Subclasses supply the searchable properties, the sortable column names and how each
 * object fills its row.
 */
package cn.com.quameren.ws.resource;

import cn.com.quameren.util.DateFormater;
import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.BaseDataObject;
import cn.com.quameren.ws.service.CRUDManager;

import com.google.inject.servlet.RequestScoped;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jasypt.commons.CommonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dataTable页面管理类的增强，可直接供取DataTable源数据(DataTables Source)的需求参考
 * <p>
 * 可以根据查询的内容及用户点击的字段来重写本方法： <br/>
 *      1. {@link BaseResource#getParameters(HttpServletRequest, boolean)} 获取可能需要的额外参数 <br/>
 *      2. {@link DatatableEnhancedResource#getOrderFields()} 及 {@link DatatableEnhancedResource#getSearchProperties()}
 *         设置查询的字段对应的属性 <br/>
 *      3. {@link DatatableEnhancedResource#dumpValues(BaseDataObject, JSONArray)} 设置返回JSONArray的属性
 * <p>
 * Note：如需改变获取对象的方式，可以重写 {@link DatatableEnhancedResource#getObjects(BaseExample, boolean)} <br/>
 * 
 * @see BaseResource
 * 
 * @param <T>
 * @param <M>
 */
@RequestScoped
public abstract class DatatableEnhancedResource<T extends BaseDataObject, M extends CRUDManager<T, Long>> extends
        BaseResource<T, Long, M> {

    private static final transient Logger LOGGER = LoggerFactory.getLogger(DatatableEnhancedResource.class);

    /**
     * Read by getDataTablesSource for every DataTables parameter.
     */
    @Context
    protected HttpServletRequest request;

    public DatatableEnhancedResource(Class<T> type, M manager) {
        super(type, manager);
    }

    public DatatableEnhancedResource(Class<T> type) {
        super(type);
    }

    public DatatableEnhancedResource(M manager) {
        super(manager);
    }

    /**
     * 获取dataTable数据集。
     */
    @GET
    @Path("datatables")
    @Produces("application/json;charset=utf-8")
    public Response getDataTablesSource() {
        
        try {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
    
            // limit parameter
            int amount = 10; // 显示的条数
            int start = 0; // 开始显示的行 0-based(首行0)
    
            // order parameter
            int col = 0; 
            String sStart = request.getParameter("iDisplayStart");
            String sAmount = request.getParameter("iDisplayLength");
            String sCol = request.getParameter("iSortCol_0");
            String sdir = request.getParameter("sSortDir_0");
            // search parameter
            String sSearch = request.getParameter("sSearch");
    
            // 如果sSearch不为空，则进行条件的拼接
            BaseExample example = getBaseExample();
            if (!CommonUtils.isEmpty(sSearch)) {
                // Wraps the term for a SQL LIKE, so "ab" becomes "%ab%". Each search property adds
                // its own or() criterion, so a row matches when any of them contains the term.
                sSearch = String.format("%%%s%%", sSearch);
                String[] fields = getSearchProperties();
                if (fields != null) {
                    for (String field : fields) {
                        example.or().andPropertyLike(sSearch, field);
                    }
                }
            }
    
            if (sStart != null) {
                start = Integer.parseInt(sStart);
                if (start < 0) {
                    start = 0;
                }
            }
            if (sAmount != null) {
                // A length outside 10..100 falls back to 10: 5 gives 10, 50 stays 50, 200 gives
                // 10. A non-numeric value throws NumberFormatException, which ends in the
                // WebApplicationException below.
                amount = Integer.parseInt(sAmount);
                // 暂定可显示数量：不少于10，不大于100
                if ((amount < 10) || (amount > 100)) {
                    amount = 10;
                }
            }
            if (sCol != null) {
                col = Integer.parseInt(sCol);
                // Only column indexes 0 and 1 are accepted, and anything else, such as 3, sorts by
                // column 0. So at most the first two entries of getOrderFields are ever used.
                if (col < 0 || col > 1) {
                    col = 0;
                }
            }
            if (sdir != null) {
                // Any direction other than exactly "asc" becomes "desc", and a missing one
                // defaults to "asc", so only these two words reach the order-by clause.
                if (!sdir.equals("asc")) {
                    sdir = "desc";
                }
            }
            else {
                sdir = "asc";
            }
    
            // 对当前集合执行排序（添加orderby语句）
            String[] cols = getOrderFields();
            if (cols != null) {
                // The column name comes from the subclass's array, never from the request text,
                // and the array must have an entry at index col.
                String colName = cols[col];
                example.setOrderByClause(String.format("%s %s", colName, sdir));
            }
    
            // 对当前集合进行数量限制（添加limit语句）
            example.setLimitStart(start);
            example.setLimitCount(amount);
            List<T> objects = getObjects(example, true);
            // getTotal counts every row through manager.list(), while iTotalDisplayRecords
            // counts the rows that match the search, on every page.
            int total = getTotal();
            int totalAfterFilter = 0;
            if (objects != null) {
                totalAfterFilter = manager.countByExample(example, true);
                for (T object : objects) {
                    JSONArray ja = new JSONArray();
                    // The first cell of each row is a checkbox whose id is "i" followed by the
                    // object id, for example i42. dumpValues then appends the remaining cells.
                    ja.add(String.format("<input type=\"checkbox\" id=\"i%d\" ></input>", object.getId()));
                    dumpValues(object, ja);
                    array.add(ja);
                }
            }
            result.put("iTotalRecords", total);
            result.put("iTotalDisplayRecords", totalAfterFilter);
            result.put("aaData", array);
            return Response.ok(result).build();
        }
        catch (Exception e) {
            LOGGER.trace("exception:" + e.getMessage());
            throw new WebApplicationException(e);
        }
    }

    /**
     * 查询字段set
     */
    protected abstract String[] getSearchProperties();

    /**
     * Column names indexed by the DataTables sort column; only indexes 0 and 1 are ever read.
     */
    protected abstract String[] getOrderFields();

    /**
     * Appends the object's display cells after the checkbox cell already present in values.
     */
    protected abstract void dumpValues(T object, JSONArray values);

    /**
     * 查找记录总数
     */
    protected int getTotal() {
        return manager.list().size();
    }

    /**
     * 获取表格中所需显示的对象列表。
     * 
     * @param example
     * @param replicable
     */
    protected List<T> getObjects(BaseExample example, boolean replicable) {
        // replicable is passed straight to the manager; getDataTablesSource always passes true.
        return manager.listByBaseExample(example, replicable);
    }

    /**
     * 获取查询条件相关说明对象。
     * 内容包括显示结果的相关数量限制、排序方式以及搜索条件。
     */
    protected BaseExample getBaseExample() {
        return manager.getExample();
    }

    protected String formatDate(Date date) {
        String ret = "";
        // A null date gives an empty cell rather than the text "null".
        if (date != null) {
            ret = DateFormater.toChineseString(date);
        }
        return ret;
    }
}
