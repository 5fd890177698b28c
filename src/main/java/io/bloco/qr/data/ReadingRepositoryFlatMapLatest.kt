/*
 * Provides the per-value step that streams an inner flow into a collector, chosen by classId.
 * Branches 0 and 1 forward a DAO query flow directly. The other branches collect a preferences
 * DataStore through a ReadingRepositoryCollector, so each emitted Preferences becomes one typed
 * setting.
 */
package io.bloco.qr.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import io.bloco.qr.data.database.ReadingDao_Impl
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ReadingRepositoryFlatMapLatest(val classId: Int) {
    suspend fun transform(collector: FlowCollector<Any?>, value: Any?) {
        when (classId) {
            // emitAll keeps collecting the DAO flow, so this call returns only when that flow
            // ends.
            0 -> collector.emitAll((value as ReadingDao_Impl).getDeletables())

            1 -> collector.emitAll((value as ReadingDao_Impl).observeLastUndoable())

            // Branch 2 uses collector mode 4, which reads the light/dark mode.
            2 -> (value as DataStore<Preferences>).data.collect(
                ReadingRepositoryCollector(
                    collector,
                    4
                )
            )

            3 -> (value as DataStore<Preferences>).data.collect(
                ReadingRepositoryCollector(
                    collector,
                    3
                )
            )

            // Branch 4 uses collector mode 2, which reads the risk-check flag.
            4 -> (value as DataStore<Preferences>).data.collect(
                ReadingRepositoryCollector(
                    collector,
                    2
                )
            )

            else -> (value as DataStore<Preferences>).data.collect(
                ReadingRepositoryCollector(
                    collector,
                    5
                )
            )
        }
    }
}
