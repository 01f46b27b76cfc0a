/*
 * Service contract for Item CRUD with Long ids, implemented by ItemManagerImpl.
 */
package cn.com.quameren.ws.service;

import cn.com.quameren.ws.model.Item;

public interface ItemManager extends CRUDManager<Item, Long> {
}
