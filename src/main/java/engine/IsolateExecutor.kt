/*
 * Both fields are plain mutable properties that stay null until a caller assigns them.
 */
package engine

/** Runs an isolate; keeps the service id it reported and who listens for it. */
class IsolateExecutor {
    var isolateServiceId: String? = null
    var isolateServiceIdListener: Any? = null
}
