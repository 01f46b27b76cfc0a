/*
 * Accepts a string only if it contains no single quote, no comment opener, no semicolon and no
 * whole listed SQL keyword, using one case-insensitive pattern.
 */
package cn.com.quameren.db;

import java.util.regex.Pattern;

/**
 * 防SQL注入检查
 *
 */
public class DefenseSQLInjectionUtil {

    /**
     * The word boundaries let "selection" pass while "select" fails.
     */
    private static final Pattern INJECTION = Pattern.compile(
            "'|--|/\\*|;|\\b(union|select|insert|update|delete|drop|truncate|alter|exec|execute)\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * @return true - 可以使用 false - 含有SQL注入
     */
    public static boolean check(String value) {
        return !INJECTION.matcher(value).find();
    }
}
