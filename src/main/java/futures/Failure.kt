package futures

/** The value of a future that failed with exception. */
class Failure(val exception: Throwable?)
