package storage

// The storage settings of an EmbraceConfig.
interface StorageConfig
