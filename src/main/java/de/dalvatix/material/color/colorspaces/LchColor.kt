package de.dalvatix.material.color.colorspaces

// Polar form of LabColor: lightness 0..100, chroma >= 0, hue in degrees
data class LchColor(
    val lightness: Double,
    val chroma: Double,
    val hue: Double,
    val alpha: Double = 1.0,
)
