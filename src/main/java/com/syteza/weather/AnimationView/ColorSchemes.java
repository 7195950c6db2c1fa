package com.syteza.weather.AnimationView;

/**
 * Top-to-bottom colour pairs of the effects, day and night.
 */
public class ColorSchemes {
    public static final int[] DAY = {0xFF4A9BE0, 0xFF9BD1FF};
    public static final int[] NIGHT = {0xFF0B1A33, 0xFF2C3E5C};
    public static final int[] STARS = {0xFF050B1A, 0xFF1A2A4A};
    public static final int[] daySnow = {0xFFE8EEF5, 0xFFFAFAFA};
    public static final int[] nightSnow = {0xFF5A6A80, 0xFFB8C4D2};
    public static final int[] dayGradient = {0xFF6E869E, 0xFFFAFAFA};
    public static final int[] nightGradient = {0xFF1E2A38, 0xFF4A5A6C};
    public static final int[] empty = {0x00000000, 0x00000000};
    public static final int[] dayCircle = {0xFFC4D3E3, 0xFFFAFAFA};
    public static final int[] nightCircle = {0xFF26364A, 0xFF52657A};
    public static final int[] dayDots = {0xFF8FC7F0, 0xFFD6ECFB};
    public static final int[] nightDots = {0xFF14263C, 0xFF3C6B8C};
    public static final int[] dayVariant = {0xFF95A2AB, 0xFFE3E8EC};
    public static final int[] nightVariant = {0xFF1F2B35, 0xFF374D5C};
}
