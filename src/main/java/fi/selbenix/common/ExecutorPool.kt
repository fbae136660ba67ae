/*
 * The three background executors are built lazily on first use and are never shut down here. fs
 * and cpu each run their tasks one at a time in submission order, and ui posts to the main thread.
 */
package fi.selbenix.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Shared executors: fs runs file work one task at a time in order, cpu is a single background
 * thread, cpuPool a pool sized to the processors, ui the main thread. Each is also reachable as
 * getX() for callers that use the getter form.
 */
object ExecutorPool {
    /**
     * The JvmName renames keep these property getters from clashing on the JVM with the getX
     * functions below.
     */
    @get:JvmName("fsExecutorValue")
    val fsExecutor: Executor by lazy { Executors.newSingleThreadExecutor { Thread(it, "ExecutorPool-fs") } }

    @get:JvmName("cpuExecutorValue")
    val cpuExecutor: Executor by lazy { Executors.newSingleThreadExecutor { Thread(it, "ExecutorPool-cpu") } }

    @get:JvmName("cpuPoolExecutorValue")
    val cpuPoolExecutor: Executor by lazy {
        // As many threads as processors but at least two, so a one-core device still runs two
        // tasks at once.
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2)) { Thread(it, "ExecutorPool-cpuPool") }
    }

    @get:JvmName("uiExecutorValue")
    val uiExecutor: Executor = UiThreadExecutor

    fun getFsExecutor(): Executor = fsExecutor
    fun getCpuExecutor(): Executor = cpuExecutor
    fun getCpuPoolExecutor(): Executor = cpuPoolExecutor
    fun getUiExecutor(): Executor = uiExecutor
}
