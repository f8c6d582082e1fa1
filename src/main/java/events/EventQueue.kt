/*
 * Both are empty, so any class can implement either without members.
 */
package events

// Where a service module queues events, and where they are delivered.
interface EventQueue

interface EventSink
