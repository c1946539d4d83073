/*
 * Inquiry form screen that collects a name, an e-mail address, a message and, when the store
 * supplies any, a category, then queues the encoded inquiry for sending. onCreate starts a
 * GetCategoryTask, whose results fill the categories list and the spinner in the same order. That
 * shared order lets sendInquiry map the spinner position back to a category token. On send, the
 * checker classes test the three inputs in turn and stop at the first failure, showing its message
 * through a shared alert builder. A valid form is encoded as a form body and handed to
 * sendingHandler as an InquiryMessage together with inquiryUrl.
 */
package com.talbeza.android.sh_onepiece.preference;

import com.talbeza.android.util.DebugLogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.SLIM;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.preference.connect.gson.CategoryDataForGson;
import com.talbeza.android.sh_onepiece.preference.connect.gson.CategoryDataForGson.InquiryCategory;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * メニューから問い合わせフォームを開いた際に表示するActivityです。
 * ユーザからの以下のコンテンツの入力をうけつけます。
 * 1.ユーザ名(必須)      : InquiryUserNameCheckerによってチェック
 * 2.e-mailアドレス(必須)　: InquiryEmailCheckerによってNull,空文字,@がなければはじく
 * 3.お問い合わせ内容(必須)  : InquirySentenceCheckerによってチェック
 */
public class InquiryForm extends CustomActivity {

    // 入力欄
    public EditText nameEdit;
    public EditText mailAddressEdit;
    public EditText inquiryEdit;
    // 種別選択
    public Spinner categorySpinner;
    // 入力エラー表示用ダイアログ
    public AlertDialog.Builder alertBuilder;

    // 送信ボタン
    public Button sendButton;

    /**
     * Category token passed in the launching intent as "category_id", and it may be null.
     * onPostExecute preselects the category whose token matches it, ignoring case.
     */
    public String selectedCategoryToken = null;
    /**
     * Filled only by onPostExecute, and only with categories that have both a token and a display
     * name. They are added in spinner order, so spinner position i is categories.get(i).
     */
    public List<InquiryCategory> categories = new ArrayList<InquiryCategory>();

    // プライバシーポリシーボタン
    public TextView privacyPolicyLink;

    // カテゴリ取得タスク
    public GetCategoryTask categoryTask = null;

    /**
     * Built once per activity instance during field initialisation, before onCreate runs.
     */
    public final String inquiryUrl = SLIM.buildStoreUrl("inquiries/create_with_name_email");

