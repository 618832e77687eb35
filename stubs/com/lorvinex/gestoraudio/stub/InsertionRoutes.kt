// Stand-in for the app's server (tests and tries only); NOT part of the app.
// The on-demand insertion library: insertions, insertions/{id}.
package com.lorvinex.gestoraudio.stub

internal fun StubServer.insertionRoutes() {
    get("insertions") {
        device()
        ok(InsertionListWire(state.seed.insertions.map { state.insertionWire(it, origin) }))
    }

    get("insertions/{id}") {
        device()
        val ins = state.seed.insertions.firstOrNull { it.id.toString() == params[0] }
            ?: throw StubError(404, "insertion_not_found", "Inserção não encontrada.")
        ok(state.insertionWire(ins, origin))
    }
}
