/*
 * Describes one SettingsListCard row: a title resource and style, a tap action, inline content,
 * and an optional trailing slot that receives a Modifier.
 */
package velrato.android.compose.model

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

class SettingsOption(
    @StringRes val titleRes: Int,
    val titleStyle: TextStyle,
    val onClick: () -> Unit,
    val content: @Composable () -> Unit,
    val trailingContent: (@Composable (Modifier) -> Unit)? = null,
)
