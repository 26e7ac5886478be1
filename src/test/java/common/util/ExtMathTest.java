/*
 * Pins down ExtMath's rounding, clamping, angle wrapping and basic helpers with exact values.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExtMathTest {
    @Test
    void floorAndCeilRoundTowardInfinities() {
        // Floor rounds toward negative infinity, so -0.5 gives -1 and not 0.
        assertEquals(-1, ExtMath.floord(-0.5D));
        assertEquals(-2, ExtMath.floord(-2.0D));
        assertEquals(3, ExtMath.floord(3.999D));
        assertEquals(-1, ExtMath.floorf(-0.01F));
        assertEquals(0, ExtMath.ceild(-0.5D));
        assertEquals(4, ExtMath.ceilf(3.01F));
        // An exact integer stays as it is under ceil.
        assertEquals(3, ExtMath.ceilf(3.0F));
    }

    @Test
    void clampKeepsValueInRange() {
        assertEquals(0, ExtMath.clampi(-5, 0, 10));
        assertEquals(10, ExtMath.clampi(15, 0, 10));
        assertEquals(7, ExtMath.clampi(7, 0, 10));
        assertEquals(1.0F, ExtMath.clampf(1.5F, 0.0F, 1.0F));
        assertEquals(-2.0D, ExtMath.clampd(-3.0D, -2.0D, 2.0D));
    }

    @Test
    void wrapMapsAnglesToHalfOpenRange() {
        // Results fall in [-180, 180): -340 + 360 = 20, and 190 - 360 = -170.
        assertEquals(20.0F, ExtMath.wrapf(-340.0F));
        assertEquals(-170.0F, ExtMath.wrapf(190.0F));
        // 180 itself maps to -180, the closed end of the range.
        assertEquals(-180.0F, ExtMath.wrapf(180.0F));
        assertEquals(-180.0F, ExtMath.wrapf(-180.0F));
        // 540 reduces to 180, which then wraps to -180.
        assertEquals(-180.0D, ExtMath.wrapd(540.0D));
        assertEquals(45.0D, ExtMath.wrapd(45.0D + 720.0D));
    }

    @Test
    void absAndSqrt() {
        assertEquals(3, ExtMath.absi(-3));
        assertEquals(2.5F, ExtMath.absf(-2.5F));
        // sqrtd returns a float, so 5.0F is the expected value.
        assertEquals(5.0F, ExtMath.sqrtd(25.0D));
        assertEquals(1.0F, ExtMath.sin((float)Math.PI / 2.0F), 1.0E-6F);
    }
}
