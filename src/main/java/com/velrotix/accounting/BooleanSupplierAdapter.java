package com.velrotix.accounting;

import kotlin.jvm.functions.Function0;

/**
 * Each call to a() runs the wrapped Kotlin function and returns its Boolean.
 */
public final class BooleanSupplierAdapter implements b.n.v.a_2.c_2 {
    private final Function0<Boolean> supplier;

    public BooleanSupplierAdapter(Function0<Boolean> supplier) {
        this.supplier = supplier;
    }

    @Override
    public final boolean a() {
        return supplier.invoke();
    }
}
