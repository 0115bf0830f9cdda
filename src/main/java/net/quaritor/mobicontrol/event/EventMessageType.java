/*
 * Severity of a journal entry; EventMessage parcels it by ordinal, so constant order matters.
 */
package net.quaritor.mobicontrol.event;

public enum EventMessageType {
    EVENT_LOG_INFO,
    EVENT_LOG_WARNING,
    EVENT_LOG_ERROR
}
