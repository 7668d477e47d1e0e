/*
 * Marks a method with an int isResolve value, default 1, kept at runtime so reflection can read
 * it.
 */
package com.torbelor.donghang.oaz6.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description:处理请求
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResolveInject {

    int isResolve() default 1;

}
