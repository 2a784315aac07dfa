package io.renbeza.client

import a.a.a.a.p0
import androidx.annotation.CallSuper
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaApp

/**
 * Collects the items of a list received in chunks into a single [ChunkedList].
 *
 * Subclasses may override [onChunk] in order to stop collecting, in which case the [ChunkedList]
 * is marked as capped.
 */
@Compatibility(note = "(capped) List<T>", operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.UNSUPPORTED, version = "1.3.4")
public abstract class ChunkedListAction<T> : Action<List<T>>, RequestHandler {

    private var items: ArrayList<T>? = null
    public var chunk: ChunkedList.Chunk? = null
        private set
    private var requestCode: Long? = null

    public val size: Int get() = items?.size ?: 0

    /**
     * Receives the [list] chunked.
     */
    @HandledThread
    public abstract fun onChunked(request: Request, list: ChunkedList<T>)

    /**
     * Called for each [chunk] that is not the last one, with the [count] of items collected so far.
     *
     * By default, it always continues collecting.
     *
     * @return true to continue collecting, false to stop it.
     */
    @HandledThread
    public open fun onChunk(count: Int, chunk: ChunkedList.Chunk): Boolean {
        return true
    }

    @CallSuper
    @HandledThread
    public override fun onRequest(request: Request) {
        // Kept only so toString can show the request code.
        this.requestCode = request.requestCode
    }

    @HandledThread
    final override fun onSuccess(request: Request, list: List<T>) {
        // The buffer is created on the first chunk, sized to it, and kept across onSuccess calls
        // until onFinal. This way later chunks append to the same list.
        if (this.items == null) {
            this.items = ArrayList(list.size)
        }

        var capped = false

        val processed = ChunkedUtil.processChunks(request, list) { item, hasMore, chunk ->
            items?.add(item)

            when {
                hasMore -> {
                    this.chunk = chunk

                    when {
                        // onChunk is never called for the last chunk or a null chunk. capped
                        // becomes true only when onChunk returns false.
                        chunk != null && !chunk.last -> onChunk(size, chunk).also { capped = !it }
                        else -> false
                    }
                }
                else -> true
            }
        }

        // onChunked receives everything collected so far, plus the latest chunk and whether
        // collection was capped.
        if (processed) {
            onChunked(request, ChunkedUtil.asChunked(items, request, chunk = this.chunk, capped = capped))
        }
    }

    @CallSuper
    @HandledThread
    public override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, result: Any?) {
        // Clearing happens after onComplete. The next request then starts with an empty buffer and
        // size back at 0.
        onComplete(manager, requestCode, request, result)

        items = null
        chunk = null
    }

    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, value: Failure) {
        // Picks Action's default, which delegates to FailureHandler.onFailure.
        super<Action>.onFailure(manager, request, value)
    }

    override fun toString(): String {
        return p0.a(this, "ChunkedListAction", requestCode, "size: $size")
    }

}
