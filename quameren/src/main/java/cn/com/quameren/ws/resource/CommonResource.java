/*
 * Shared base for resources, supplying ContainException, which walks an exception's cause chain
 * and reports whether some link's class is exactly the given class.
 */
package cn.com.quameren.ws.resource;

public class CommonResource {

    /**
     * 寻找触发异常链中是否有指定类型的异常
     * 
     * @param e 异常链中的某个异常
     * @param exceptionClazz 搜索的异常类的类型
     */
    public Boolean ContainException(Throwable e, Class<?> exceptionClazz) {
        while (e != null) {
            if (e.getClass() == exceptionClazz) {
                return true;
            }
            else {
                // 向上查找异常链
                e = e.getCause();
            }
        }
        return false;
    }
}
