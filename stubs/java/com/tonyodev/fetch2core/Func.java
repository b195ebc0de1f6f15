/*
 * Stand-in for Fetch's Func (com.tonyodev.fetch2core, not served by any registry): a callback with one result,
 * called on the main thread.
 */
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
