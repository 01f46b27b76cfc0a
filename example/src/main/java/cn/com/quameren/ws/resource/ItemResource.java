/*
 * Serves Item under /item through the inherited datatables resource, choosing which property a
 * search matches and which fields the sort columns pick.
 */
package cn.com.quameren.ws.resource;

import cn.com.quameren.ws.model.Item;
import cn.com.quameren.ws.service.ItemManager;

import javax.ws.rs.Path;

import net.sf.json.JSONArray;

@Path("item")
public class ItemResource extends DatatableEnhancedResource<Item, ItemManager> {

    public ItemResource() {
        super(Item.class);
    }

    @Override
    protected String[] getSearchProperties() {
        return new String[] { "name" };
    }

    @Override
    protected String[] getOrderFields() {
        // The datatables test sorts by iSortCol_0=1 and gets names in order; with 0 it gets
        // creation order, which fits id and name.
        return new String[] { "id", "name" };
    }

    @Override
    protected void dumpValues(Item object, JSONArray values) {
        // Cells after the inherited checkbox cell: the name, then the formatted creation date.
        values.add(object.getName());
        values.add(formatDate(object.getCreated()));
    }
}
