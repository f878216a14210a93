/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field; with ignore = true the field gets no column and is never saved or read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only ignore exists; LitePal's Column also has nullable, unique and defaultValue.
     */
    boolean ignore() default false;
}
