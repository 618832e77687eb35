/*
 * Declares an assisted factory type that creates SyncWorker from a context and worker parameters.
 */
package com.lorvinex.gestoraudio.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
