/*
 * Declares a listener with one method taking a path string and one taking nothing.
 */
package com.velrotix.accounting.util;

public interface Callback {
    void onResult(String path);
    void onReset();
}
