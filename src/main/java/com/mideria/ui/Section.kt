/*
 * Stacks the title text above whatever the content draws, in one column.
 */
package com.mideria.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The title above its content. */
@Composable
fun Section(title: String, content: @Composable () -> Unit) {
    Column {
        Text(title)
        content()
    }
}
