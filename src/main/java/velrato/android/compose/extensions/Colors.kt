/*
 * Reads the current theme's primary and secondary colors, so these can only be called during
 * composition.
 */
package velrato.android.compose.extensions

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun getPrimaryColor() = MaterialTheme.colorScheme.primary

@Composable
fun getProgressBarColor() = MaterialTheme.colorScheme.secondary
