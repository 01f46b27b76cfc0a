/*
 * Runtime annotation for classes and methods holding one text value, which the discovery resource
 * reads as each endpoint's description.
 */
package cn.com.quameren.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解此类的作用是提供对各rest中的方法的描述,作用在类上面的上时描述此资源能提供的服务
 */
@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Description  {
    String  value( );
}
