/*
 * Tests the LCH colour helpers: palettes built around a colour from a golden palette, Lab round
 * trips, and per-component arithmetic.
 */
package de.dalvatix.material.color.util

import de.dalvatix.material.color.GoldenPalette
import de.dalvatix.material.color.colorspaces.LchColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LchColorTest {

    @Test
    fun createPaletteShiftsTheClosestGoldenPaletteOntoTheColour() {
        val golden = goldenPalettes[0].shades
        // Lightness is 2 above shade 5, so createPalette should put the colour, alpha included, at
        // index 5 and raise every other shade by 2 alone.
        val color = golden[5].adjustLightness { it + 2 }.copy(alpha = 0.5)

        val palette = color.createPalette()

        assertEquals(10, palette.size)
        assertEquals(color, palette[5])
        for (i in golden.indices) {
            assertEquals(golden[i].lightness + 2, palette[i].lightness, 1e-9)
            assertEquals(golden[i].chroma, palette[i].chroma, 1e-9)
            assertEquals(golden[i].hue, palette[i].hue, 1e-9)
        }
        palette.zipWithNext { lighter, darker -> assertTrue(lighter.lightness >= darker.lightness) }
    }

    @Test
    fun createCustomPaletteKeepsLightnessAndChromaInRange() {
        val golden = GoldenPalette(listOf(LchColor(90.0, 10.0, 0.0), LchColor(50.0, 30.0, 0.0), LchColor(10.0, 5.0, 0.0)))
        val color = LchColor(65.0, 15.0, 0.0)

        // The colour replaces the middle shade (50, 30), so the others move by +15 lightness and
        // −15 chroma: 105 is capped at 100, −5 and −10 become 0, and 25 stays.
        assertEquals(listOf(LchColor(100.0, 0.0, 0.0), color, LchColor(25.0, 0.0, 0.0)), createCustomPalette(golden, color))
    }

    @Test
    fun labAndLchRoundTrip() {
        val color = LchColor(50.0, 30.0, 200.0, 0.5)

        val back = color.toLabColor().toLchColor()

        assertEquals(color.lightness, back.lightness, 1e-9)
        assertEquals(color.chroma, back.chroma, 1e-9)
        assertEquals(color.hue, back.hue, 1e-9)
        assertEquals(0.5, back.alpha, 0.0)
    }

    @Test
    fun minusAndAdjustWorkComponentByComponent() {
        // Hue 10−350 stays −340 and chroma may go negative: nothing wraps or clamps, as with
        // adjustHue giving 380 below.
        assertEquals(LchColor(30.0, -10.0, -340.0), LchColor(50.0, 30.0, 10.0, 0.5) - LchColor(20.0, 40.0, 350.0, 0.8))
        assertEquals(
            LchColor(108.0, -20.0, 380.0, 0.5),
            LchColor(90.0, 30.0, 350.0, 0.5).adjustLightness { it + 18 }.adjustChroma { it - 50 }.adjustHue { it + 30 },
        )
    }
}
