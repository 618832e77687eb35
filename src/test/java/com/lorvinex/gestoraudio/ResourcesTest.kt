/*
 * Checks under Robolectric that IDs in R resolve to packaged resources: a drawable, a font and the
 * app name string.
 */
package com.lorvinex.gestoraudio

import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun committedIdsResolveToPackagedResources() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertNotNull(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_mrc_play, null))
        assertNotNull(ResourcesCompat.getFont(context, R.font.montserrat_bold))
        // Compares the exact text, accent included, so any change to the default app_name string
        // fails here.
        assertEquals("Gestor Áudio", context.getString(R.string.app_name))
    }
}
