package crypto

/** Grants access to raw key bytes. */
class KeyAccessToken
