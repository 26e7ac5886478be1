package common.data;

/**
 * Parts of a position update that are offsets from the current value instead of absolute values.
 * Each flag is one bit of the packed byte, at its shift.
 */
public enum RelativeFlags
{
    X(0),
    Y(1),
    Z(2),
    Y_ROT(3),
    X_ROT(4);
    
    private final int shift;
    
    private RelativeFlags(int shift)
    {
        this.shift = shift;
    }
    
    public int getShift()
    {
        return this.shift;
    }
}
