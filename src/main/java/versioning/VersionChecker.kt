package versioning

// Checks versions; handed to the component and module factories.
interface VersionChecker
