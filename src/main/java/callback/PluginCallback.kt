package callback

/**
 * What a PluginAction reports back to; the actions name it only as a type.
 */
interface PluginCallback
