/*
 * A ViewPager with the two constructors that code and XML inflation need, plus a package-visible
 * currentView field that the pager itself never reads or writes.
 */
package com.velrania.design.appp1;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The screens' pager; the screens clear the page view it holds when a page is selected. */
public class PhotoViewPager extends ViewPager {
    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
