/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.evsario.services.listeners;

public interface Callback {

    void callback();
}
