// Stand-in for the searchable spinner (com.testcity.liuyao.searchablespinner): MyAutoCompleteTextView,
// an AppCompatAutoCompleteTextView that also works as a spinner: a tap opens the full list of its
// adapter, typing filters it.
package com.testcity.liuyao.searchablespinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getAdapter() != null && !isPopupShowing() && getWindowToken() != null) {
            if (getText().length() < getThreshold()) performFiltering("", 0);
            showDropDown();
        }
        return handled;
    }
}
