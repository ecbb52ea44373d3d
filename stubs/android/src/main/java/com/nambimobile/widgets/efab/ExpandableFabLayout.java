// Stand-in for com.nambimobile.widgets:expandable-fab (not served by Maven Central): the layout that holds the
// FabOption children and a main button that shows and hides them.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFabLayout extends LinearLayout {
    private boolean expanded;

    public ExpandableFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library takes its main button from an ExpandableFab child in the XML. Here the stub
        // adds its own FloatingActionButton, last, below the options.
        FloatingActionButton main = new FloatingActionButton(getContext());
        main.setImageResource(android.R.drawable.ic_input_add);
        main.setOnClickListener(v -> setExpanded(!expanded));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(main, params);
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FabOption) {
                getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }
    }
}
