package settings

// The configuration service a core component is built with.
interface ConfigService
