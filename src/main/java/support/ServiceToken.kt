package support

/** A handle, such as a task queue's. */
interface ServiceToken
