/*
 * Holds the theme name as Compose state and derives primary, background and onSurface from whether
 * it equals "Dark", the first entry. Any other name, including one loaded from an imported config,
 * gets the light colours.
 */
package com.zennotra.novaclient.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** What reads a colour follows a change of theme at once, as the theme is Compose state. */
object NovaColors {
    val themes = listOf("Dark", "Light")
    var theme by mutableStateOf(themes[0])
    val dark get() = theme == themes[0]
    val primary get() = if (dark) Color(0xFF9FA8FF) else Color(0xFF3949AB)
    val background get() = if (dark) Color(0xFF15161C) else Color(0xFFF5F5FA)
    val onSurface get() = if (dark) Color(0xFFE8E8F0) else Color(0xFF1A1A22)
}
