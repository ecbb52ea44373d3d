package com.velrotix.accounting;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

/**
 * Each call to onNavigateUp() runs the wrapped Kotlin function and returns its Boolean.
 */
public final class BooleanSupplierAdapter implements AppBarConfiguration.OnNavigateUpListener {
    private final Function0<Boolean> supplier;

    public BooleanSupplierAdapter(Function0<Boolean> supplier) {
        this.supplier = supplier;
    }

    @Override
    public final boolean onNavigateUp() {
        return supplier.invoke();
    }
}
