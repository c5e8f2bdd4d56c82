package de.dalvatix.material.color.colorspaces

import kotlin.math.atan2
import kotlin.math.hypot

// CIE L*a*b* colour: lightness 0..100, a and b the green-red and blue-yellow axes
data class LabColor(
    val lightness: Double,
    val a: Double,
    val b: Double,
    val alpha: Double = 1.0,
) {
    // Cartesian to polar: chroma is the distance from the a/b origin, hue its angle in degrees in [0, 360)
    fun toLchColor(): LchColor {
        val degrees = Math.toDegrees(atan2(b, a))
        return LchColor(
            lightness,
            chroma = hypot(a, b),
            hue = if (degrees < 0) (degrees + 360) % 360 else degrees,
            alpha,
        )
    }
}
