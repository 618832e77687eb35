/*
 * Opens the view model's terms URL with an ACTION_VIEW intent. If no app can handle it, the thrown
 * exception is discarded by runCatching.
 */
package com.lorvinex.gestoraudio.ui.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope

class OpenTermsAction(
    private val scope: ColumnScope,
    private val context: Context,
    private val viewModel: AccountViewModel,
) : () -> Unit {
    override fun invoke() {
        // Failures to open the terms page are ignored.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.termsUrl)).apply {
                    // NEW_TASK lets startActivity succeed when the context is not an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )
        }
    }
}
