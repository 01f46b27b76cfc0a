/*
 * Checks ParamUtil's typed reads from a JSON object of request parameters, along with its length
 * checks. Each failure is a BadRequestException whose Chinese message names the alias when one is
 * passed and falls back to 数据项 otherwise, so the tests compare messages exactly.
 */
package cn.com.quameren.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.util.DateFormater;

import java.util.concurrent.Callable;

import net.sf.json.JSONObject;

import org.junit.Test;

public class ParamUtilTest {

    /**
     * Shared fixture: name holds markup with a script, empty is an empty string, num and word are
     * a valid and an invalid number, flag is an upper-case boolean and when is a date in the
     * standard pattern.
     */
    private final JSONObject params = JSONObject.fromObject("{\"name\":\"<b>x</b><script>y</script>\","
            + "\"empty\":\"\",\"num\":\"12\",\"word\":\"abc\",\"flag\":\"TRUE\",\"when\":\"2020-01-02 03:04:05\"}");

    /**
     * Passes only when the call throws BadRequestException with exactly this message; a normal
     * return fails the test, and any other exception propagates.
     */
    private void assertBadRequest(String message, Callable<?> call) throws Exception {
        try {
            call.call();
            throw new AssertionError("expected: " + message);
        } catch (BadRequestException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void presentValuesAreReadAndCleaned() throws Exception {
        // Passing true cleans the value, keeping the bold tag and dropping the script.
        assertEquals("<b>x</b>", ParamUtil.getString(params, "name", true));
        assertEquals(12, ParamUtil.getInteger(params, "num"));
        assertEquals(12L, ParamUtil.getLong(params, "num", "编号"));
        assertEquals(12.0, ParamUtil.getDouble(params, "num"), 0);
        // Upper-case TRUE is accepted as true.
        assertTrue(ParamUtil.getBoolean(params, "flag"));
        assertEquals("2020-01-02 03:04:05", DateFormater.toChineseString(ParamUtil.getDate(params, "when")));
        // An optional read of an absent name gives null instead of failing.
        assertEquals(null, ParamUtil.getOptionalString(params, "absent", true));
    }

    @Test
    public void missingAndEmptyValuesNameTheAliasWhenGiven() throws Exception {
        // An absent key and an empty string fail in the same way, with the alias put into the
        // message when one is passed.
        for (final String name : new String[] { "absent", "empty" }) {
            assertBadRequest("对不起，数据项不能为空", new Callable<Object>() {
                public Object call() throws QuamerenException {
                    return ParamUtil.getString(params, name);
                }
            });
            assertBadRequest("对不起，名称不能为空", new Callable<Object>() {
                public Object call() throws QuamerenException {
                    return ParamUtil.getString(params, name, "名称");
                }
            });
            assertBadRequest("对不起，编号不能为空", new Callable<Object>() {
                public Object call() throws QuamerenException {
                    return ParamUtil.getLong(params, name, "编号");
                }
            });
        }
        assertBadRequest("对不起，数据项不能为空", new Callable<Object>() {
            public Object call() throws QuamerenException {
                // An empty string fails the length check with the same empty-value message.
                ParamUtil.checkParamLength("", 5);
                return null;
            }
        });
    }

    @Test
    public void malformedValuesAreBadRequests() throws Exception {
        assertBadRequest("对不起，数据项不是合法的正整数", new Callable<Object>() {
            public Object call() throws QuamerenException {
                return ParamUtil.getInteger(params, "word");
            }
        });
        assertBadRequest("对不起，年龄不是合法的正整数", new Callable<Object>() {
            public Object call() throws QuamerenException {
                return ParamUtil.getInteger(params, "word", "年龄");
            }
        });
        assertBadRequest("对不起，开关不是合法值", new Callable<Object>() {
            public Object call() throws QuamerenException {
                return ParamUtil.getBoolean(params, "word", "开关");
            }
        });
        assertBadRequest("对不起，数据项不是合法的数值", new Callable<Object>() {
            public Object call() throws QuamerenException {
                return ParamUtil.getFloat(params, "word");
            }
        });
        assertBadRequest("对不起，日期时间格式不正确。标准格式为[yyyy-MM-dd HH:mm:ss]。", new Callable<Object>() {
            public Object call() throws QuamerenException {
                return ParamUtil.getDate(params, "word");
            }
        });
        assertBadRequest("对不起，备注长度过长", new Callable<Object>() {
            public Object call() throws QuamerenException {
                // Length here is not a plain count of characters: 2 Chinese characters exceed a
                // limit of 5 yet fit within 6.
                ParamUtil.checkParamLength("中文", 5, "备注");
                return null;
            }
        });
        ParamUtil.checkParamLength("中文", 6);
        assertBadRequest("对不起，数据项长度过短", new Callable<Object>() {
            public Object call() throws QuamerenException {
                ParamUtil.ensureStrlenMin("ab", 3);
                return null;
            }
        });
        // A null string passes the maximum check.
        ParamUtil.ensureStrlenMax(null, 1);
        // Lower-case false reads as false, while text like abc is refused.
        assertFalse(ParamUtil.getBoolean(JSONObject.fromObject("{\"f\":\"false\"}"), "f"));
    }
}
