/*
 * Checks PageBuilder, which turns a total count, a start row, a page size and one page of rows
 * into a Page, mapping each row through its Converter. The tests fix how the page number and page
 * count are derived, and which start and count values are refused with status 400.
 */
package cn.com.quameren.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.util.Page;
import cn.com.quameren.ws.model.BaseDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PageBuilderTest {

    /**
     * Each row maps to its id, so page items can be compared as plain longs.
     */
    private final PageBuilder<BaseDataObject, Long> builder = new PageBuilder<BaseDataObject, Long>(
            new PageBuilder.Converter<BaseDataObject, Long>() {
                @Override
                public Long convert(BaseDataObject source) {
                    return source.getId();
                }
            });

    private BaseDataObject object(long id) {
        BaseDataObject object = new BaseDataObject();
        object.setId(id);
        return object;
    }

    @Test
    public void pageOfARowAndPagesRoundedUp() {
        // The page is the start divided by the count, 20/10 giving 2; total pages round up, 25/10
        // giving 3.
        Page<Long> page = builder.build(25, 20, 10, Arrays.asList(object(21), object(22)));
        assertEquals(25, page.getTotalCount());
        assertEquals(2, page.getPage());
        assertEquals(3, page.getTotalPages());
        assertEquals(Arrays.asList(21L, 22L), page.getItems());

        assertEquals(2, builder.build(20, 0, 10, new ArrayList<BaseDataObject>()).getTotalPages());
        // A count of 2000 is still accepted, and a total of zero gives zero pages.
        assertEquals(0, builder.build(0, 0, 2000, new ArrayList<BaseDataObject>()).getTotalPages());

        // An empty result still takes its page from start and count, 30/10 giving 3, but reports
        // zero pages and no items.
        Page<Object> empty = PageBuilder.buildEmptyResult(Object.class, 30, 10);
        assertEquals(3, empty.getPage());
        assertEquals(0, empty.getTotalPages());
        assertEquals(0, empty.getItems().size());
    }

    @Test
    public void badStartOrCountIsABadRequest() {
        List<BaseDataObject> none = new ArrayList<BaseDataObject>();
        // Each pair is start and count: a negative start, a zero or negative count and a count
        // above 2000 are all refused.
        int[][] cases = { { -1, 10 }, { 0, 0 }, { 0, -5 }, { 0, 2001 } };
        for (int[] c : cases) {
            try {
                builder.build(0, c[0], c[1], none);
                fail(Arrays.toString(c));
            } catch (BadRequestException expected) {
                assertEquals(400, expected.getStatus());
            }
        }
        try {
            PageBuilder.buildEmptyResult(Object.class, -1, 10);
            fail();
        } catch (BadRequestException expected) {
        }
    }
}
