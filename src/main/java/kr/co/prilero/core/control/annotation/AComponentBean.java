package kr.co.prilero.core.control.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a component for ContextLoader's class-path scan. It is kept at run time, the
 * only retention that Spring's AnnotationTypeFilter reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AComponentBean {
}
