/*
 * Decides whether a one-time tutorial should appear, then shows it as a full-screen dialog of
 * swipeable images with page dots, skip and close controls. The pages are drawables named
 * tutorial01 upward, counted until the first missing one, to at most four. show builds the dialog,
 * fills the page lists and wires the listeners, and close records the tutorial as seen, dismisses
 * the dialog and drops every view reference. Observers are told the outcome: true after close,
 * false after cancel. The static pageCount is shared by every instance and rewritten by both
 * shouldShowTutorial and show.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class TutorialTools extends Observable {

    /**
     * Set to null by both close and cancel; it is never assigned here.
     */
    public static WeakReference<TutorialTools> instance;

    /**
     * Holds the dialog only while it is showing, and show uses it to refuse a second dialog; it is
     * set after dialog.show() and cleared on close or cancel.
     */
    public WeakReference<TutorialDialog> dialog = null;
    public final List<ImageView> pageIndicators = new ArrayList();
    public ViewPager            pager         = null;
    public ImageView            closeButton   = null;
    public View                 skipButton    = null;
    public final List<Integer> pageImageIds  = new ArrayList();
    public TutorialAdapter      adapter       = null;
    /**
     * Static, so the latest count from any instance wins; page-selection callbacks read it as the
     * number of pages.
     */
    public static int           pageCount;

    public static boolean shouldShowTutorial(Context context, MGDatabaseManager databaseManager) {
        // A resource flag can turn the tutorial off whatever the stored preference says.
        boolean openTutorial = context.getResources().getBoolean(R.bool.show_tutorial_screen);
        if (!openTutorial) {
            return false;
        }
        pageCount = 0;
        // Counting stops at the first gap, so tutorial01 and tutorial03 with no tutorial02 gives a
        // count of 1.
        for (int i = 1; i <= 4; i++) {
            // Locale.US keeps the two-digit padding in ASCII digits, so i = 3 gives "tutorial03"
            // on every device locale.
            String imageName = "tutorial" + String.format(Locale.US, "%02d", i);
            int resourceId = context.getResources().getIdentifier(imageName, "drawable",
                    context.getPackageName());
            if (resourceId == 0) {
                break;
            }
            pageCount++;
        }
        if (pageCount == 0) {
            return false;
        }
        String pref = databaseManager.getPreference("ALREADY_SHOWN_TUTORIAL");
        // Only the exact string "TRUE" written by close marks the tutorial as seen; a missing or
        // other value shows it again.
        boolean notShownTutorial = (pref == null || !pref.equals("TRUE"));
        return notShownTutorial;
    }

    public void show(Context context, MGDatabaseManager databaseManager,
                     DialogInterface.OnShowListener onDialogShown) {
        // A live dialog is left alone rather than stacked under a new one.
        if (dialog != null && dialog.get() != null) {
            return;
        }

        // This local shadows the field, so the listeners below reach the field through
        // TutorialTools.this.dialog.
        TutorialDialog dialog = new TutorialDialog(context);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelable but not on outside touches, and the key listener consumes back, so cancel
        // needs an explicit cancel() call.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel reports false and skips the preference write, so shouldShowTutorial will
                // offer the tutorial again.
                notifyChanged(TutorialTools.this, false);
                if (TutorialTools.this.dialog != null) {
                    TutorialDialog tutorialDialog = TutorialTools.this.dialog.get();
                    TutorialTools.this.dialog = null;
                }
                pageIndicators.clear();
                pager = null;
                closeButton = null;
                skipButton = null;
                pageImageIds.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter = null;
                }
                if (instance != null) {
                    TutorialTools tutorialTools = instance.get();
                    instance = null;
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                // Other keys are consumed only when MGDialogManager.isKeyBlocked says so.
                return MGDialogManager.isKeyBlocked(keyCode);
            }
        });

        // Replaces the layout set in the TutorialDialog constructor; the lookups below need views
        // from this layout.
        dialog.setContentView(R.layout.tutorial);
        pageImageIds.clear();
        pageIndicators.clear();
        // Both lists and the count are reset so page ids are not appended twice when show is
        // called again.
        pageCount = 0;
        // get the tutorial image
        for (int i = 1; i <= 4; i++) {
            String imageName = "tutorial" + String.format(Locale.US, "%02d", i);
            int resourceId = context.getResources().getIdentifier(imageName, "drawable",
                    context.getPackageName());
            if (resourceId == 0) {
                break;
            }
            pageImageIds.add(resourceId);
            pageCount++;
        }
        // make circles to slide image
        for (int i = 0; i < pageCount; i++) {
            ImageView circle = new ImageView(context);
            // The first dot starts selected to match setCurrentItem(0) further down.
            if (i == 0) {
                circle.setImageResource(R.drawable.tutorial_circle_select);
            } else {
                circle.setImageResource(R.drawable.tutorial_circle_non_select);
            }
            LinearLayout viewCircle = (LinearLayout) dialog
                    .findViewById(R.id.layout_tutorial_page);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = (int) context.getResources()
                    .getDimension(R.dimen.layout_tutorial_circle_size);
            layoutParams.width = (int) context.getResources()
                    .getDimension(R.dimen.layout_tutorial_circle_size);
            // These margins are raw pixels, not density-scaled.
            layoutParams.setMargins(20, 0, 20, 0);
            // Inserting at index i keeps the dots in page order ahead of any existing children of
            // the dot row.
            viewCircle.addView(circle, i, layoutParams);
            pageIndicators.add(circle);
        }


        adapter = new TutorialAdapter(pageImageIds, context);


        skipButton = (View) dialog.findViewById(R.id.layout_tutorial_skip_button);
        closeButton = (ImageView) dialog.findViewById(R.id.layout_tutorial_close_button);
        closeButton.setImageResource(R.drawable.selector_tutorial_btn_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close(databaseManager, dialog);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skipped-on page is reported 1-based, so skipping from the second page sends
                // "2".
                AnalyticsConfig.action.sendEvent("tutorial", "tutorial_image",
                        "tutorial_skip", null,
                        String.valueOf(pager.getCurrentItem() + 1), null, null);
                // Close the tutorial.
                close(databaseManager, dialog);
            }
        });
        // for handling of slide
        pager = (ViewPager) dialog.findViewById(R.id.layout_tutorial_pager);
        // A limit equal to the page count keeps every page's view alive while swiping.
        pager.setOffscreenPageLimit(pageCount);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // if there is only one image, hide the skip button
        if (adapter.getCount() == 1) {
            // With one page there is no page-change listener, so the close button and the hidden
            // dot are set once here.
            skipButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            pageIndicators.get(0).setVisibility(View.INVISIBLE);
        } else {
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < pageCount; i++) {
                        if (i == position) {
                            pageIndicators.get(i).setImageResource(
                                    R.drawable.tutorial_circle_select);
                        } else {
                            pageIndicators.get(i).setImageResource(
                                    R.drawable.tutorial_circle_non_select);
                        }
                        // This test ignores i, so on the last page all dots are hidden and close
                        // is shown; with 3 pages, position 2 gives size 3 == 2 + 1.
                        if (pageIndicators.size() == position + 1) {
                            closeButton.setVisibility(View.VISIBLE);
                            pageIndicators.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            closeButton.setVisibility(View.INVISIBLE);
                            pageIndicators.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                    // Passes a 1-based page, so position 2 of 3 pages becomes 3 == 3 and skip is
                    // hidden.
                    updateSkipVisibility(TutorialTools.this, position + 1, pageCount);
                }
            });
        }
        // start SHOW DIALOG
        if (onDialogShown != null) {
            dialog.setOnShowListener(onDialogShown);
        }
        dialog.show();
        this.dialog = new WeakReference<>(dialog);
    }

    /**
     * Shared by the close and skip buttons, with the dialog passed in because the field may
     * already be cleared.
     */
    public final void close(MGDatabaseManager databaseManager, TutorialDialog dialog) {
        // Writing this first is what makes later shouldShowTutorial calls return false.
        databaseManager.putPreference("ALREADY_SHOWN_TUTORIAL", "TRUE");
        notifyChanged(this, true);
        dialog.dismiss();
        if (TutorialTools.this.dialog != null) {
            TutorialDialog tutorialDialog = TutorialTools.this.dialog.get();
            TutorialTools.this.dialog = null;
        }
        pageIndicators.clear();
        if (pager != null) {
            // Detaching the listener stops late page callbacks from touching the nulled buttons.
            pager.setOnPageChangeListener(null);
            pager = null;
        }
        closeButton = null;
        skipButton = null;
        pageImageIds.clear();
        if (adapter != null) {
            // Notified while pageImageIds is already empty, so the pager sees zero items.
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (instance != null) {
            TutorialTools tutorialTools = instance.get();
            instance = null;
        }
    }

    /**
     * position is 1-based here; skip is hidden exactly when it equals the page count.
     */
    public static void updateSkipVisibility(TutorialTools tools, int position, int pageCount) {
        if (position == pageCount) {
            tools.skipButton.setVisibility(View.GONE);
        } else {
            // not on the last page yet, so keep the skip button
            tools.skipButton.setVisibility(View.VISIBLE);
        }
    }

    public static void notifyChanged(TutorialTools tools, boolean hasChange) {
        // Observable.notifyObservers does nothing unless setChanged is called first; a static
        // method in the subclass may call the protected setChanged.
        tools.setChanged();
        tools.notifyObservers(hasChange);
    }

    private static class TutorialDialog extends Dialog {
        public TutorialDialog(final Context context) {
            super(context, R.style.Theme_TransparentBackgroundDialog);
            setContentView(R.layout.tutorial_dialog);
            // Registered with MGDialogManager at construction, before the dialog is shown.
            MGDialogManager.trackDialog(this, context);
        }
    }
}
