package local

// The config that ships with the app, as opposed to the remote one.
interface LocalConfig
