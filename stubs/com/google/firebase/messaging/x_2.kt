// Stand-in for the messaging engine's obfuscated channel class, which is not served: the message
// channel of that name on a messenger, with its codec.
package com.google.firebase.messaging

import channel.JsonMessageCodec
import engine.IsolateExecutor

class x_2(val messenger: IsolateExecutor, val name: String, val codec: JsonMessageCodec)