    // inquiryEditの(内部)高さ
    public int inquiryEditHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inquiryform);

        // タイトルをセット
        TextView title = (TextView)findViewById(android.R.id.title);
        // The layout may not contain a view with android.R.id.title, hence the null check.
        if (title != null) {
            title.setText(getResources().getString(R.string.setting_inquiry));
        }

        // Handlerを作成
        sendingHandler = new InquirySendingHandler(this);

        // 各Editオブジェクトの取得
        nameEdit = (EditText) findViewById(R.id.inquiryform_edittext_yourname);
        mailAddressEdit = (EditText) findViewById(R.id.inquiryform_edittext_mailaddr);
        inquiryEdit = (EditText) findViewById(R.id.inquiryform_edittext_inquiry);

        // ダイアログメッセージの設定
        alertBuilder = new AlertDialog.Builder(this);
        // Returning true consumes the key, so any key that MGDialogManager.isKeyBlocked reports is
        // ignored while an alert from this builder is shown.
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return MGDialogManager.isKeyBlocked(keyCode);
            }
        });
        // A null listener means Close just dismisses the dialog. The builder is reused for every
        // validation alert, with only its message replaced.
        alertBuilder.setPositiveButton(R.string.inquiry_form_dialog_button_close, null);
        // 送信ボタン
        sendButton = (Button) findViewById(R.id.inquiryform_button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through the static onSendClicked, which calls sendInquiry.
                InquiryForm.onSendClicked(InquiryForm.this);
            }
        });
        // プライバシーポリシー
        privacyPolicyLink = (TextView) findViewById(R.id.inquiryform_tv_link_privacypolicy);
        // プライバシーポリシー
        privacyPolicyLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == privacyPolicyLink.getId()) {
                    Intent webviewActivity = new Intent();
                    webviewActivity.setClass(InquiryForm.this, SettingWebViewActivity.class);
                    // プライバシーポリシーのURLを登録
                    webviewActivity.putExtra("data", getResources().getString(R.string.setting_privacy_policy_url));
                    webviewActivity.putExtra("title", getResources().getString(R.string.setting_privacy_policy));
                    // SINGLE_TOP reuses the web view screen if it is already on top of the task,
                    // instead of stacking another copy.
                    webviewActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(webviewActivity);
                }
                // Returns false so the touch is not consumed and the link view still handles it
                // normally.
                return false;
            }
        });
        // 戻るボタンをクリックしたらバックキーを押したのと同じ
        findViewById(R.id.inquiryform_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquiryForm.this.onBackPressed();
            }
        });

        // ソフトキーボードは常に非表示で開始し、表示時はレイアウトをリサイズする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 種別選択
        final View spinnerTitle = findViewById(R.id.inquiryform_title_category);
        categorySpinner = (Spinner) findViewById(R.id.inquiryform_category_spinner);

        // Both stay hidden until onPostExecute receives at least one usable category. If none
        // arrive they stay GONE and no category is sent.
        spinnerTitle.setVisibility(View.GONE);
        categorySpinner.setVisibility(View.GONE);
        // 種別をストアから取得する（リンクで指定された種別を選んでおく）
        selectedCategoryToken = getIntent().getStringExtra("category_id");
        categoryTask = new GetCategoryTask();
        // The activity must be set before execute, since onPreExecute runs at once on this thread
        // and reads it.
        categoryTask.activity = this;
        categoryTask.execute();

        // **************************************************
        // GA tracking (お問い合わせ寄せられた数をカウント)
        // **************************************************/
        AnalyticsConfig.action.trackScreen("inquiry");

        // メールアドレスをセット
        PBApplication app = (PBApplication)this.getApplication();
        // The login account name is used as the default e-mail address; with no login the field is
        // cleared.
        String userName = app.getAccountManager().getLoginAccount();
        if (userName != null) {
            mailAddressEdit.setText(userName);
        } else {
            mailAddressEdit.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Activityが終了する際にAsyncTaskがまだ実行中の場合、キャンセルする
        if (isFinishing()) {
            // Cancels only when finishing. cancel(true) may interrupt the worker thread, and
            // onCancelled then runs instead of onPostExecute. The task clears categoryTask itself
            // when it ends, so a finished task is not cancelled here.
            if (categoryTask != null) {
                categoryTask.cancel(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 項目を更新（レイアウトxmlに記述されているサイズはデフォルトのもので正確なサイズは画面に表示されるまで不明なので改めて計算する）
        if (inquiryEditHeight <= 0) {
            Rect r1 = new Rect();
            Rect r2 = new Rect();
            sendButton.getGlobalVisibleRect(r1);
            inquiryEdit.getGlobalVisibleRect(r2);
            // The height is the screen distance from the top of the edit box to 15 pixels above
            // the send button. With the button at y=900 and the box at y=300 this gives 585. Once
            // positive the value is kept for later focus changes; a result of zero or less is
            // recomputed on the next call.
            inquiryEditHeight = r1.top - 15 - r2.top;
        }
        // Applied on every focus change, whether the height was just computed or cached.
        inquiryEdit.setHeight(inquiryEditHeight);
    }

    public static void onSendClicked(InquiryForm inquiryForm) {
        // 送信メッセージをここで作成・送信する
        inquiryForm.sendInquiry();
    }

    
    // 送信を行うHandler
    public Handler sendingHandler;
    
    // メッセージ作成、送信
    public final void sendInquiry() {

        // チェッカークラス
        InquiryContentsChecker checker;

        // ユーザ入力を検証し、実行ステータスを変更
        boolean isSendInquiry = true;
        // チェック：ユーザ名
        checker = new InquiryUserNameChecker( nameEdit);
        // Checks run in the order name, e-mail, message and stop at the first error, so the alert
        // shows only one message. Each checker validates inside its constructor, so getResult is
        // ready immediately.
        if (checker.getResult() == InquiryContentsChecker.Result.ERROR) {
            // エラーの場合ダイアログ表示
            alertBuilder.setMessage( checker.getErrorCode() );
            isSendInquiry = false;
        } else {
            // チェック e-mail )
            checker = new InquiryEmailChecker( mailAddressEdit );
            if (checker.getResult() == InquiryContentsChecker.Result.ERROR) {
                alertBuilder.setMessage( checker.getErrorCode() );
                isSendInquiry = false;
            } else {
                // チェック：問い合わせ内容
                checker = new InquirySentenceChecker( inquiryEdit );
                if (checker.getResult() == InquiryContentsChecker.Result.ERROR) {
                    alertBuilder.setMessage( checker.getErrorCode() );
                    isSendInquiry = false;
                }
            }
        }

        // チェック結果から、ステータスを変更
        if (isSendInquiry == false) {
            // show creates a new dialog from the builder each time.
            AlertDialog dialog = alertBuilder.show();
            MGDialogManager.trackDialog(dialog, this);
        } else {

            // 送信テキスト
            String nameContents        = nameEdit.getText().toString();
            String mailAddressContents = mailAddressEdit.getText().toString();
            String inquiryContents     = inquiryEdit.getText().toString();

            // お問い合わせカテゴリ
            final int categoryIndex = categorySpinner.getSelectedItemPosition();
            final String categoryToken;
            // getSelectedItemPosition gives -1 when the spinner has no adapter or no selection,
            // for example when no categories loaded. That value, or any index past the list,
            // leaves categoryToken null and keeps the category field out of the body.
            if (categoryIndex >= 0 && categoryIndex < categories.size()) {
                categoryToken = categories.get(categoryIndex).inquiry_category_id_token;
            } else {
                categoryToken = null;
            }

            StringBuilder builder = new StringBuilder();
            StringBuilder systemBuilder = new StringBuilder();

            // メール件名
            String subject = getResources().getString(R.string.inquiry_form_post_param_subject);
            if (subject == null) {
                throw new RuntimeException("InquiryForm:createInquiryBody(): subject is null");
            }

            // app version
            String appVersion = "unknown";
            try {
                // On NameNotFoundException the version stays "unknown" and the error is logged.
                appVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                StringBuilder err = new StringBuilder();
                err.append( "InquiryForm:" );
                DebugLogger.appendAndLog(err, e.getMessage() != null ? e.getMessage() : "Not found GET_META_DATA", "PUBLIS");
            }

            // system version
            systemBuilder.append( "Android" );
            // Produces text like "Android13(Maker Model)": the release, then the manufacturer and
            // model in parentheses.
            systemBuilder.append( Build.VERSION.RELEASE.toString() );
            systemBuilder.append( "(" );
            systemBuilder.append( Build.MANUFACTURER + " " + Build.MODEL );
            systemBuilder.append( ")" );

            // The subject is a format string from resources, filled with the app name before
            // encoding.
            subject = String.format( subject, getResources().getString(R.string.app_name) );
            try {
                // Builds a form-encoded body. Every field value, including app_version and
                // system_version, is passed through encodeUrl.
                builder.append( "inquiry[subject]" );
                builder.append( "=" );
                // Pairs are joined with '&' in the order subject, message, name, e-mail, app
                // version, system version, then the optional category. The bracketed keys are
                // written unencoded, as in inquiry[subject]=....
                builder.append( StringUtils.encodeUrl(subject) );
                builder.append( "&" );
                builder.append( "inquiry[message]" );
                builder.append( "=" );
                builder.append( StringUtils.encodeUrl(inquiryContents) );
                
                // Both values come from toString on the edit texts, and each field is appended
                // whenever that value is non-null.
                if (nameContents != null) {
                    builder.append( "&" );
                    builder.append( "inquiry[name]" );
                    builder.append( "=" );
                    builder.append( StringUtils.encodeUrl(nameContents) );
                }
                
                if (mailAddressContents != null) {
                    builder.append( "&" );
                    builder.append( "inquiry[email]" );
                    builder.append( "=" );
                    builder.append( StringUtils.encodeUrl(mailAddressContents) );
                }
                builder.append( "&" );
                builder.append( "inquiry[app_version]" );
                builder.append( "=" );
                builder.append( StringUtils.encodeUrl(String.valueOf(appVersion)) );
                builder.append( "&" );
                builder.append( "inquiry[system_version]" );
                builder.append( "=" );
                builder.append( StringUtils.encodeUrl(systemBuilder.toString()) );

                // Added only when the spinner position matched a loaded category.
                if (categoryToken != null) {
                    builder.append( "&" );
                    builder.append( "inquiry[inquiry_category_id_token]" );
                    builder.append( "=" );
                    builder.append( StringUtils.encodeUrl(categoryToken) );
                }
            } catch (UnsupportedEncodingException e1) {
                // If encoding fails, the error is logged, and the pairs appended before the
                // failure are still sent below.
                StringBuilder err = new StringBuilder();
                err.append( "InquiryForm:" );
                err.append( e1.getMessage() != null ? e1.getMessage() : "Specified unsupported encoding" );
                Log.e("PUBLIS", err.toString());
                e1.printStackTrace();
            }
            
            // 文字列化
            String messages = builder.toString();

            // お問い合わせ送信Messageの作成
            InquiryMessage inquiryMessage = new InquiryMessage(inquiryUrl, messages);

            // 送信Messageを設定
            Message msg = sendingHandler.obtainMessage(0, inquiryMessage);

            // 送信Msgの送信
            sendingHandler.sendMessage(msg);
        }
    }

    /**
     * カテゴリ取得タスク
     */
    private class GetCategoryTask extends AsyncTask<Void, Void, List<InquiryCategory>> {

        /**
         * Created in onPreExecute. It stays null if the activity was already finishing at that
         * point, and in that case onPostExecute and onCancelled return before touching it.
         */
        public ProgressDialog progressDialog;
        /**
         * Assigned by onCreate before execute; every callback reads activity state through it.
         */
        public InquiryForm activity;

        @Override
        public List<InquiryCategory> doInBackground(final Void... params) {
            // ワーカースレッドのため、レスポンスをブロッキングで処理する
            if (MGConnectionManager.isOffline()) {
                return null;
            }

            // The request URL is CATEGORY_LIST_URL with the app id added as the aid query
            // parameter.
            MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(
                    MGConnectionManager.CATEGORY_LIST_URL + "?aid=" + SLIM_CONFIG.appId,
                    null, true, true, -1, -1);
            // A null response is replaced with an empty MGResponse, so its resultCode can still be
            // read and mapped to an error code.
            if (response == null) {
                response = new MGConnectionManager.MGResponse();
            }
            int error = MGConnectionManager.getErrorCode(response.resultCode);
            // Any non-zero code counts as failure, and the raw code is logged.
            if (error != 0) {
                // エラーコードの翻訳は行わない
                DebugLogger.logWithCode("InquiryForm:GetCategoryTask fail to receive category from server : response = ",
                        error, "PUBLIS");
                return null;
            }
            // Checked after the blocking request, so a task cancelled in the meantime skips
            // parsing.
            if (isCancelled()) {
                return null;
            }

            // カテゴリ一覧のJSONを解析する
            byte[] input = response.body;
            if (input == null) {
                Log.e("PUBLIS", "InquiryForm:parseCategoryMap data is null");
                return null;
            }

            String jsonText = null;
            try {
                // The body is decoded as UTF-8.
                jsonText = new String(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (jsonText == null) {
                Log.e("PUBLIS", "InquiryForm:parseCategoryMap fail to encode json");
                return null;
            }

            Gson gson = new Gson();
            CategoryDataForGson item = null;
            try {
                // Both syntax errors and other parse errors leave item null, which is logged and
                // ends with a null result.
                item = gson.fromJson(jsonText, CategoryDataForGson.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (item == null) {
                Log.e("PUBLIS", "InquiryForm:parseCategoryMap fail to parse json");
                return null;
            }

            // May be null if the JSON lacks inquiry_categories; onPostExecute accepts a null list.
            return item.inquiry_categories;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread inside execute.
            if (activity.isFinishing()) return;
            String progressText = activity.getString(R.string.inquiry_form_dialog_receiving_category);
            // Cancelling the progress dialog cancels the task, which then ends in onCancelled.
            progressDialog = MGDialogManager.createCancelableProgressDialog(activity, progressText, true,
                    new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Activityの状態にかかわらずタスクをキャンセルする
                    cancel(true);
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(final List<InquiryCategory> categories) {
            // The reference is cleared before the finishing check, so it is dropped even while the
            // activity is closing.
            setCategoryTask(activity, null);
            if (activity.isFinishing()) return;
            progressDialog.dismiss();

            List<String> categoryStrings = new ArrayList<String>();

            // Defaults to the first entry when no token is given or none matches.
            int selectedPostion = 0;
            if (categories != null) {
                for (InquiryCategory category : categories) {
                    // Entries missing a token or a name are skipped from both lists, which keeps
                    // spinner positions aligned with categories.
                    if (category.inquiry_category_id_token == null) continue;
                    if (category.display_name == null) continue;

                    categoryStrings.add(category.display_name);
                    getCategories(activity).add(category);

                    if (getSelectedCategoryToken(activity) != null
                            && getSelectedCategoryToken(activity).equalsIgnoreCase(category.inquiry_category_id_token)) {
                        // Index of the category just added; if several match, the last one wins.
                        // Example: with kept tokens a, b, c and category_id "B", position 1 is
                        // selected.
                        selectedPostion = getCategories(activity).size() - 1;
                    }
                }
            }

            // With no usable categories the spinner is disabled and left hidden, so sendInquiry
            // sends no category.
            if (getCategories(activity).isEmpty()) {
                getCategorySpinner(activity).setEnabled(false);
                return;
            }
            getCategorySpinner(activity).setEnabled(true);

            String[] array = categoryStrings.toArray(new String[0]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_spinner_item, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            getCategorySpinner(activity).setAdapter(adapter);

            // The title and spinner become visible only now, after the adapter and selection are
            // set.
            getCategorySpinner(activity).setSelection(selectedPostion);
            activity.findViewById(R.id.inquiryform_title_category).setVisibility(View.VISIBLE);
            getCategorySpinner(activity).setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancelled() {
            // Mirrors the cleanup in onPostExecute: the reference is cleared, the progress dialog
            // is closed, and the spinner is left disabled and hidden.
            setCategoryTask(activity, null);
            if (activity.isFinishing()) return;
            progressDialog.dismiss();
            getCategorySpinner(activity).setEnabled(false);
        }

    }

    // 以下setter/getter
    public static Spinner getCategorySpinner(InquiryForm inquiryForm) {
        return inquiryForm.categorySpinner;
    }

    public static List getCategories(InquiryForm inquiryForm) {
        return inquiryForm.categories;
    }

    public static String getSelectedCategoryToken(InquiryForm inquiryForm) {
        return inquiryForm.selectedCategoryToken;
    }

    /**
     * Stores the task reference and returns the same value. The task's callbacks pass null here
     * when it ends.
     */
    public static GetCategoryTask setCategoryTask(InquiryForm inquiryForm,
            GetCategoryTask getCategoryTask) {

        inquiryForm.categoryTask = getCategoryTask;
        return getCategoryTask;
    }
}
