package fi.selbenix.maggio.library.news.asset

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Can be handed out before its file exists; reads block until fileIsOnDisk supplies the file or 60
 * seconds pass.
 */
class BlockingFileInputStream : InputStream() {
    private lateinit var bufferedInputStream: BufferedInputStream

    // NOTE: Released by fileIsOnDisk so that blocked readers can continue once the file exists.
    private val latch: CountDownLatch = CountDownLatch(1)

    override fun close() {
        super.close()

        // A close before the file arrives has no stream to close; the check avoids the lateinit
        // access exception.
        if (::bufferedInputStream.isInitialized) {
            bufferedInputStream.close()
        }
    }

    // NOTE: This is used by the NewsLocalFileResponse to indicate that the BufferedInputStream is ready to be accessed.
    fun fileIsOnDisk(file: File) {
        bufferedInputStream = FileInputStream(file).buffered()
        if (latch.count > 0) {
            latch.countDown()
        }
    }

    override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
        // NOTE: Waits up to 60 seconds for the file; reports end of stream if it never appears.
        if (!::bufferedInputStream.isInitialized) {
            latch.await(60, TimeUnit.SECONDS)
        }

        return if (::bufferedInputStream.isInitialized) {
            bufferedInputStream.read(bytes, offset, length)
        } else {
            -1
        }
    }

    /**
     * A timed-out wait returns -1, so callers see end of stream, the same as for an empty file.
     */
    override fun read(): Int {
        if (!::bufferedInputStream.isInitialized) {
            latch.await(60, TimeUnit.SECONDS)
        }

        return if (::bufferedInputStream.isInitialized) {
            bufferedInputStream.read()
        } else {
            -1
        }
    }

    override fun read(bytes: ByteArray): Int {
        // Same waiting as in read(bytes, offset, length)
        if (!::bufferedInputStream.isInitialized) {
            latch.await(60, TimeUnit.SECONDS)
        }

        return if (::bufferedInputStream.isInitialized) {
            bufferedInputStream.read(bytes)
        } else {
            -1
        }
    }
}
