/*
 * Builds a BaseExample from an in-memory MyBatis result map that maps id to id and deleted to
 * deleted_at, with no database involved. The tests check that conditions carry the mapped column
 * and operator while values stay separate. They also check that andObjectByExample skips null and
 * unmapped properties, and that naming an unmapped property throws.
 */
package cn.com.quameren.ws.ibatis.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.quameren.ws.model.BaseDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.junit.Test;

public class BaseExampleTest {

    /** name is a property the result map does not map */
    public static class Named extends BaseDataObject {
        private static final long serialVersionUID = 1L;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private BaseExample example() {
        Configuration configuration = new Configuration();
        List<ResultMapping> mappings = new ArrayList<ResultMapping>();
        // The Builder arguments are configuration, property, column and Java type; here property
        // id maps to column id.
        mappings.add(new ResultMapping.Builder(configuration, "id", "id", Long.class).build());
        // Property and column differ here so the tests can see that the condition text uses the
        // column, not the property.
        mappings.add(new ResultMapping.Builder(configuration, "deleted", "deleted_at", Object.class).build());
        return new BaseExample(new ResultMap.Builder(configuration, "ResultMapNamed", Named.class, mappings).build());
    }

    @Test
    public void criteriaUseTheMappedColumnAndKeepValuesApart() {
        BaseExample example = example();
        // Both calls chain on one Criteria, so first holds an equality condition and an IN
        // condition.
        BaseExample.Criteria first = example.or().andPropertyEqualTo(5L, "id").andPropertyIn(Arrays.asList(1, 2), "id");
        example.or().andPropertyLike("%x%", "deleted");

        assertEquals(2, example.getOredCriteria().size());
        BaseExample.Criterion equal = first.getCriteria().get(0);
        assertEquals("id =", equal.getCondition());
        assertEquals(5L, equal.getValue());
        assertFalse(equal.isListValue());
        // Arrays.asList produces a List, so this value reports as a list value.
        assertTrue(first.getCriteria().get(1).isListValue());
        assertEquals("deleted_at like", example.getOredCriteria().get(1).getCriteria().get(0).getCondition());
    }

    @Test
    public void objectByExampleTakesOnlyNonNullMappedProperties() {
        Named object = new Named();
        // id is set and mapped, name is set but unmapped, and the dates stay null, so exactly one
        // condition is expected.
        object.setId(7L);
        object.setName("not mapped");
        BaseExample.Criteria criteria = example().or().andObjectByExample(object);
        assertEquals(1, criteria.getCriteria().size());
        assertEquals("id =", criteria.getCriteria().get(0).getCondition());
        // A fresh or() with nothing added is not valid.
        assertFalse(example().or().isValid());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unmappedPropertyIsAnError() {
        // Named has a name property, but the result map does not map it, so getColumn throws.
        example().or().andPropertyEqualTo("x", "name");
    }
}
