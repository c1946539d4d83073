/*
 * Confirmation dialog for spending coins. Builder packs the texts and flags into the arguments
 * bundle, sets the listener field directly and adds the dialog at once. onCreateDialog reads the
 * bundle back, hides each view whose value is null, and wires the buttons to call the listener and
 * then dismiss. The listener and contentsItem live only in fields, so a re-created instance has a
 * null listener and onResume dismisses it. setOwnCoinValue, setProgressVisibility and
 * setPositiveEnabled change a live dialog and skip the view update before one exists.
 */
package com.talbeza.android.sh_onepiece.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * コイン消費の確認ダイアログ
 */
public class CoinConsumptionDialog extends DialogFragment {

	/**
	 * Null here makes onResume dismiss the dialog.
	 */
	public DialogOnClickListener listener;
	public MGOnlineContentsListItem contentsItem;
	/**
	 * Read once when the dialog is built; setPositiveEnabled keeps it and the button in step
	 * afterwards.
	 */
	public boolean positiveEnabled = true;

	/**
	 * ダイアログのボタン操作を通知するためのリスナー
	 */
	public interface DialogOnClickListener {
		void onPositive();
		void onNegative();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same key is written by Builder.build. The default 0 leaves the window's own
		// animations, and the dialog already exists at this point.
		int animeId = getArguments().getInt("dialogAnimationResourcesId");
		if (animeId > 0) {
			getDialog().getWindow().getAttributes().windowAnimations = animeId;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		Window window = dialog.getWindow();

		// タイトルバーを消す
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// This must follow requestFeature, because a window rejects feature requests once content
		// has been set.
		dialog.setContentView(R.layout.coin_consumption_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Outside taps do not close the dialog, but a back press still cancels it through
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);

		String episodeNumber = getArguments().getString("episodeNumber");
		String subtitle = getArguments().getString("subtitle");
		String dialogTitle = getArguments().getString("dialogTitle");
		String priceCoinText = getArguments().getString("priceCoinText");
		String ownCoinText = getArguments().getString("ownCoinText");
		String ownCoinValue = getArguments().getString("ownCoinValue");
		String positiveButtonText = getArguments().getString("positiveButtonText");
		String negativeButtonText = getArguments().getString("negativeButtonText");
		boolean isEpisode = getArguments().getBoolean("isEpisode");


		// 表紙
		CoverImageView coverView = (CoverImageView) dialog.findViewById(R.id.dialog_cover_image);
		// The cover only loads if setContentsItem ran before this point; with a null item,
		// loadCover returns without loading.
		if (isEpisode) {
			coverView.setContentsItem(contentsItem).loadCover();
		} else {
			coverView.setVisibility(View.GONE);
		}

		// エピソード番号の表示(エピソード時のみ)
		TextView episodeNumberText = (TextView) dialog.findViewById(R.id.dialog_episode_number);
		if (isEpisode && episodeNumber != null) {
			episodeNumberText.setText(episodeNumber);
		} else {
			episodeNumberText.setVisibility(View.GONE);
		}

		// サブタイトルの表示(エピソード時のみ)
		TextView subtitleText1 = (TextView) dialog.findViewById(R.id.dialog_subtitle_1);
		TextView subtitleText2 = (TextView) dialog.findViewById(R.id.dialog_subtitle_2);
		if (isEpisode && subtitle != null) {
			String[] subTitles = null;

			// The limit -1 keeps trailing empty parts, so "A " gives ["A", ""], and for "A B C"
			// only "A" and "B" are shown.
			if (!TextUtils.isEmpty(subtitle) && subtitle.contains(" ")){
				// タイトルを2行で表示するケース
				subTitles = subtitle.split(" ", -1);
			}
			if (subTitles != null) {
				subtitleText1.setText(subTitles[0]);
				subtitleText2.setText(subTitles[1]);
			} else {
				// Without a space only the first line gets text, and the second view stays visible
				// with its layout text.
				subtitleText1.setText(subtitle);
			}
		} else {
			subtitleText1.setVisibility(View.GONE);
			subtitleText2.setVisibility(View.GONE);
		}

		// タイトルの表示
		TextView titleText = (TextView)dialog.findViewById(R.id.dialog_title);
		if (dialogTitle != null) {
			titleText.setText(dialogTitle);
		} else {
			titleText.setVisibility(View.GONE);
		}


		// 消費コイン数の表示
		TextView usedCoinText = (TextView)dialog.findViewById(R.id.dialog_price_coin);
		if (priceCoinText != null) {
			usedCoinText.setText(priceCoinText);
		} else {
			usedCoinText.setVisibility(View.GONE);
		}

		// 所持コイン数の表示
		TextView ownCoinTextView = (TextView) dialog.findViewById(R.id.dialog_own_coin);
		TextView ownCoinValueTextView = (TextView) dialog.findViewById(R.id.dialog_own_coin_value);
		ProgressBar ownCoinProgress = (ProgressBar)dialog.findViewById(R.id.dialog_own_coin_progress);
		ownCoinProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);
		// There are three states. No label hides all three views. A label with a value shows the
		// value. A label without a value shows the default string and a spinner until
		// setOwnCoinValue arrives.
		if (ownCoinText != null) {
			ownCoinTextView.setText(ownCoinText);
			if (ownCoinValue != null) {
				ownCoinValueTextView.setText(ownCoinValue);
				try {
					Integer.parseInt(ownCoinValue);
				} catch (NumberFormatException e) {

				}
				ownCoinProgress.setVisibility(View.GONE);
			} else {
				ownCoinValueTextView.setText(getString(R.string.default_coin_value));
				ownCoinProgress.setVisibility(View.VISIBLE);
			}
		} else {
			ownCoinTextView.setVisibility(View.GONE);
			ownCoinValueTextView.setVisibility(View.GONE);
			ownCoinProgress.setVisibility(View.GONE);
		}


