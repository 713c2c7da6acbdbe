/*
 * Marks methods for interception at runtime, carrying a priority that defaults to -1 when not
 * given.
 */
package com.veldanix.jmb.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdMethodCallBack {
    int priority() default -1;
}
