/*
 * Base bean for model objects, holding a Long id and created, updated and deleted dates; all of
 * them are nullable and set only through plain setters.
 */
package cn.com.quameren.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 所有模型对象的基类：主键及创建、更新、逻辑删除时间
 *
 */
public class BaseDataObject implements Serializable {

    /**
     * Fixed so that serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -4420410385474389532L;

    private Long id;

    /**
     * Getters and setters share the caller's mutable Date instances without copying them.
     */
    private Date created;

    private Date updated;

    private Date deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getDeleted() {
        return deleted;
    }

    public void setDeleted(Date deleted) {
        this.deleted = deleted;
    }
}
