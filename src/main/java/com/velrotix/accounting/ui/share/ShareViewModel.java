package com.velrotix.accounting.ui.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;
import androidx.lifecycle.v;

public final class ShareViewModel extends b0{
    private final v<String> mutableText;
    private final LiveData<String> text;

    public final LiveData<String> getText() {
        return this.text;
    }

    /**
     * The text starts as a fixed placeholder. Only the read-only LiveData is exposed through
     * getText.
     */
    public ShareViewModel() {
        v liveText = new v();
        liveText.b("This is share Fragment");
        this.mutableText = (v)liveText;
        this.text = (LiveData)this.mutableText;
    }
}
