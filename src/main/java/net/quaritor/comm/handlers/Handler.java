package net.quaritor.comm.handlers;

/**
 * Something that handles values of one type.
 */
public interface Handler<T> {
}
