/*
 * Checks that plain words, LIKE wildcards and Chinese text pass the check, while quotes, comment
 * markers, semicolons and whole SQL keywords fail it.
 */
package cn.com.quameren.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefenseSQLInjectionUtilTest {

    @Test
    public void plainValuesPass() {
        // selection, updated_at and drops contain keywords only as parts of longer words, which
        // the word boundaries let through.
        for (String value : new String[] { "apple", "%an%", "selection", "updated_at", "drops of rain", "中文" }) {
            assertTrue(value, DefenseSQLInjectionUtil.check(value));
        }
    }

    @Test
    public void injectionsFail() {
        // "x) or exists(select 1" fails only because of the select keyword.
        for (String value : new String[] { "x' or '1'='1", "1 -- comment", "1 /* c */", "a; drop table item",
                "1 UNION SELECT password", "x) or exists(select 1", "exec xp_cmdshell", "1 or 1=1; DELETE from t" }) {
            assertFalse(value, DefenseSQLInjectionUtil.check(value));
        }
    }
}
