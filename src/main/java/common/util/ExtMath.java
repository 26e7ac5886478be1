/*
 * Float and double wrappers over java.lang.Math, plus hand-written rounding, absolute value,
 * clamping and angle wrapping; all methods are static and share no state.
 */
package common.util;

public class ExtMath {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ExtMath() {
    }

    public static float sin(float value) {
        return (float)Math.sin(value);
    }

    public static float cos(float value) {
        return (float)Math.cos(value);
    }

    public static float sqrtf(float value) {
        return (float)Math.sqrt(value);
    }

    public static float sqrtd(double value) {
        return (float)Math.sqrt(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /**
     * Rounds toward negative infinity, so -0.5 gives -1 (a plain int cast gives 0).
     */
    public static int floord(double value) {
        int i = (int)value;
        return value < i ? i - 1 : i;
    }

    public static int floorf(float value) {
        int i = (int)value;
        return value < i ? i - 1 : i;
    }

    public static int ceild(double value) {
        // The cast truncates toward zero, so only a positive fraction needs the extra step: 2.3
        // casts to 2 and becomes 3, while -2.3 casts to -2, which is already its ceiling.
        int i = (int)value;
        return value > i ? i + 1 : i;
    }

    public static int ceilf(float value) {
        int i = (int)value;
        return value > i ? i + 1 : i;
    }

    public static int absi(int value) {
        // Integer.MIN_VALUE has no positive counterpart, so negating it returns it unchanged.
        return value >= 0 ? value : -value;
    }

    public static float absf(float value) {
        return value >= 0.0F ? value : -value;
    }

    /**
     * When min is greater than max, min wins, because it is tested first.
     */
    public static int clampi(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clampf(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static double clampd(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Wraps an angle in degrees into -180 (included) to 180 (excluded): 190 gives -170, -340
     * gives 20.
     */
    public static float wrapf(float value) {
        // Java's % keeps the sign of the dividend, so -340 stays -340 here and only the second
        // test lifts it to 20.
        value = value % 360.0F;
        if(value >= 180.0F)
            value -= 360.0F;
        if(value < -180.0F)
            value += 360.0F;
        return value;
    }

    /**
     * Same wrapping as wrapf, in double precision.
     */
    public static double wrapd(double value) {
        value = value % 360.0D;
        if(value >= 180.0D)
            value -= 360.0D;
        if(value < -180.0D)
            value += 360.0D;
        return value;
    }
}
