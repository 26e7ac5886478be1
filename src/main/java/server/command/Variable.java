/*
 * Source of a string value that is read through get.
 */
package server.command;

public interface Variable
{
	String get();
}
