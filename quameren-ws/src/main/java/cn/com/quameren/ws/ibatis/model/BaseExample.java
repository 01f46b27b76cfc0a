/*
 * Collects query conditions for a mapper. The constructor copies property-to-column pairs from a
 * MyBatis result map. Each Criteria made by or() adds Criterion objects whose condition text is a
 * mapped column plus an operator, while the value is kept separate. Criteria is an inner class so
 * that its methods share the column map of the example that created it. Ordering, offset and count
 * are plain fields that the caller sets.
 */
package cn.com.quameren.ws.ibatis.model;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;

/**
 * 通用查询例子：由结果映射得到属性与列的对应关系，各Criteria之间为OR，Criteria内的条件之间为AND。
 * 条件中只出现结果映射中的列名，值一律作为参数传给SQL。
 *
 */
public class BaseExample {

    /**
     * Maps property name to column name; getColumn rejects any property not present here.
     */
    private final Map<String, String> columns = new HashMap<String, String>();

    /**
     * Kept in the order or() was called; each entry is one OR branch.
     */
    private final List<Criteria> oredCriteria = new ArrayList<Criteria>();

    private String orderByClause;

    private Integer limitStart;

    private Integer limitCount;

    public BaseExample(ResultMap resultMap) {
        for (ResultMapping mapping : resultMap.getResultMappings()) {
            // A mapping that lacks either a property or a column cannot translate a property, so
            // it is skipped.
            if (mapping.getProperty() != null && mapping.getColumn() != null) {
                columns.put(mapping.getProperty(), mapping.getColumn());
            }
        }
    }

    /**
     * 增加一组与其他组为OR关系的条件
     */
    public Criteria or() {
        Criteria criteria = new Criteria();
        // The empty Criteria is registered before the caller fills it, so an or() that is never
        // filled still leaves an entry whose isValid() is false.
        oredCriteria.add(criteria);
        return criteria;
    }

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public Integer getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(Integer limitStart) {
        this.limitStart = limitStart;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    private String getColumn(String property) {
        String column = columns.get(property);
        // Unknown properties fail here, so only column names from the result map ever reach the
        // condition text; for example, "name" throws when only id and deleted are mapped.
        if (column == null) {
            throw new IllegalArgumentException("属性[" + property + "]在结果映射中没有对应的列");
        }
        return column;
    }

    public class Criteria {

        private final List<Criterion> criteria = new ArrayList<Criterion>();

        public boolean isValid() {
            // An empty group has no conditions to join.
            return criteria.size() > 0;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        public Criteria andPropertyEqualTo(Object value, String property) {
            // With id mapped to column id, the condition text is "id =", and the value 5 stays in
            // the value field.
            criteria.add(new Criterion(getColumn(property) + " =", value));
            return this;
        }

        public Criteria andPropertyLike(Object value, String property) {
            criteria.add(new Criterion(getColumn(property) + " like", value));
            return this;
        }

        public Criteria andPropertyIn(List<?> values, String property) {
            // The whole list is stored as one value; isListValue() tells it apart from single
            // values.
            criteria.add(new Criterion(getColumn(property) + " in", values));
            return this;
        }

        /**
         * 对象中每个有值且有对应列的属性作为相等条件
         */
        public Criteria andObjectByExample(Object object) {
            try {
                // The descriptors include the getClass-derived "class" property, which is dropped
                // unless the column map contains it.
                for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(object)) {
                    String property = descriptor.getName();
                    if (columns.containsKey(property) && descriptor.getReadMethod() != null) {
                        Object value = PropertyUtils.getProperty(object, property);
                        // Null properties add no condition, so an example object whose fields are
                        // all null yields a Criteria whose isValid() is false.
                        if (value != null) {
                            andPropertyEqualTo(value, property);
                        }
                    }
                }
                return this;
            } catch (Exception e) {
                // Checked reflection exceptions are rethrown unchecked, with the cause kept.
                throw new IllegalArgumentException("无法读取例子对象的属性", e);
            }
        }
    }

    /**
     * Immutable pair of condition text and value; the package-private constructor means only code
     * in this package creates instances.
     */
    public static class Criterion {

        private final String condition;

        private final Object value;

        Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        /**
         * 列名及运算符，如 "name like"
         */
        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public boolean isListValue() {
            // Only a java.util.List counts; arrays and other collections report false.
            return value instanceof List;
        }
    }
}
