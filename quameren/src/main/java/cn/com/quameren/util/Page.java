/*
 * Holds one page of results with its total row count, page index and page count, along with static
 * helpers for the page arithmetic; callers set all of the fields.
 */
package cn.com.quameren.util;

import java.util.List;

/**
 * 分页结果
 *
 */
public class Page<T> {

    private int totalCount;

    private int page;

    private int totalPages;

    private List<T> items;

    /**
     * 第start行(从0开始)所在的页码(从0开始)
     */
    public static int getStartPageIndex(int start, int count) {
        // Integer division: start 25 with count 10 gives page 2; a count of 0 throws
        // ArithmeticException.
        return start / count;
    }

    /**
     * 容纳totalCount条需要的页数
     */
    public static int getTotalPageCount(int totalCount, int count) {
        // Ceiling division: 25 rows at 10 per page gives (25+9)/10 = 3 pages, and zero rows give
        // 0.
        return (totalCount + count - 1) / count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
