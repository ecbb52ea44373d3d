/*
 * Publishes a constant placeholder string through LiveData. It is written once at construction,
 * and outside code gets only the read-only LiveData view of the private holder.
 */
package com.velrotix.accounting.ui.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class ShareViewModel extends ViewModel{
    private final MutableLiveData<String> mutableText;
    private final LiveData<String> text;

    public final LiveData<String> getText() {
        return this.text;
    }

    public ShareViewModel() {
        this.mutableText = new MutableLiveData<>();
        this.mutableText.setValue("This is share Fragment");
        this.text = this.mutableText;
    }
}
