package cn.com.quameren.ws.util;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.util.DateFormater;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.jasypt.commons.CommonUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameter helper
 * 
 */
public class ParamUtil {

    /** logger */
    private static final transient Logger LOGGER = LoggerFactory.getLogger(ParamUtil.class);

    /**
     * get param from JSONObject. if not exist, then exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @return param value
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static String getString(final JSONObject params, final String name)
            throws BadRequestException {
        return getString(params, name, false);
    }

    /**
     * get param from JSONObject. if not exist, then exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @param alias
     *            param alias
     * @return param value
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static String getString(final JSONObject params, final String name, final String alias)
            throws BadRequestException {
        return getString(params, name, alias, false);
    }

    /**
     * get param from JSONObject. if not exist, then exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @param clean
     *            if true, then remove parameter xss
     * @return param value
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static String getString(final JSONObject params, final String name, final boolean clean)
            throws BadRequestException {
        return getString(params, name, null, clean);
    }

    /**
     * get param from JSONObject. if not exist, then exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @param alias
     *            param alias
     * @param clean
     *            if true, then remove parameter xss
     * @return param value
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static String getString(final JSONObject params, final String name, final String alias,
            final boolean clean) throws BadRequestException {

        // param check
        check(params, name, alias);

        String value = params.getString(name);
        String printMsg = "对不起，数据项不能为空";

        // not empty check
        if (CommonUtils.isEmpty(value)) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("请求数据中的参数%s值是空值", name));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不能为空";
            }

            throw new BadRequestException("common", printMsg);
        }

        // remove xss attack
        if (clean) {
            value = Jsoup.clean(value, Whitelist.basic());
        }

        return value;
    }

    /**
     * get optional string
     * 
     * @param params
     *            params
     * @param name
     *            name
     * @param clean
     *            clean xss
     * @return string. null, if no exist
     * @throws BadRequestException
     *             bad request
     */
    public static String getOptionalString(final JSONObject params, final String name,
            final boolean clean) throws BadRequestException {

        String value = null;

        if (params.containsKey(name)) {
            value = params.getString(name);
        }

        // remove xss attack
        if (clean && value != null) {
            value = Jsoup.clean(value, Whitelist.basic());
        }

        return value;
    }

    /**
     * get JSONArray from json parameter
     * 
     * @param params
     *            JSONObject
     * @param name
     *            JSONArray parameter name
     * @return JSONArray
     * @throws BadRequestException
     *             param is not exist, or null
     */
    public static JSONArray getJSONArray(final JSONObject params, final String name)
            throws BadRequestException {
        return getJSONArray(params, name, null);
    }

    /**
     * get JSONArray from json parameter
     * 
     * @param params
     *            JSONObject
     * @param name
     *            JSONArray parameter name
     * @param alias
     *            alias
     * @return JSONArray
     * @throws BadRequestException
     *             param is not exist, or null
     */
    public static JSONArray getJSONArray(final JSONObject params, final String name,
            final String alias) throws BadRequestException {

        // param check
        check(params, name, alias);

        JSONArray value = params.getJSONArray(name);
        String printMsg = "对不起，数据项不能为空";

        // not empty check
        if (value == null) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("请求数据中的JSONArray参数%s值是空值", name));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不能为空";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * get JSONObject from json parameter
     * 
     * @param params
     *            JSONObject
     * @param name
     *            JSONObject parameter name
     * @return JSONObject
     * @throws BadRequestException
     *             param is not exist, or null
     */
    public static JSONObject getJSONObject(final JSONObject params, final String name)
            throws BadRequestException {
        return getJSONObject(params, name, null);
    }

