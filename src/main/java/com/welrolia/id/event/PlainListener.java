/*
 * A callback with no arguments and no result.
 */
package com.welrolia.id.event;

public interface PlainListener {

    void action();

}
