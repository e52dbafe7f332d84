package apps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ListImageView extends ImageView {
        
	public ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// Don't show the pressed state when the press comes from the parent row
		if (pressed && ((View)getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