    /**
     * get JSONObject from json parameter
     * 
     * @param params
     *            JSONObject
     * @param name
     *            JSONObject parameter name
     * @param alias
     *            alias
     * @return JSONObject
     * @throws BadRequestException
     *             param is not exist, or null
     */
    public static JSONObject getJSONObject(final JSONObject params, final String name,
            final String alias) throws BadRequestException {

        // param check
        check(params, name, alias);

        JSONObject value = params.getJSONObject(name);
        String printMsg = "对不起，数据项不能为空";

        // not empty check
        if (value == null) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("请求数据中的JSONObjec参数%s值是空值", name));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不能为空";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * check param. if param is not exist, then throw a bad request exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static void check(final JSONObject params, final String name) throws BadRequestException {
        check(params, name, null);
    }

    /**
     * check param. if param is not exist, then throw a bad request exception
     * 
     * @param params
     *            JSONObject
     * @param name
     *            param name
     * @param alias
     *            param alias
     * @throws BadRequestException
     *             parameter is not exist
     */
    public static void check(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String printMsg = "对不起，数据项不能为空";

        // json object contains parameter
        if (!params.containsKey(name)) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("请求数据中没有参数%s", name));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不能为空";
            }

            throw new BadRequestException("common", printMsg);
        }
    }

    /**
     * get integer param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return int value
     */
    public static int getInteger(final JSONObject params, final String name)
            throws BadRequestException {
        return getInteger(params, name, null);
    }

    /**
     * get integer param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            parameter alias
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return int value
     */
    public static int getInteger(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        int value = 0;
        String printMsg = "对不起，数据项不是合法的正整数";

        try {

            value = Integer.parseInt(valueString);
        } catch (NumberFormatException e) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("参数[%s]的值[%s]不是合法的自然数。", name, valueString));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不是合法的正整数";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * get long param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return long value
     */
    public static long getLong(final JSONObject params, final String name)
            throws BadRequestException {
        return getLong(params, name, null);
    }

    /**
     * get long param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            parameter alias
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return long value
     */
    public static long getLong(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        long value = 0;
        String printMsg = "对不起，数据项不是合法的正整数";

        try {

            value = Long.parseLong(valueString);
        } catch (NumberFormatException e) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("参数[%s]的值[%s]不是合法的长整数。", name, valueString));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不是合法的正整数";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * get boolean param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return boolean value
     */
    public static boolean getBoolean(final JSONObject params, final String name)
            throws BadRequestException {
        return getBoolean(params, name, null);
    }

    /**
     * get boolean param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            parameter alias
     * @exception BadRequestException
     *                not exist json key or value is null
     * @return boolean value
     */
    public static boolean getBoolean(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        boolean value = false;
        String printMsg = "对不起，数据项不是合法值";

        value = valueString.equalsIgnoreCase("true");

        if (!value && !valueString.equalsIgnoreCase("false")) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("参数[%s]的值[%s]不是合法的布尔值。值为true, 或者false。", name, valueString));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不是合法值";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * get date time param. the default format is <code>yyyy-MM-dd HH:mm:ss</code>
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @throws BadRequestException
     *             not exist or value is null
     * @return Date Time
     */
    public static Date getDate(final JSONObject params, final String name)
            throws BadRequestException {
        return getDate(params, name, null);
    }

    /**
     * get date time param. the default format is <code>yyyy-MM-dd HH:mm:ss</code>
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            param alias
     * @throws BadRequestException
     *             not exist or value is null or parameter is not a valid date time
     * @return Date Time
     */
    public static Date getDate(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        Date value = null;
        String printMsg = "对不起，日期时间格式不正确。标准格式为[yyyy-MM-dd HH:mm:ss]。";

        try {

            value = DateFormater.fromChineseString(valueString);

        } catch (ParseException e) {

            LOGGER.trace(String.format("params.%s.empty", name),
                    String.format("参数[%s]的值[%s]不是合法的日期 时间。期望的格式为[yyyy-MM-dd HH:mm:ss]。", name, valueString));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "日期时间格式不正确。标准格式为[yyyy-MM-dd HH:mm:ss]。";
            }

            throw new BadRequestException("common", printMsg);
        }

        return value;
    }

    /**
     * get float v alue param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @throws BadRequestException
     *             not exist or value is null
     * @return Float value
     */
    public static float getFloat(final JSONObject params, final String name)
            throws BadRequestException {
        return getFloat(params, name, null);
    }

    /**
     * get float v alue param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            param alias
     * @throws BadRequestException
     *             not exist or value is null
     * @return Float value
     */
    public static float getFloat(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        String printMsg = "对不起，数据项不是合法的数值";

        try {

            float value = Float.parseFloat(valueString);
            return value;
        } catch (NumberFormatException e) {

            LOGGER.trace(String.format("params.%s.empty", name), String.format(
                    "参数[%s]的值[%s]不是合法的浮点数。%s。", name, valueString, e.getMessage()));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不是合法的数值";
            }

            throw new BadRequestException("common", printMsg);
        }
    }

    /**
     * get double v alue param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @throws BadRequestException
     *             not exist or value is null
     * @return double value
     */
    public static double getDouble(final JSONObject params, final String name)
            throws BadRequestException {
        return getDouble(params, name, null);
    }

    /**
     * get double v alue param
     * 
     * @param params
     *            params
     * @param name
     *            parameter name
     * @param alias
     *            param alias
     * @throws BadRequestException
     *             not exist or value is null
     * @return double value
     */
    public static double getDouble(final JSONObject params, final String name, final String alias)
            throws BadRequestException {

        String valueString = getString(params, name, alias);
        String printMsg = "对不起，数据项不是合法的数值";

        try {

            double value = Double.parseDouble(valueString);
            return value;
        } catch (NumberFormatException e) {

            LOGGER.trace(String.format("params.%s.empty", name), String.format(
                    "参数[%s]的值[%s]不是合法的双精度浮点数。%s。", name, valueString, e.getMessage()));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不是合法的数值";
            }

            throw new BadRequestException("common", printMsg);
        }
    }

    /**
     * param为null或“”时抛出异常；否则按照utf8编码，判断param的字节数不超过maxLen。
     * 
     * @param param
     *            param
     * @param maxLen
     *            max byte length
     * @throws QuamerenException
     *             param is empty or too long
     */
    public static void checkParamLength(String param, int maxLen) throws QuamerenException {
        checkParamLength(param, maxLen, null);
    }

    /**
     * param为null或“”时抛出异常；否则按照utf8编码，判断param的字节数不超过maxLen。
     * 
     * @param param
     *            param
     * @param maxLen
     *            max byte length
     * @param alias
     *            alias
     * @throws QuamerenException
     *             param is empty or too long
     */
    public static void checkParamLength(String param, int maxLen, String alias)
            throws QuamerenException {

        String printMsg = "对不起，数据项不能为空";

        if (param != null && !param.equals("")) {

            int utf8Len = -1;
            printMsg = "对不起，数据项长度过长";

            try {

                utf8Len = param.getBytes("UTF-8").length;

                if (utf8Len > maxLen) {
                    LOGGER.trace(String.format("%s.isEmpty()", param), String.format(
                            "参数[%s]的字节长度[%s]超过数据库允许的最大字节长度[%s]。", param, utf8Len, maxLen));
                    if (StringUtils.isNotBlank(alias)) {
                        printMsg = "对不起，" + alias + "长度过长";
                    }
                    throw new BadRequestException("common", printMsg);
                }

            } catch (UnsupportedEncodingException e) {
                throw new InternalErrorException("common", e.getMessage());
            }

        } else {

            LOGGER.trace(String.format("%s.isEmpty()", param), String.format("参数[%s]为空", param));

            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "不能为空";
            }

            throw new BadRequestException("common", printMsg);
        }
    }

    /**
     * 判断param的字符长度小于等于maxLen
     * 
     * @param param
     *            param
     * @param maxLen
     *            maxlength
     * @throws QuamerenException
     *             QuamerenException
     */
    public static void ensureStrlenMax(String param, int maxLen) throws QuamerenException {
        ensureStrlenMax(param, maxLen, null);
    }

    /**
     * 判断param的字符长度小于等于maxLen
     * 
     * @param param
     *            param
     * @param maxLen
     *            maxlength
     * @param alias
     *            alias
     * @throws QuamerenException
     *             QuamerenException
     */
    public static void ensureStrlenMax(String param, int maxLen, String alias)
            throws QuamerenException {

        String printMsg = "对不起，数据项长度过长";

        if (param != null && param.length() > maxLen) {
            LOGGER.trace(String.format("%s.isEmpty()", param), String.format(
                    "参数[%s]的长度[%s]大于最大长度[%s]。", param, param.length(), maxLen));
            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "长度过长";
            }
            throw new BadRequestException("common", printMsg);
        }
    }

    /**
     * 判断param的字符长度大于等于minLen
     * 
     * @param param
     *            param
     * @param minLen
     *            minlength
     * @throws QuamerenException
     *             QuamerenException
     */
    public static void ensureStrlenMin(String param, int minLen) throws QuamerenException {
        ensureStrlenMin(param, minLen, null);
    }

    /**
     * 判断param的字符长度大于等于minLen
     * 
     * @param param
     *            param
     * @param minLen
     *            minlength
     * @param alias
     *            alias
     * @throws QuamerenException
     *             QuamerenException
     */
    public static void ensureStrlenMin(String param, int minLen, String alias)
            throws QuamerenException {

        String printMsg = "对不起，数据项长度过短";

        if (param != null && param.length() < minLen) {
            LOGGER.trace(String.format("%s.isEmpty()", param), String.format(
                    "参数[%s]的长度[%s]小于最小长度[%s]。", param, param.length(), minLen));
            if (StringUtils.isNotBlank(alias)) {
                printMsg = "对不起，" + alias + "长度过短";
            }
            throw new BadRequestException("common", printMsg);
        }
    }

}
