// Stand-in for com.nambimobile.widgets:expandable-fab (not served by Maven Central): one option of an
// ExpandableFabLayout, a button that shows its label (android:text) or its android:background.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This is a plain Button, whereas the library's FabOption is a FloatingActionButton.
 */
public class FabOption extends Button {
    public FabOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
