/*
 * Binds each of the three domain repository interfaces to its data-layer implementation, so code
 * that injects an interface gets one shared instance of the matching implementation. Since @Binds
 * methods have no body, Hilt creates each implementation through its own injectable constructor.
 */
package com.lorvinex.gestoraudio.core.di

import com.lorvinex.gestoraudio.data.repository.PlayerRepositoryImpl
import com.lorvinex.gestoraudio.data.repository.StoreRepositoryImpl
import com.lorvinex.gestoraudio.data.repository.SupportRepositoryImpl
import com.lorvinex.gestoraudio.domain.repository.PlayerRepository
import com.lorvinex.gestoraudio.domain.repository.StoreRepository
import com.lorvinex.gestoraudio.domain.repository.SupportRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds @Singleton
    abstract fun bindPlayerRepository(impl: PlayerRepositoryImpl): PlayerRepository

    @Binds @Singleton
    abstract fun bindStoreRepository(impl: StoreRepositoryImpl): StoreRepository

    @Binds @Singleton
    abstract fun bindSupportRepository(impl: SupportRepositoryImpl): SupportRepository
}
