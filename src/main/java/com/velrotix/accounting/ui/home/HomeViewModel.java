package com.velrotix.accounting.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;
import androidx.lifecycle.v;

public final class HomeViewModel extends b0{
    private final v<String> mutableText;
    private final LiveData<String> text;

    public final LiveData<String> getText() {
        return this.text;
    }

    /**
     * The text starts as a fixed placeholder. Only the read-only LiveData is exposed through
     * getText.
     */
    public HomeViewModel() {
        v liveText = new v();
        liveText.b("This is home Fragment");
        this.mutableText = (v)liveText;
        this.text = (LiveData)this.mutableText;
    }
}
