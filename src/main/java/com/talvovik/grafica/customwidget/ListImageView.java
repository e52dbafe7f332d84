package com.talvovik.grafica.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view meant to sit inside a list item.
 * <p>
 * It is not focusable and does not take the pressed state while the enclosing
 * list item is pressed, so pressing the row does not also highlight the image.
 */
public class ListImageView extends ImageView {

    /**
     * Constructor required to inflate the object from XML.
     *
     * @param context The Context associated with the caller's state.
     * @param attrs   The Attributes associated with the object being inflated.
     */
    public ListImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        /*
         * Not focusable, so the enclosing list item keeps the focus.
         */
        setFocusable(false);
    }

    /**
     * Ignores a request to become pressed while the enclosing parent view
     * (list item) is pressed; every other state change is passed on.
     *
     * @param pressed Whether this view should have the pressed state.
     */
    @Override
    public void setPressed(final boolean pressed) {
        // A release (pressed false) always passes through, so the image never stays stuck pressed;
        // a press is dropped only while the parent is pressed. The parent must be a View, or the
        // cast throws.
        if (!pressed || (!((View) getParent()).isPressed())) {
            super.setPressed(pressed);
        }
    }

}
