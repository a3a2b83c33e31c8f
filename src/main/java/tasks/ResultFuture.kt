package tasks

import futures.FutureBase

/** A future that a caller creates and waits on. */
class ResultFuture : FutureBase()
