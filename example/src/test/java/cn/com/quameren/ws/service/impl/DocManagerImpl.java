/*
 * Ties the Doc model to its mapper: Guice injects a DocMapper, and the constructor hands it, with
 * the Doc and DocMapper classes, to GenericBaseManager.
 */
package cn.com.quameren.ws.service.impl;

import cn.com.quameren.ws.ibatis.mapper.DocMapper;
import cn.com.quameren.ws.model.Doc;
import cn.com.quameren.ws.service.DocManager;

import com.google.inject.Inject;

public class DocManagerImpl extends GenericBaseManager<Doc, Long> implements DocManager {

    @Inject
    public DocManagerImpl(DocMapper mapper) {
        super(mapper, Doc.class, DocMapper.class);
    }
}
