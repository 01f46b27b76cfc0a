/*
 * Test model with a title and an integer security domain, stored in the doc table that DataLayerIT
 * re-creates.
 */
package cn.com.quameren.ws.model;

/** A tenant-scoped model: GenericBaseManager limits it to the caller's security domain. */
public class Doc extends BaseDataObject {
    private static final long serialVersionUID = 1L;
    private String title;
    /**
     * If left null on insert, it is filled from the caller's context, as tenantScoping shows with
     * 20001.
     */
    private Integer securityDomain;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(Integer securityDomain) {
        this.securityDomain = securityDomain;
    }
}
