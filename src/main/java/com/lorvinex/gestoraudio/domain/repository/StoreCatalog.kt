/*
 * Bundles products and categories so that one catalog call returns both lists together.
 */
package com.lorvinex.gestoraudio.domain.repository

import com.lorvinex.gestoraudio.data.models.network.StoreCategoryDto
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto

data class StoreCatalog(
    val products: List<StoreProductDto>,
    val categories: List<StoreCategoryDto>,
)
