package app.messaging

/** The error a channel reply carries: its code, message and optional details. */
class FlutterError(val details: String?, val code: String, override val message: String) : Throwable(message)
