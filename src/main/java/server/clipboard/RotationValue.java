/*
 * Pairs one direction value of a block-state property with its x/z step, so a state can be tested
 * for that value or given it.
 */
package server.clipboard;

import common.data.Property;
import common.util.DirectionVec;

import server.world.State;

public class RotationValue<T extends Comparable<T>>
{
	private final Property<T> property;
	private final T value;
	private final DirectionVec vec;

	private final int dirX, dirZ;

	public RotationValue(Property property, T value, DirectionVec vec, int x, int z)
	{
		this.property = property;
		this.value = value;
		this.vec = vec;

		this.dirX = x;
		this.dirZ = z;
	}

	public boolean isSet(State state)
	{
		// Compares by reference, so an equal value that is a different object does not count as
		// set.
		if (state.getValue(this.property) == this.value)
			return true;

		return false;
	}

	public State set(State state)
	{
		return state.withProperty(this.property, this.value);
	}

	public boolean canTransform(RotationValue other)
	{
		return this.vec.canApply(other.vec);
	}

	public int getX()
	{
		return this.dirX;
	}

	public int getZ()
	{
		return this.dirZ;
	}
}
