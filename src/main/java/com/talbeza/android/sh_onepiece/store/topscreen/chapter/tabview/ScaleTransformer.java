/*
 * Places one item along a curve for CircleLayoutManager, using how far the item is from the
 * center. The radius comes from the layout width times ChapterTabView.initialScale, and the three
 * fields are overwritten on every call.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.view.View;

public class ScaleTransformer implements CircleLayoutManager.ItemTransformer {

  public float centerOffsetX = 0f;
  public float translationY = 0f;
  public float radius = 0f;

  @Override
  public void transformItem(CircleLayoutManager layoutManager, View item, float itemPositionToCenterDiff) {
    final int w = item.getWidth();
    final int h = item.getHeight();
    final float maxScale = 0.9F;

    radius = layoutManager.getWidth()*ChapterTabView.initialScale;
    centerOffsetX = item.getX() - layoutManager.getWidth()/2 + w/2;
    // The drop is r - r²/√(x²+r²). At x = 0 it is 0, and at x = r it is about 0.29r, so items sink
    // further the farther they sit from center.
    translationY = radius - (radius*radius)/(float) Math.sqrt((centerOffsetX*centerOffsetX) + (radius*radius));

    item.setPivotX(w  / 2f);
    item.setPivotY(h / 2f);

    // A diff of 0 gives scale 1 and a drawn scale of 1.9. A diff of 0.5 gives 0.55, drawn at 1.45.
    final float scale = 1f - Math.abs(itemPositionToCenterDiff)*maxScale;
    item.setScaleX(maxScale+scale);
    item.setScaleY(maxScale+scale);
    // Negative diffs shift left and others shift right, by half the width lost to scaling.
    if(itemPositionToCenterDiff < 0) {
      item.setTranslationX(-(1f-scale)*(w/2f));
    } else {
      item.setTranslationX((1f-scale)*(w/2f));
    }
    item.setTranslationY(translationY);

  }
}
