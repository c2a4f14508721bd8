/*
 * Annotation kept at runtime and placed on types, giving a table name and an id name that falls
 * back to DEFAULT_ID_NAME.
 */
package com.tornetor.library.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * Value that id() returns when the annotation leaves id unset.
     */
    String DEFAULT_ID_NAME = "Id";

    /**
     * 表名
     */
    String name();

    /**
     * id
     */
    String id() default DEFAULT_ID_NAME;


}
