package retrofit2.ext;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Retrofit method whose body is a {@link retrofit2.ext.bean.StdResponse} envelope; {@link
 * StandardResponseConverters} then fails the call with a {@link BizFailureException} when the envelope says
 * <tt>success=false</tt>.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StandardResponse {
}
