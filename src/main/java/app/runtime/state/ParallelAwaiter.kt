/*
 * Combines several flows into arrays of their latest values. Each source is collected in its own
 * coroutine that feeds one shared channel tagged by index. A single loop stores values per slot
 * and calls the collector with a fresh copy once every slot has a value. It ends when the last
 * source finishes and closes the channel.
 */
package app.runtime.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class ParallelAwaiter(
    private val sources: Array<Flow<Any?>>,
    private val arrayFactory: () -> Array<Any?>,
    private val collector: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    private val sink: FlowCollector<Any?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // From here on, count is the number of slots still holding the UNSET marker.
        var count = sources.size
        if (count == 0) return

        // Every slot starts with the marker until its source delivers a first value
        val results = arrayOfNulls<Any?>(count)
        results.fill(Placeholders.UNSET, 0, count)
        // Capacity equals the number of sources.
        val selector = Channel<IndexedValue<Any?>>(count)
        val remaining = AtomicInteger(count)
        for (i in 0 until count) {
            scope.launch {
                try {
                    sources[i].collect { value -> selector.send(IndexedValue(i, value)) }
                } finally {
                    // Only the last source to finish, normally or by failure, closes the channel,
                    // which ends the receive loop below.
                    if (remaining.decrementAndGet() == 0) selector.close()
                }
            }
        }

        // done[i] holds the round in which slot i was last updated, so a byte comparison finds a
        // repeat without clearing the array each round.
        val done = ByteArray(count)
        var round: Byte = 0
        while (true) {
            round++
            var update = selector.receiveCatching().getOrNull() ?: return
            // Drain buffered updates until a source shows up twice in the same round
            while (true) {
                val index = update.index
                val previous = results[index]
                results[index] = update.value
                // Each slot lowers count only on its first value. For example, with two sources,
                // (0,a) leaves count 1 and no emission, and then (1,b) brings it to 0 and emits
                // [a,b].
                if (previous === Placeholders.UNSET) count--
                if (done[index] == round) break
                done[index] = round
                // tryReceive takes only values already buffered; an empty channel ends the round
                // without suspending.
                update = selector.tryReceive().getOrNull() ?: break
            }
            if (count == 0) {
                val out = arrayFactory()
                // The array from arrayFactory must hold at least sources.size elements, or
                // copyInto throws.
                results.copyInto(out)
                collector(sink, out)
            }
        }
    }
}
