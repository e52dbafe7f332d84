package com.talvovik.grafica.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Image button meant to sit inside a list item.
 * <p>
 * It is not focusable and does not take the pressed state while the enclosing
 * list item is pressed, so pressing the row does not also highlight the button.
 */
public class ListButton extends ImageButton {

    /**
     * Constructor required to inflate the object from XML.
     *
     * @param context The Context associated with the caller's state.
     * @param attrs   The Attributes associated with the object being inflated.
     */
    public ListButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the enclosing list item keeps the focus and the row stays selectable
        // as a whole.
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
        // A release always passes through, so the button never stays pressed; only a press during
        // a parent press is dropped. The parent must be a View, or the cast throws.
        if (!pressed || (!((View) getParent()).isPressed())) {
            super.setPressed(pressed);
        }
    }
}
