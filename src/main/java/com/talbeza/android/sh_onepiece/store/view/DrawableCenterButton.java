/*
 * Button that centers its left compound drawable and text together as one block. It shifts the
 * canvas before the normal draw, and with no left drawable it draws like a plain Button.
 */
package com.talbeza.android.sh_onepiece.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button {
      public DrawableCenterButton(Context context) {
          super(context);
      }

      public DrawableCenterButton(Context context, AttributeSet attrs) {
          super(context, attrs);
      }

      public DrawableCenterButton(Context context, AttributeSet attrs,
              int defStyle) {
          super(context, attrs, defStyle);

      }

      @Override
      public void onDraw(Canvas canvas) {
          Drawable[] drawables = getCompoundDrawables();
          if (drawables != null) {
              // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left
              // drawable.
              Drawable drawableLeft = drawables[0];
              if (drawableLeft != null) {
                  // The whole text is measured as one line, and a body wider than the view gives a
                  // negative shift.
                  float textWidth = getPaint().measureText(getText()
                          .toString());
                  int drawablePadding = getCompoundDrawablePadding();
                  float drawableWidth = drawableLeft.getIntrinsicWidth();
                  float bodyWidth = textWidth + drawableWidth
                          + drawablePadding;
                  // Shifts by half the free width. For example, width 200, text 80, drawable 20
                  // and padding 2 give a body of 102 and a shift of 49.
                  canvas.translate((getWidth() - bodyWidth) / 2, 0);
              }
          }

          // Drawing after the translate moves the drawable and the text together.
          super.onDraw(canvas);
      }


}