		// OKの処理
		Button positiveButton = (Button)dialog.findViewById(R.id.dialog_positive_button);
		//最後で　enable を　設定する
		positiveButton.setEnabled(false);

		// With no positive text, the button stays visible but disabled and has no click handler.
		if (positiveButtonText != null) {
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is looked up at click time, so one set after creation is still
					// used. Dismiss runs even when the listener is null.
					if (getListener(CoinConsumptionDialog.this) != null) {
						getListener(CoinConsumptionDialog.this).onPositive();
					}
					CoinConsumptionDialog.this.dismiss();
				}
			});

			positiveButton.setEnabled(positiveEnabled);
			if (positiveEnabled) {
				positiveButton.setAlpha(1.0f);
			} else {
				positiveButton.setAlpha(0.5f);
			}
		}

		// キャンセルの処理
		Button negativeButton = (Button)dialog.findViewById(R.id.dialog_negative_button);
		// With no negative text, the button keeps its layout text and does nothing when clicked.
		if (negativeButtonText != null) {
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (getListener(CoinConsumptionDialog.this) != null) {
						getListener(CoinConsumptionDialog.this).onNegative();
					}
					CoinConsumptionDialog.this.dismiss();
				}
			});
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onNegative();
		}
		dismiss();
	}

	/**
	 * Takes the View.VISIBLE, INVISIBLE or GONE constants and does nothing before the dialog
	 * exists.
	 */
	public void setProgressVisibility(int visibility) {
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		ProgressBar ownCoinProgress = (ProgressBar) dialog.findViewById(R.id.dialog_own_coin_progress);
		ownCoinProgress.setVisibility(visibility);
	}

	public void setOwnCoinValue(String ownCoinValue) {
		// Writing the bundle means a later onCreateDialog shows this value instead of the spinner.
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putString("ownCoinValue", ownCoinValue);
		}
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}

		TextView ownCoinValueTextView = (TextView) dialog.findViewById(R.id.dialog_own_coin_value);
		ownCoinValueTextView.setText(ownCoinValue);
		// The spinner hides once a value is known.
		setProgressVisibility(View.GONE);
		try {
			Integer.parseInt(ownCoinValue);
		} catch (NumberFormatException e) { }
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing listener means no caller can receive the result, so the dialog closes itself.
		if (listener == null) {
			dismiss();
		}
	}

	public static void setListener(CoinConsumptionDialog dialog, DialogOnClickListener listener) {
		dialog.listener = listener;
	}

	public void setContentsItem(MGOnlineContentsListItem contentsItem) {
		this.contentsItem = contentsItem;
	}

	public void setPositiveEnabled(boolean enabled) {
		// Stored before the null check so that a later onCreateDialog applies it. The alpha change
		// below marks a disabled button at half opacity.
		this.positiveEnabled = enabled;
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}

		final Button positiveButton = (Button)dialog.findViewById(R.id.dialog_positive_button);
		positiveButton.setEnabled(enabled);
		if (enabled) {
			positiveButton.setAlpha(1.0f);
		} else {
			positiveButton.setAlpha(0.5f);
		}
	}




	public static DialogOnClickListener getListener(CoinConsumptionDialog dialog) {
		return dialog.listener;
	}
	/**
	 * Unset texts stay null, which hides their views. episodeFlag defaults to true and
	 * animationResourcesId to 0, meaning no custom animation.
	 */
	public static class Builder {
		public Activity activity;
		/**
		 * The constructor sets this to null, so build uses the child fragment manager only after a
		 * direct field assignment.
		 */
		public Fragment fragment;
		public String episodeNumber = null;
		public String subtitle = null;
		public String dialogTitle = null;
		public String priceCoinText = null;
		public String ownCoinText = null;
		public String ownCoinValue = null;
		public String positiveButtonText = null;
		public String negativeButtonText = null;
		public DialogOnClickListener listener = null;
		public int animationResourcesId = 0;
		public boolean episodeFlag = true;

		public <A extends Activity> Builder(A activity) {
			this.activity = activity;
			this.fragment = null;
		}
		public Builder setDialogTitle(String dialogTitle) {
			this.dialogTitle = dialogTitle;
			return this;
		}
		public Builder setEpisodeNumber(String episodeNumber) {
			this.episodeNumber = episodeNumber;
			return this;
		}
		public Builder setNegativeButtonText(String negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
			return this;
		}
		public Builder setOwnCoinText(String ownCoinText) {
			this.ownCoinText = ownCoinText;
			return this;
		}
		public Builder setOwnCoinValue(String ownCoinValue) {
			this.ownCoinValue = ownCoinValue;
			return this;
		}
		public Builder setPositiveButtonText(String positiveButtonText) {
			this.positiveButtonText = positiveButtonText;
			return this;
		}
		public Builder setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			return this;
		}
		public Builder setListener(DialogOnClickListener listener) {
			this.listener = listener;
			return this;
		}
		public Builder setAnimationResourcesId(int animationResourcesId) {
			this.animationResourcesId = animationResourcesId;
			return this;
		}
		public Builder setEpisodeFlag(boolean episodeFlag) { this.episodeFlag = episodeFlag; return this; }

		public CoinConsumptionDialog build() {
			Bundle bundle = new Bundle();
			bundle.putString("episodeNumber", episodeNumber);
			bundle.putString("subtitle", subtitle);
			bundle.putString("dialogTitle", dialogTitle);
			bundle.putString("priceCoinText", priceCoinText);
			bundle.putString("ownCoinText", ownCoinText);
			bundle.putString("ownCoinValue", ownCoinValue);
			bundle.putString("positiveButtonText", positiveButtonText);
			bundle.putString("negativeButtonText", negativeButtonText);
			bundle.putInt("dialogAnimationResourcesId", animationResourcesId);
			bundle.putBoolean("isEpisode", episodeFlag);

			CoinConsumptionDialog dialog = new CoinConsumptionDialog();
			dialog.setArguments(bundle);
			CoinConsumptionDialog.setListener(dialog, listener);

			if (fragment != null) {
				dialog.show(fragment.getChildFragmentManager(),null);
			} else {
				// This path commits with state loss allowed, so it may run after the activity has
				// saved its state, but a dialog added then is not restored.
				FragmentManager fragmentManager = activity.getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(dialog, null);
				transaction.commitAllowingStateLoss();
			}

			// Fragment transactions run asynchronously, so getDialog() may still be null here and
			// the setters only store their values until the dialog is created.
			return dialog;
		}
	}
}
