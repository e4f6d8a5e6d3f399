package com.dalvoza.dictionary.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The activation flow's pager, as layouts name it.
 */
public class CustomViewPager extends ViewPager {

    /**
     * The constructor with attributes is the one that layout inflation calls.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
