package binary

/** The reply side handed to a message handler. */
interface BinaryReply
