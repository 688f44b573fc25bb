/*
 * Holds one shared text style that sets only a 14 sp font size.
 */
package velrato.android.compose.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

object VirtuagymTypography {
    val body2 = TextStyle(fontSize = 14.sp)
}
