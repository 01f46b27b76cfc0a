/*
 * Item data object that adds a name to the base fields (id, created, updated, deleted).
 */
package cn.com.quameren.ws.model;

/**
 * 示例应用的数据对象
 *
 */
public class Item extends BaseDataObject {

    private static final long serialVersionUID = 2184609837455521076L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
