/*
 * Declares one shared integer property, LEVEL, created with bounds 0 and 15.
 */
package common.data;

public interface IBlockLiquid
{
    public static final PropertyInteger LEVEL = PropertyInteger.create("level", 0, 15);
}
