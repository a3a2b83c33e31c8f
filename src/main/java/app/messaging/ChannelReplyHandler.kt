/*
 * Turns the raw reply of a channel call into a Kotlin Result and hands it to a stored callback.
 * The single entry point h reads kind to pick a reply shape. Each branch then runs the same
 * three-way test: a list of more than one element becomes a FlutterError failure, a shorter list
 * becomes a success, and anything else becomes a connection failure naming channelName. Most kinds
 * decode to Unit, while kind 20 yields a nullable String, kind 24 a non-null Boolean and kind 27 a
 * non-null List<String>. The handler keeps no state beyond its three constructor values, so each
 * instance decodes one kind of reply for one channel.
 */
package app.messaging

import kd.c_2

/**
 * callback receives every decoded Result, typed Result<Any?> so that one handler type can carry
 * Unit, String?, Boolean or List<String> successes; the receiver must know from kind which success
 * type to expect. channelName appears only in the connection-failure message, and kind is fixed at
 * construction, so an instance decodes the same shape on every call.
 */
class ChannelReplyHandler(val callback: (Any?) -> Unit, val channelName: String, val kind: Int) : c_2 {
  /**
   * Decodes the kind 0 reply. A success carries Unit, so any element a one-element list holds is
   * ignored.
   */
  private fun handleUnitReplyFirst(it: Any?) {
      // Only a List counts as a reply; null or any other type is treated as the channel not
      // answering and goes to the else branch below.
      val result: Result<Any?> = if(it is List<*>) {
        // More than one element marks an error reply: element 0 is the code, element 1 the
        // message, and element 2 is passed to FlutterError as a nullable String. Example:
        // listOf("bad-arg", "missing id", null) becomes a failure with code bad-arg and message
        // missing id.
        if (it.size > 1) {
          // These casts check each element's type at run time, so a code or message that is not a
          // String throws ClassCastException here, before callback is reached.
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          // A list of zero or one element is a plain success for this kind.
          Result.success(Unit)
        }
      } else {
        // The empty string fills the first FlutterError argument, the same position that element 2
        // fills for error replies. The fixed code channel-error separates a transport failure from
        // errors the other side reported.
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      // callback is called on every path that does not throw, whether the Result is a success or a
      // failure.
      callback(result)
  }
  /**
   * Decodes the kind 1 reply using exactly the same rules as handleUnitReplyFirst.
   */
  private fun handleUnitReplySecond(it: Any?) {
      val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
  }
  /**
   * Decodes the kind 2 reply, again identical to handleUnitReplyFirst. Changing the Unit decoding
   * rules means editing each of these methods and each inline Unit branch of h separately.
   */
  private fun handleUnitReplyThird(it: Any?) {
      val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
  }
  /**
   * Entry point required by c_2; it takes the raw reply and dispatches on kind. Kinds 0 to 2 go
   * through the private methods above, while kinds 3 to 28 and any other value decode inline
   * inside run blocks, which only scope the local result.
   */
  override fun h(it: Any?) {
    // kind selects which reply shape this handler decodes
    when(kind) {
      0 -> handleUnitReplyFirst(it)
      1 -> handleUnitReplySecond(it)
      2 -> handleUnitReplyThird(it)
      // Kinds 3 through 19 each repeat the Unit decoding unchanged: an error list fails, a short
      // list succeeds with Unit, and anything else is a connection failure.
      3 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      4 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      5 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      6 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      7 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      8 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      9 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      10 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      11 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      12 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      13 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      14 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      15 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      16 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      17 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      18 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      19 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      20 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          // Kind 20 returns the first element as a nullable String, so listOf(null) succeeds with
          // null and listOf("x") succeeds with "x"; a non-String element throws on the cast.
          Result.success(it[0] as String?)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      // Kinds 21 to 23 return to the Unit shape.
      21 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      22 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      23 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      24 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
            // Kind 24 declares a non-null result, so a one-element list holding null becomes a
            // null-error failure rather than a success.
            if (it[0] == null) {
            Result.failure(FlutterError("", "null-error", "Flutter api returned null value for non-null return value."))
        } else {
          // Example: listOf(true) succeeds with true, while a non-Boolean element such as a String
          // throws ClassCastException instead of producing a failure.
          Result.success(it[0] as Boolean)
        }
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      // Kinds 25 and 26 use the Unit shape.
      25 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      26 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      27 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
            // Kind 27 applies the same null check as kind 24 before accepting the list.
            if (it[0] == null) {
            Result.failure(FlutterError("", "null-error", "Flutter api returned null value for non-null return value."))
        } else {
          // Generic types are erased at run time, so this cast checks only that the element is a
          // List. A wrong element type would surface later, when the receiver reads an item as a
          // String.
          @Suppress("UNCHECKED_CAST")
          Result.success(it[0] as List<String>)
        }
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      // Kind 28 is the last numbered case and uses the Unit shape.
      28 -> {
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      callback(result)
    }}
      else -> {
        // Any kind outside 0 to 28, negative values included, falls back to the Unit shape instead
        // of being rejected, so a mistyped kind still reaches callback with Unit on success.
        run{val result: Result<Any?> = if(it is List<*>) {
        if (it.size > 1) {
          val code = it[0] as String
          val message = it[1] as String
          Result.failure(FlutterError(it[2] as String?, code, message))
        } else {
          Result.success(Unit)
        }
      } else {
        Result.failure(FlutterError("", "channel-error", "Unable to establish connection on channel: '${channelName}'."))
      }
      // As in every branch, the Result goes to callback as the last step of h, so the callback
      // runs synchronously on whatever thread called h.
      callback(result)
    }}
    }
  }
}
