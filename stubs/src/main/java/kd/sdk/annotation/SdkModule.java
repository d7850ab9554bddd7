/*
 * Stand-in for the platform's SDK module declaration, kept at run time for the platform to read.
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkModule {

    String name();

    String desc() default "";

    String[] includePackages() default {};
}
