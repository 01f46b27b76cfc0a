/*
 * Stand-in for the sign-in service's tenant context: the security domain of the signed-in caller.
 */
package cn.com.quameren.sae.context;

public class SAEContext {

    private final int securityDomain;

    public SAEContext(int securityDomain) {
        this.securityDomain = securityDomain;
    }

    public int getSecurityDomain() {
        return securityDomain;
    }
}
