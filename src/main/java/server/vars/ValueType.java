/*
 * Lists the four kinds of value an SVar can parse and store.
 */
package server.vars;

import common.util.BaseEnum;

public enum ValueType implements BaseEnum<ValueType>{
	STRING, BOOLEAN, INTEGER, FLOAT
}
