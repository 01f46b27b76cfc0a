/*
 * Implements ItemManager on the generic manager, handing it the injected mapper along with the
 * model and mapper classes.
 */
package cn.com.quameren.ws.service.impl;

import cn.com.quameren.ws.ibatis.mapper.ItemMapper;
import cn.com.quameren.ws.model.Item;
import cn.com.quameren.ws.service.ItemManager;

import com.google.inject.Inject;

public class ItemManagerImpl extends GenericBaseManager<Item, Long> implements ItemManager {

    @Inject
    public ItemManagerImpl(ItemMapper mapper) {
        super(mapper, Item.class, ItemMapper.class);
    }
}
