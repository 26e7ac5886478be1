package server.vars;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that specifies variable stats.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Var{
	/** The variable name. */
	String name();

	/** Only valid for integer and float typed vars. */
	float min() default Integer.MIN_VALUE;
	/** Only valid for integer and float typed vars. */
	float max() default Integer.MAX_VALUE;

	/**
	 * SVar does not read this flag. Its bounds and syncing come only from min, max and synced.
	 */
	boolean nonDefault() default false;

	/** Whether to sync this value to the client. */
	boolean synced() default false;
}
