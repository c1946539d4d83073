/*
 * Supplies the fragment pages of the top banner ViewPager from a section's content items, repeated
 * 1000 times so the paging looks endless. getItem maps a virtual position back to a real item by
 * modulo and passes it, with the restore flag, to a new TopBannerPagerFragment through its
 * arguments. Each fragment inflates its page, resizes it once before the first draw, shows the
 * caption and summary when present, loads the image through Glide and opens the link on tap.
 * onDestroyView releases the view-bound references.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.util.DebugUtils;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * トップバナーの ViewPager 用の Adapter
 */
public class TopBannerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled once in the constructor, so later additions to the section's list are not seen.
     */
    public List<ContentItem> items = new ArrayList<>();

    public boolean restoreFromLocal = false;

    /**
     * コンストラクタ
     * @param fm FragmentManager
     * @param section TOP画面用設定のセクション
     * @param restoreFromLocal ローカルからの復元かどうか
     */
    public TopBannerAdapter(FragmentManager fm, SectionItem section, boolean restoreFromLocal) {
        // Behavior 0 is the legacy BEHAVIOR_SET_USER_VISIBLE_HINT mode.
        super(fm, 0);
        this.restoreFromLocal = restoreFromLocal;

        // A null section leaves the list empty: getCount is then 0, and getItem would throw
        // ArithmeticException on the modulo.
        if (section != null) {
            items.addAll(section.getContents());
        }
    };

    /**
     * With 3 items, position 1501 maps to index 1501 % 3 = 1.
     */
    @Override
    public Fragment getItem(int position) {
        // ビューページングが無限ループするように調整
        int index = position % items.size();

        Fragment fragment = new TopBannerPagerFragment();

        Bundle args = new Bundle();
        // Stored in the arguments so that a fragment recreated by the framework gets its item
        // back.
        args.putSerializable(TopBannerPagerFragment.KEY_CONTENT_ITEM, items.get(index));
        args.putBoolean(TopBannerPagerFragment.KEY_RESTORE_FROM_LOCAL, restoreFromLocal);


        fragment.setArguments(args);

        return fragment;
    }

    /**
     * コンテンツ数の 1000 倍のページ数を返す
     * @return created all items num
     */
    @Override
    public int getCount() {
        // ビューページングが無限ループするように調整
        return items.size() * 1000;
    }

    /**
     * Static, so the framework can recreate it without an outer adapter instance.
     */
    public static class TopBannerPagerFragment extends Fragment implements View.OnClickListener {
        private static final String KEY_CONTENT_ITEM = "key_content_item";
        private static final String KEY_RESTORE_FROM_LOCAL = "key_restore_from_local";

        public ContentItem contentItem = null;
        public String url = null;

        public ImageView imageView = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();

            // Without arguments, contentItem stays null and the page shows the bare layout.
            if (args != null) {
                contentItem = (ContentItem) args.getSerializable(KEY_CONTENT_ITEM);
                args.getBoolean(KEY_RESTORE_FROM_LOCAL);
            }

            final View root = inflater.inflate(R.layout.top_banner_child, null);

            imageView = (ImageView)root.findViewById(R.id.top_image);
            LinearLayout banner = (LinearLayout) root.findViewById(R.id.top_banner);
            TextView topTitle = (TextView) root.findViewById(R.id.top_title);
            TextView topDescription = (TextView) root.findViewById(R.id.top_description);
            // Set even when there is no item; onClick returns when url is null.
            imageView.setOnClickListener(this);

            if (contentItem != null) {
                // Resizes once before the first draw, when the root has been measured.
                ViewTreeObserver observer = root.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (contentItem != null) {
                            // 高さと幅からサイズを調整する
                            TopUtils.resizeView(getActivity(), root, contentItem.getHeight(), contentItem.getWidth());
                        }
                        // Removing the listener stops the resize from running on every frame;
                        // returning true lets this draw go ahead.
                        root.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

                String imageUrl = contentItem.getImageUrl();
                url = contentItem.getLinkUrl();

                String caption = contentItem.getCaption();
                String summary = contentItem.getSummary();

                // null や空文字の可能性を考慮
                boolean isCaptionExist = false;
                boolean isSummaryExist = false;
                // The text views are only made visible here and never hidden, so without text they
                // keep the visibility from the layout.
                if (caption != null && caption.length() != 0) {
                    isCaptionExist = true;
                }
                if (summary != null && summary.length() != 0) {
                    isSummaryExist = true;
                }

                if (isCaptionExist) {
                    topTitle.setVisibility(View.VISIBLE);
                    topTitle.setText(contentItem.getCaption());
                }
                if (isSummaryExist) {
                    topDescription.setVisibility(View.VISIBLE);
                    topDescription.setText(contentItem.getSummary());
                }

                // With neither caption nor summary, the text backdrop is removed so the image
                // shows alone.
                if (!isCaptionExist && !isSummaryExist) {
                    banner.setBackground(null);
                }

                FragmentActivity activity = getActivity();

                // Ties the image request to the hosting activity's lifecycle.
                RequestManagerRetriever.get().get(activity)
                        .load(DebugUtils.buildGlideUrl(imageUrl))
                        .into(imageView);
            }

            return root;
        }

        @Override
        public void onClick(View view) {
            if (url == null) {
                return;
            }
            TopUtils.openLink(this.getActivity(), url);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            if (imageView != null) {
                // A Bitmap kept under the tag R.id.hadanan_image_data is recycled, and the tag is
                // cleared so it is not recycled twice.
                Bitmap bitmap = (Bitmap) imageView.getTag(R.id.hadanan_image_data);
                if (bitmap != null) {
                    bitmap.recycle();
                    imageView.setTag(R.id.hadanan_image_data, null);
                }
                imageView.setOnClickListener(null);
                imageView.setImageDrawable(null);
                imageView = null;
            }
            // Cleared so a later onCreateView reads both values again from the arguments.
            contentItem = null;
            url = null;
        }
    }
}
