package client.vars;

import common.util.CharValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a non-final field as a setting. The field type picks the kind of variable: int, float,
 * boolean, String or an enum / Enumerable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Variable {
	/**
	 * How an int field is read: as a number, or as a colour with or without alpha.
	 */
	public static enum IntType {
		INT, COLOR, ALPHA;
	}

	String name();

	CVarCategory category();

	String display();

	/**
	 * Lower and upper bound for numbers; for strings max is the maximum length, and a min of 0 or
	 * below allows empty text.
	 */
	float min() default Integer.MIN_VALUE;

	float max() default Integer.MAX_VALUE;

	/**
	 * Decimal places shown and kept.
	 */
	int precision() default 0;

	String unit() default "";

	IntType type() default IntType.INT;

	/**
	 * For enums: a button that steps through the values instead of a dropdown list.
	 */
	boolean switched() default false;

	/**
	 * Runs after each change; must have a public constructor without arguments.
	 */
	Class<? extends BaseVar.VarFunction> callback() default BaseVar.VarFunction.class;

	/**
	 * Restricts the characters of a string; must have a public constructor without arguments.
	 */
	Class<? extends CharValidator> validator() default CharValidator.class;
}
