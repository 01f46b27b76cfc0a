/*
 * Turns database results into Page objects by one of three routes: a CRUDManager queried with a
 * BaseExample whose limits are already set, the same with a page index and size written into the
 * example first, or a raw SqlSession running "select" and "count" statements. Each route gets a
 * total count plus one page of source objects and ends in the protected build. That build checks
 * the offset and size, computes paging fields through Page, and maps each source to T with the
 * Converter. Non-Quameren failures are wrapped in InternalErrorException.
 */
package cn.com.quameren.ws.util;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.exception.protocol.ExceptionError;
import cn.com.quameren.util.Page;
import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.BaseDataObject;
import cn.com.quameren.ws.service.CRUDManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class PageBuilder<S extends BaseDataObject, T> {
    private static final Integer DEFAULT_PAGE_INDEX = 0;
    private static final Integer DEFAULT_PAGE_SIZE = 10;
    /**
     * Maps each database object S to the item type T placed in the page.
     */
    protected Converter<S, T> converter;

    public PageBuilder(Converter<S, T> converter) {
        this.converter = converter;
    }

    /**
     * Identity conversion; the cast to T is erased, so no check happens here.
     */
    public PageBuilder() {
        this.converter = new Converter<S, T>() {
            @Override
            public T convert(S object) {
                return (T) object;
            }
        };
    }

    /**
     * 根据构造参数将BaseExample查到的列表转换为Page对象
     *
     * @param manager
     * @param example
     * @return
     * @throws QuamerenException
     */
    public Page<T> build(CRUDManager<S, Long> manager, BaseExample example, boolean replicable) throws QuamerenException {
        try {
            // Counts and lists with the limits already on the example, so the caller must have set
            // limitStart and limitCount before calling.
            int totalCount = manager.countByExample(example, replicable);
            List<S> sources = manager.listByBaseExample(example, replicable);

            int start = example.getLimitStart();
            int count = example.getLimitCount();

            return this.build(totalCount, start, count, sources);
        } catch (QuamerenException e) {
            throw e;
        } catch (Exception ex) {
            throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), ex);
        }
    }

    /**
     * 根据构造参数将BaseExample查到的列表转换为Page对象
     *
     * @param manager
     * @param example
     * @param pageindex 期望的页码
     * @param pagesize  每页期望的个数
     * @return
     * @throws QuamerenException
     */
    public Page<T> build(CRUDManager<S, Long> manager, BaseExample example,
                         Integer pageindex, Integer pagesize, boolean replicable) throws QuamerenException {
        // Unlike the three-argument overload, this one writes its own offset and size into the
        // example, changing the caller's object; for example pageindex 3 with pagesize 20 sets
        // limitStart 60 and limitCount 20.
        try {
            if (pageindex == null || pageindex < 0) {
                pageindex = DEFAULT_PAGE_INDEX;
            }

            if (pagesize == null || pagesize <= 0) {
                pagesize = DEFAULT_PAGE_SIZE;
            }

            Integer calcStart = pageindex * pagesize;
            example.setLimitStart(calcStart);
            example.setLimitCount(pagesize);

            int totalCount = manager.countByExample(example, replicable);
            List<S> sources = manager.listByBaseExample(example, replicable);

            // Reads the limits back from the example, which now hold the normalised values written
            // above.
            int start = example.getLimitStart();
            int count = example.getLimitCount();

            return this.build(totalCount, start, count, sources);
        } catch (QuamerenException e) {
            throw e;
        } catch (Exception ex) {
            throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), ex);
        }
    }

    /**
     * 根据构造参数将SqlSession查到的列表转换为Page对象
     *
     * @param session
     * @param statement
     * @param parameter
     * @return
     * @throws QuamerenException
     */
    public Page<T> build(SqlSession session,
                         Map<String, String> statement,
                         Map<String, Object> parameter, boolean replicable) throws QuamerenException {
        try {
            // The statement map must contain "select" and "count" entries naming the mapped
            // statements, and the same parameter map feeds both.
            List<S> sources = session.selectList(statement.get("select"), parameter);
            Object obj = session.selectOne(statement.get("count"), parameter);

            // Parsed through toString so any numeric type returned by the count statement works; a
            // null result throws here and is wrapped as an internal error.
            int totalCount = Integer.valueOf(obj.toString());

            // The parameter map must also carry "start" and "count" entries, which give the row
            // offset and page size checked by the protected build.
            int start = Integer.valueOf(parameter.get("start").toString());
            int count = Integer.valueOf(parameter.get("count").toString());

            return this.build(totalCount, start, count, sources);
        } catch (QuamerenException e) {
            throw e;
        } catch (Exception ex) {
            throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), ex);
        } finally {
            // The session is closed in every case, success or failure, so the method takes
            // ownership and the caller must not use the session afterwards.
            session.close();
        }
    }

    /**
     * @param clazz 该参数暂时不使用
     * @param start
     * @param count
     * @return
     * @throws QuamerenException
     */
    public static <T> Page<T> buildEmptyResult(Class<?> clazz,
                                               int start,
                                               int count) throws QuamerenException {
        // Builds a page with no items and a total of zero after the same offset and size checks;
        // clazz is not read.
        String errorMsg = null;

        if (start < 0 || count <= 0) {
            errorMsg = String.format("起始位置[%s]必须大于等于零,每页条目个数[%s]必须大于零", start, count);
            throw new BadRequestException("common", errorMsg);
        } else {
            int totalCount = 0;
            Page<T> pager = new Page<T>();
            pager.setTotalCount(totalCount);
            int startPageIndex = Page.getStartPageIndex(start, count);
            pager.setPage(startPageIndex);
            int totalPageCount = Page.getTotalPageCount(totalCount, count);
            pager.setTotalPages(totalPageCount);

            List<T> items = new ArrayList<T>(0);
            pager.setItems(items);

            return pager;
        }
    }

    /**
     * 根据构造参数将BaseExample查到的列表转换为Page对象
     *
     * @param manager
     * @param example
     * @return
     * @throws QuamerenException
     */
    public Page<T> buildWithBLOBs(CRUDManager<S, Long> manager, BaseExample example, boolean replicable) throws QuamerenException {
        // Same as the first build overload, except that the rows are fetched with
        // listByBaseExampleWithBLOBs.
        try {
            int totalCount = manager.countByExample(example, replicable);
            List<S> sources = manager.listByBaseExampleWithBLOBs(example, replicable);

            int start = example.getLimitStart();
            int count = example.getLimitCount();

            return this.build(totalCount, start, count, sources);
        } catch (QuamerenException e) {
            throw e;
        } catch (Exception ex) {
            throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), ex);
        }
    }

    /**
     * Common tail for every route: start is a row offset and count must be 1 to 2000, otherwise a
     * BadRequestException is thrown before any mapping.
     */
    protected Page<T> build(int totalCount, int start, int count, List<S> sources) throws QuamerenException {
        String errorMsg = null;

        if (start < 0 || count <= 0) {
            errorMsg = String.format("起始位置[%s]必须大于等于零,每页条目个数[%s]必须大于零", start, count);
            throw new BadRequestException("common", errorMsg);
        } else {
            // 每页条目数不能大于2000
            if (count > 2000) {
                errorMsg = String.format("每页条目数[%s]不能大于2000", count);
                throw new BadRequestException("common", errorMsg);
            }

            Page<T> pager = new Page<T>();

            try {
                pager.setTotalCount(totalCount);
                int startPageIndex = Page.getStartPageIndex(start, count);
                pager.setPage(startPageIndex);
                int totalPageCount = Page.getTotalPageCount(totalCount, count);
                pager.setTotalPages(totalPageCount);

                // Preallocated to count, the largest number of rows a page can hold.
                List<T> mappedItems = new ArrayList<T>(count);

                // A null sources list throws inside this try and comes out as an
                // InternalErrorException, and so does any exception from the converter.
                for (S source : sources) {
                    mappedItems.add(converter.convert(source));
                }

                pager.setItems(mappedItems);

                return pager;
            } catch (Exception e) {
                throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), e);
            }
        }
    }

    /**
     * Maps one database object of type S to the page item type T.
     */
    public interface Converter<S, T> {
        T convert(S source);
    }
}
