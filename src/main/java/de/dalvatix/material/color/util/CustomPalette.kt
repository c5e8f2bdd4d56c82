package de.dalvatix.material.color.util

import de.dalvatix.material.color.GoldenPalette
import de.dalvatix.material.color.colorspaces.LchColor
import de.dalvatix.material.color.deltaE

/**
 * Moves the golden palette onto the colour: the shade nearest to it is replaced by the colour
 * itself, and every other shade is shifted by the same difference, so its steps from the colour
 * stay those of the golden palette. Lightness is kept within 0..100 and chroma at 0 or above.
 */
fun createCustomPalette(goldenPalette: GoldenPalette, color: LchColor): List<LchColor> {
    val shades = goldenPalette.shades
    val nearest = shades.indices.minBy { deltaE(shades[it], color) }
    val difference = color - shades[nearest]
    return shades.mapIndexed { index, shade ->
        if (index == nearest) {
            color
        } else {
            shade.adjustLightness { (it + difference.lightness).coerceIn(0.0, 100.0) }
                .adjustChroma { (it + difference.chroma).coerceAtLeast(0.0) }
                .adjustHue { it + difference.hue }
        }
    }
}

// Degrees to radians, for kotlin.math cos and sin in toLabColor
fun Double.toRadians(): Double = Math.toRadians(this)
