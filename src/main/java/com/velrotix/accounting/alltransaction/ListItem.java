/*
 * Base for rows of a mixed list, where each subclass reports one of these view-type constants.
 */
package com.velrotix.accounting.alltransaction;

public abstract class ListItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TRANSACTION = 1;
    public static final int TYPE_FILTER = 3;

    public abstract int getViewType();
}
