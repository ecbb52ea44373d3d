package com.velrotix.accounting.util;

/**
 * An event that indicates the data has been changed
 */
public enum DataChangeEvent {
    /**
     * The only constant. The event carries nothing about what changed.
     */
    DATA_CHANGED
}
