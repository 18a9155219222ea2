/*
 * Checks that per-creature counts are clamped, persisted and reset on their own. settle joins
 * every child coroutine of the runBlocking scope, so the stores' writes finish before the next
 * step reads them. A second store built on the same application context then shows what the first
 * one saved.
 */
package com.mideria.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceStoreTest {
    /** Waits for what the stores launched. */
    private suspend fun CoroutineScope.settle() = coroutineContext.job.children.toList().forEach { it.join() }

    @Test
    fun countsClampPersistAndResetPerCreature() = runBlocking {
        val ctx = RuntimeEnvironment.getApplication()
        val first = ResourceStore(ctx, this)
        val rage = first.used(1, "rage")
        // Bumping by 5 with a cap of 3 must read back as 3.
        first.bump(1, "rage", 5, 3)
        // Creature 12 gets 2 under the same key, kept apart from creature 1.
        first.bump(12, "rage", 2, 3)
        assertEquals(3, rage.value)
        settle()
        // Only creature 1 is reset, so creature 12's count of 2 must survive.
        first.resetAll(1)
        settle()
        val second = ResourceStore(ctx, this)
        // The saved 2 plus this 1 gives the expected 3, which shows the first store's count was
        // persisted.
        second.bump(12, "rage", 1, 3)
        val reset = second.used(1, "rage")
        val kept = second.used(12, "rage")
        assertEquals(listOf(0, 3), listOf(reset.value, kept.value))
    }
}
