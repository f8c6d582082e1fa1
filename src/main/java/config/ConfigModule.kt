package config

// The configuration part of a core component.
class ConfigModule
