package secret

/** The token a caller must hold to touch secret bytes. */
class SecretAccess
