/*
 * Suspending store operations that load the catalog and request history, submit an order keyed for
 * idempotency, fetch checkout data, claim an account and dismiss a request. Results come back as
 * sealed outcome types, except claimAccount, which returns a Boolean.
 */
package com.lorvinex.gestoraudio.domain.repository

import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

interface StoreRepository {

    suspend fun catalog(): StoreQuery<StoreCatalog>

    suspend fun history(): StoreQuery<List<StoreRequestDto>>

    /**
     * The idempotencyKey travels with each submit, and a Confirmed result reports a duplicate
     * flag.
     */
    suspend fun submit(
        idempotencyKey: String,
        product: StoreProductDto,
        quantity: Int,
        details: Map<String, String>,
    ): StoreSubmit

    suspend fun checkout(requestId: String): StoreCheckout

    suspend fun claimAccount(): Boolean

    suspend fun dismiss(requestId: String): StoreDismiss
}
