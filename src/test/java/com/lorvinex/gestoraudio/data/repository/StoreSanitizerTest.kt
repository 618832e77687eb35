/*
 * Feeds raw JSON through Gson into the network DTOs and then through StoreSanitizer, checking
 * which entries are filtered out and which missing values are replaced. Gson leaves absent fields
 * null, and those nulls are the input these defaults act on.
 */
package com.lorvinex.gestoraudio.data.repository

import com.google.gson.Gson
import com.lorvinex.gestoraudio.data.models.network.StoreCatalogData
import com.lorvinex.gestoraudio.data.models.network.StoreRequestsData
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreSanitizerTest {
    private val gson = Gson()

    @Test
    fun requestsWithoutIdOrRepeatedAreDroppedAndNullsBecomeDefaults() {
        val data = gson.fromJson(
            """{"requests":[{"id":"7","product_name":null,"payment_state":null},{"id":"7"},{"id":""},{}]}""",
            StoreRequestsData::class.java,
        )
        // Of the four entries, the second repeats id 7, the third has an empty id and the fourth
        // has none, so only the first survives; its null product_name and payment_state come out
        // as an empty string and none.
        val out = StoreSanitizer.requests(data.requests!!)
        assertEquals(listOf("7"), out.map { it.id })
        assertEquals("", out[0].productName)
        assertEquals("none", out[0].paymentState)
    }

    @Test
    fun catalogDropsInvalidProductsFieldsAndRepeatedCategories() {
        val data = gson.fromJson(
            """{"products":[{"id":0},{"id":3,"currency":"","fields":[{"key":"k","label":"","max":0},{"key":"k"},{"key":" "}]},{"id":3}],
               "categories":[{"slug":"a","name":null},{"slug":"a"}]}""",
            StoreCatalogData::class.java,
        )
        // Id 0 is dropped and the second id 3 is a repeat, so one product remains; the empty
        // currency becomes BRL.
        val products = StoreSanitizer.products(data.products!!)
        assertEquals(listOf(3L), products.map { it.id })
        assertEquals("BRL", products[0].currency)
        // Of the three fields, the repeated key k and the blank key are dropped; the kept field's
        // empty label falls back to its key, and max 0 becomes 500.
        val field = products[0].fields!!.single()
        assertEquals("k" to 500, field.label to field.max)
        val categories = StoreSanitizer.categories(data.categories!!)
        assertEquals(listOf("a" to ""), categories.map { it.slug to it.name })
    }
}
