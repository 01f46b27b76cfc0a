/*
 * Rejects a request with a ForbiddenException, code request.deny, unless the remote address
 * matches the regex.
 */
package cn.com.quameren.util.auth;

import cn.com.quameren.exception.ForbiddenException;
import cn.com.quameren.exception.QuamerenException;

import javax.servlet.http.HttpServletRequest;

public class RequestVarificationUtil {

    /**
     * 客户端地址与regex不匹配时拒绝请求
     */
    public static void varifyRequest(HttpServletRequest request, String regex) throws QuamerenException {
        String address = request.getRemoteAddr();
        // String.matches requires the whole address to match; for example, 10\.0\..* accepts
        // 10.0.3.4. A null address is refused.
        if (address == null || !address.matches(regex)) {
            throw new ForbiddenException("request.deny", String.format("客户端地址[%s]无权访问", address));
        }
    }
}
