package eu.quamera.lab.smartpos.sdk.client

/**
 * A builder's required field was not set.
 */
class IncompleteDataException : RuntimeException()

/**
 * process was called before any register.
 */
class ManagerNotRegisteredException : RuntimeException()

/**
 * create was called while a client is still held; dispose or close it first.
 */
class ClientNotDisposedException : RuntimeException()

/**
 * getInstance was called while no client is held.
 */
class ClientNotCreatedException : RuntimeException()
