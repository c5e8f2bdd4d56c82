package de.dalvatix.material.color

import de.dalvatix.material.color.colorspaces.LchColor
import de.dalvatix.material.color.util.toLabColor
import kotlin.math.sqrt

// A reference palette: ten shades from lightest to darkest
class GoldenPalette(val shades: List<LchColor>) {

    // The smallest colour difference between the colour and any of the shades
    fun minDeltaE(color: LchColor): Double = shades.minOf { deltaE(it, color) }
}

// CIE76 colour difference: the straight-line distance between the two colours in Lab
internal fun deltaE(first: LchColor, second: LchColor): Double {
    val x = first.toLabColor()
    val y = second.toLabColor()
    val dl = x.lightness - y.lightness
    val da = x.a - y.a
    val db = x.b - y.b
    return sqrt(dl * dl + da * da + db * db)
}
