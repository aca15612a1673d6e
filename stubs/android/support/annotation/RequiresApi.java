package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.CONSTRUCTOR;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.CLASS;

/**
 * 替身：support-annotations 的 RequiresApi，只有调用处写的 api 参数。
 */
@Retention(CLASS)
@Target({TYPE, METHOD, CONSTRUCTOR})
public @interface RequiresApi {
    // Unlike the support library's RequiresApi, there is no value() element and api has no
    // default.
    int api();
}
