/*
 * Service contract for Doc CRUD with Long ids, used by the tenant-scoping test.
 */
package cn.com.quameren.ws.service;

import cn.com.quameren.ws.model.Doc;

public interface DocManager extends CRUDManager<Doc, Long> {
}
