package com.galvavio.mobile.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galvavio.mobile.ui.R

/** Content of the "try again" button. */
internal val tryAgainLambda: @Composable RowScope.() -> Unit = {
  Text(stringResource(R.string.try_again_v1))
}
