/*
 * Contract for merging an array of parsed inputs of one type into a single value.
 */
package server.command;

public interface ArgCombiner<T>
{
	public Object combine(T[] arg);

	public Class<?> getTypeClass();

	public Class<T> getInputClass();
}
