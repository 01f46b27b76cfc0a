/*
 * Runs a named MyBatis statement twice through ComplexQueryUtil, first as a COUNT and then as a
 * LIMIT query, and wraps the rows in a Page. The public build normalises the page index and size
 * into a row offset and then hands the total and rows to the protected build. The protected build
 * validates the offset and size, optionally drops rows through a Filter, and maps each remaining
 * row map to T with a Converter. Database or mapping failures become an InternalErrorException,
 * while QuamerenExceptions such as BadRequestException pass through unchanged.
 */
package cn.com.quameren.ws.util;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.exception.protocol.ExceptionError;
import cn.com.quameren.util.Page;
import cn.com.quameren.ws.util.complexquery.ComplexQueryOperType;
import cn.com.quameren.ws.util.complexquery.ComplexQueryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mybatis.guice.session.ReplicableSqlSessionFactory;

public class ComplexQueryPageBuilder<T> {
    /**
     * Used when the caller gives a null or negative page index, so paging falls back to the first
     * page.
     */
    private static final Integer DEFAULT_PAGE_INDEX = 0;
    /**
     * Used when the caller gives a null, zero or negative page size.
     */
    private static final Integer DEFAULT_PAGE_SIZE = 10;
    protected Converter<T> converter;
    /**
     * Stays null unless the three-argument constructor is used, in which case rows for which
     * filter returns true are removed before conversion.
     */
    protected Filter<Map> filter;

    public ComplexQueryPageBuilder(Converter<T> converter) {
        this.converter = converter;
    }


    /**
     * Identity conversion: the unchecked cast is erased at runtime, so each row map is returned as
     * is, and a wrong T only fails later where the caller uses the item.
     */
    public ComplexQueryPageBuilder() {
        this.converter = new Converter<T>() {
            @Override
            public T convert(Map object) {
                return (T) object;
            }
        };
    }

    public ComplexQueryPageBuilder(Converter<T> converter, Filter<Map> filter) {
        this.converter = converter;
        this.filter = filter;
    }

    /**
     * 根据构造参数将mybatis返回的map结果转换为Page对象
     *
     * @param map
     * @param pageindex         期望的页码
     * @param pagesize          每页期望的个数
     * @param sqlSessionFactory 会话
     * @return Page对象
     * @throws QuamerenException
     */
    public Page<T> build(String statementId, Map map, Integer pageindex, Integer pagesize, ReplicableSqlSessionFactory sqlSessionFactory) throws QuamerenException {
        // Delegates with the SQL-injection check flag set to true.
        return this.build(statementId, map, pageindex, pagesize, sqlSessionFactory, true);
    }

    /**
     * 根据构造参数将mybatis返回的map结果转换为Page对象
     *
     * @param map                  parpameter
     * @param pageindex            期望的页码
     * @param pagesize             每页期望的个数
     * @param sqlSessionFactory    会话
     * @param sqlinjectionCheckFlg 标识该mybatis查询是否需要进行sql注射检查
     * @return Page对象
     * @throws QuamerenException
     */
    public Page<T> build(String statementId, Map map, Integer pageindex, Integer pagesize,
                         ReplicableSqlSessionFactory sqlSessionFactory, boolean sqlinjectionCheckFlg) throws QuamerenException {
        try {
            // Normalises the paging arguments before use, so for example pageindex -1 with
            // pagesize 0 becomes page 0 of size 10.
            if (pageindex == null || pageindex < 0) {
                pageindex = DEFAULT_PAGE_INDEX;
            }

            if (pagesize == null || pagesize <= 0) {
                pagesize = DEFAULT_PAGE_SIZE;
            }

            // Converts the zero-based page number into a row offset, so pageindex 2 with pagesize
            // 10 gives 20.
            Integer calcStart = pageindex * pagesize;

            // get total count
            int totalCount = (Integer) ComplexQueryUtil.getResult(statementId,
                    ComplexQueryOperType.COUNT,
                    map,
                    calcStart,
                    pagesize,
                    sqlSessionFactory,
                    sqlinjectionCheckFlg).get(0);

            // get page data
            List<Map> sources = ComplexQueryUtil.getResult(statementId,
                    ComplexQueryOperType.LIMIT,
                    map,
                    calcStart,
                    pagesize,
                    sqlSessionFactory,
                    sqlinjectionCheckFlg);

            // The count comes from the unfiltered COUNT query, so when a filter removes rows the
            // page can hold fewer items than totalCount implies.
            return this.build(totalCount, calcStart, pagesize, sources);
        } catch (QuamerenException e) {
            // Rethrown unchanged so that a BadRequestException raised by the size checks keeps its
            // own type instead of being wrapped as an internal error.
            throw e;
        } catch (Exception ex) {
            throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), ex);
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
        // Builds a page with no items and a total of zero, after applying the same offset and size
        // checks as the protected build; clazz is not read.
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

            // The empty list is set explicitly so callers see an empty item list rather than
            // whatever Page holds by default.
            List<T> items = new ArrayList<T>(0);
            pager.setItems(items);

            return pager;
        }
    }

    /**
     * Shared tail of every build path: start is a row offset, not a page index, and count must lie
     * between 1 and 2000. A larger page size passes normalisation in the public build and is
     * rejected here with a BadRequestException.
     */
    protected Page<T> build(int totalCount, int start, int count, List<Map> sources) throws QuamerenException {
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

            // Keeps only rows for which filter.filter returns false, so the filter's true result
            // means "exclude".
            List<Map> filteredItems = new ArrayList<Map>();
            if (filter != null) {
                for (Map src : sources) {
                    if (!filter.filter(src)) {
                        filteredItems.add(src);
                    }
                }
            } else {
                // Without a filter the original list is used directly rather than copied.
                filteredItems = sources;
            }

            Page<T> pager = new Page<T>();

            try {
                pager.setTotalCount(totalCount);
                int startPageIndex = Page.getStartPageIndex(start, count);
                pager.setPage(startPageIndex);
                int totalPageCount = Page.getTotalPageCount(totalCount, count);
                pager.setTotalPages(totalPageCount);

                // A null sources list leaves the page's items unset instead of producing an empty
                // list.
                if (sources != null) {
                    // Sized to count because a page holds at most count rows.
                    List<T> mappedItems = new ArrayList<T>(count);

                    for (Map source : filteredItems) {
                        mappedItems.add(converter.convert(source));
                    }

                    pager.setItems(mappedItems);
                }

                return pager;
            } catch (Exception e) {
                throw new InternalErrorException(new ExceptionError("common", "数据库操作失败: 无法获取列表"), e);
            }
        }
    }

    /**
     * Maps one MyBatis row map to the page's item type.
     */
    public interface Converter<T> {
        T convert(Map source);
    }

    /**
     * In this interface Map is a type parameter name, not java.util.Map, so the item type is
     * whatever the implementer binds it to; the builder's field binds it to the raw java.util.Map.
     */
    public interface Filter<Map> {
        boolean filter(Map item);
    }
}
