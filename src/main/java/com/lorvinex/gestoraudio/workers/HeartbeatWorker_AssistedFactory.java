/*
 * Declares an assisted factory type that creates HeartbeatWorker from a context and worker
 * parameters.
 */
package com.lorvinex.gestoraudio.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface HeartbeatWorker_AssistedFactory extends WorkerAssistedFactory<HeartbeatWorker> {
}
