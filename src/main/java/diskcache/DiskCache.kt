package diskcache

import android.os.StatFs
import java.io.Closeable
import java.io.File
import java.io.IOException
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import qb.b0_2
import qb.t0_2

interface DiskCache {
    /**
     * Returns a snapshot of the entry named [key]. If a value is returned, it must be closed
     * with [Snapshot.close].
     */
    @Throws(IOException::class)
    operator fun get(key: String): Snapshot?

    /**
     * Returns an editor for the entry named [key].
     */
    @Throws(IOException::class)
    fun edit(key: String): Editor?

    /** Returns the [okio.FileSystem] that this cache uses to access its underlying files. */
    val fileSystem: FileSystem

    /** A snapshot of the values for an entry. */
    interface Snapshot : Closeable {
        fun data(): Path

        fun metadata(): Path

        /** Returns an editor for this snapshot's entry. */
        @Throws(IOException::class)
        fun closeAndEdit(): Editor?
    }

    /** Edits the values for an entry. */
    interface Editor {
        @Throws(IOException::class)
        fun data(): Path

        @Throws(IOException::class)
        fun metadata(): Path

        /** Commits this edit so it is visible to readers.  */
        @Throws(IOException::class)
        fun commitAndOpenSnapshot(): Snapshot?

        /**
         * Aborts this edit.
         */
        @Throws(IOException::class)
        fun abort()
    }

    /** Builds a [DiskCache], with a default [okio.FileSystem] and dispatcher. */
    class Builder {
        private var directory: Path? = null
        private var fileSystem: FileSystem = FileSystem.SYSTEM
        private var minimumFreeSpacePercent = 0.02
        private var minimumSize = 10L * 1024L * 1024L // 10MB
        private var maximumSize = 250L * 1024L * 1024L // 250 MB
        private var fixedSize = 0L
        private var dispatcher: b0_2 = t0_2.b()

        /** Sets the directory to read and write cache files. */
        fun setDirectory(directory: File): Builder = setDirectoryPath(directory.toOkioPath())

        /** Sets the directory to read and write cache files. */
        fun setDirectoryPath(directory: Path): Builder {
            this.directory = directory
            return this
        }


        fun build(): DiskCache {
            // Throws IllegalStateException when no directory was set.
            val directory = checkNotNull(directory) {
                "directory == null"
            }

            val diskCacheSize =
                if (minimumFreeSpacePercent > 0) {
                    try {
                        // Get the cache dir's file system stats.
                        val stat = StatFs(directory.toFile().absolutePath)

                        // This is a fraction of the volume's total capacity, not its free space.
                        // For example, 0.02 of a 64 GB volume is about 1.28 GB, which is capped at
                        // 250 MB, while 0.02 of a 256 MB volume is about 5.1 MB, which is raised
                        // to 10 MB.
                        val size = (minimumFreeSpacePercent * stat.blockCountLong * stat.blockSizeLong).toLong()
                        // Bound inside min/max size for disk cache.
                        size.coerceIn(minimumSize, maximumSize)
                    } catch (ignored: Exception) {
                        // Any failure here, such as StatFs rejecting a missing directory, falls
                        // back to the 10 MB minimum rather than the maximum.
                        minimumSize
                    }
                } else {
                    // This applies only when the percentage is zero or negative.
                    fixedSize
                }

            return DiskCacheImpl(
                diskCacheSize,
                directory,
                fileSystem,
                dispatcher
            )
        }
    }
}
