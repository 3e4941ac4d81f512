package storage

import java.io.File

/** The store's folder. */
class FileStore(@JvmField val rootDir: File)
