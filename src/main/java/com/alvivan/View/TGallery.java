/*
 * A Gallery whose three constructors pass straight to the base class; setFirstLeft takes a view
 * and a parent gallery, and its body is empty, so calling it changes nothing.
 */
package com.alvivan.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

public class TGallery extends Gallery {
    public TGallery(Context context) {
        super(context);
    }

    public TGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFirstLeft(View v, Gallery parent) {
	}

}
