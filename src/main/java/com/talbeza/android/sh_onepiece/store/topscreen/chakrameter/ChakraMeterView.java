/*
 * A RelativeLayout meter that, while attached to a window, ticks once per second on the main
 * thread: each tick reads the Tokyo wall-clock hour, derives a progress value, refreshes texts and
 * bar, and at 13:00 asks the app's CoinManager once for the coin count shown as the chakra count.
 * Attaching builds a new Handler and Runnable and runs the first tick at once; detaching removes
 * the pending post. A chakraCount of 245 or more switches the meter to its full image, full text
 * and a fixed progress value.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chakrameter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressWarnings("SpellCheckingInspection")
public class ChakraMeterView extends RelativeLayout {
    public View logMeterView;
    public ProgressBar progressBar;
    public TextView countText;
    public TextView timeText;
    public ImageView fullImage;

    /**
     * Raw count from the last setChakraMeterRight call, unclamped; -1 only until initView sets it
     * to 0.
     */
    public int chakraCount = -1;

    /**
     * Holds Tokyo wall-clock fields expressed in the device's zone, rewritten by each tick.
     */
    public Calendar calendar;
    public Handler handler;
    public Runnable updateRunnable;
    public DateFormat parseFormat;
    public DateFormat displayFormat;
    public TimeZone timeZone;
    public GregorianCalendar gregorianCalendar;
    public boolean detached = false;
    /**
     * Stops a second request during minute 13:00, when the tick calls checkCoinInfo about sixty
     * times.
     */
    public boolean requestedCoinInfo = false;

    public ChakraMeterView(Context context) {
        super(context);
        initView(context);
    }

    public ChakraMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChakraMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from every constructor: zeroes both sides of the meter, then calls checkCoinInfo(13,
     * 0), so each new view requests the coin count once whatever the time.
     */
    public final void initView(Context context) {
        logMeterView = LayoutInflater.from(context).inflate(R.layout.log_meter_view, this, true);
        progressBar = (ProgressBar) logMeterView.findViewById(R.id.progress_log_meter);
        fullImage = (ImageView) logMeterView.findViewById(R.id.image_full_log);
        countText = (TextView) logMeterView.findViewById(R.id.tv_number_chakra_metter);
        timeText = (TextView) logMeterView.findViewById(R.id.tv_time_chakra_metter);

        setChakraMeterLeft(0);
        setChakraMeterRight(0);

        checkCoinInfo(13, 0);

        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
            this.parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.timeZone = TimeZone.getTimeZone("Asia/Tokyo");
            this.displayFormat.setTimeZone(this.timeZone);
        }
    }

    @Override
    public void onAttachedToWindow() {
        this.detached = false;
        super.onAttachedToWindow();
        this.handler = new Handler();
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (detached) {
                    return;
                }
                // Takes the current Tokyo wall-clock time into the local calendar
                try {
                    gregorianCalendar = new GregorianCalendar(timeZone);
                    // Formatting in Tokyo time and parsing in the device's zone moves the Tokyo
                    // fields into calendar: at 04:00 UTC on a UTC device the text reads 13:00:00
                    // and HOUR_OF_DAY becomes 13.
                    String now = displayFormat.format(gregorianCalendar.getTime());
                    calendar.setTimeInMillis(parseFormat.parse(now).getTime());
                } catch (ParseException e) {
                    // If parsing fails the hour follows the device's own clock and zone instead.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    e.printStackTrace();
                }

                invalidate();

                // Runs again at the start of the next second
                long current = SystemClock.uptimeMillis();
                // With uptime 12345 ms the next run is at 13000; at exactly 13000 it is at 14000,
                // never the same instant.
                long next = current + (1000 - current % 1000);
                handler.postAtTime(updateRunnable, next);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int left = computeChakraMeterLeft(ChakraMeterView.this, hour);
                checkCoinInfo(hour, calendar.get(Calendar.MINUTE));
                updateTimeText(ChakraMeterView.this, hour);
                setChakraMeterLeft(left);
            }
        };
        // The first tick runs synchronously inside the attach call, so the meter is current before
        // the first post fires.
        updateRunnable.run();
    }

    /**
     * Requests at most once while hour is 13 and minute 0; any minute above zero clears the flag
     * so the next 13:00 can request again, while other hours at minute 0 leave it unchanged.
     */
    public final void checkCoinInfo(int hour, int minute) {
        if (hour == 13 && minute == 0 && !requestedCoinInfo) {
            // 定刻時間なので、ちゃくらがふえたかを調べにいく
            requestedCoinInfo = true;
            PBApplication pbApplication = (PBApplication) getContext().getApplicationContext();
            pbApplication.getCoinManager().getCoinInfo(new CoinManager.GetCoinInfoListener() {
                @Override
                public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
                    // A null response or info leaves the count as it was, and the flag stays set,
                    // so there is no retry within that minute.
                    if (coinManagerResponse != null && coinInfo != null) {
                        setChakraMeterRight(coinInfo.getCoinCount());
                    }
                }
            });
        } else if (minute > 0) {
            requestedCoinInfo = false;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
        // The pending post is removed so that no old tick survives a reattach.
        this.handler.removeCallbacks(this.updateRunnable);
        this.updateRunnable = null;
        this.handler = null;
    }

    /**
     * Takes a progress value named hour. Offline it shows the error text, hides the count and
     * zeroes the bar until a later online call; online the text shows 24 minus the value, so 5
     * shows 19, unless chakraCount is 245 or more.
     */
    public void setChakraMeterLeft(int hour) {

        Context context = this.getContext();

        if (null != context && MGConnectionManager.isOffline()) {
            timeText.setText(context.getString(R.string.error_chakra));
            countText.setVisibility(GONE);
            progressBar.setProgress(0);
            return;
        } else {
            countText.setVisibility(VISIBLE);
        }

        int max = 24;
        int left = max - hour;
        String text = getContext().getString(R.string.text_log_meter, left);

        if (chakraCount >= 245) {
            text = getContext().getString(R.string.gather_chakre_meter_full);
            fullImage.setVisibility(VISIBLE);
        } else {
            fullImage.setVisibility(GONE);
        }
        timeText.setText(text);

        if (hour == 0) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress(hour);
        }
    }

    /**
     * Hours until 13:00 with 24 in place of 0: hour 10 gives 3, 13 gives 24 and 20 gives -7 + 24 =
     * 17.
     */
    public static void updateTimeText(ChakraMeterView chakraMeterView, int hour) {
                int lefts = 13 - hour;
        if (lefts <= 0) {
            lefts += 24;
        }
        chakraMeterView.timeText.setText("" + lefts);
    }

    /**
     * Otherwise the value is (11 + hour) % 24, so hour 13 gives 0, hour 0 gives 11 and hour 12
     * gives 23.
     */
    public static int computeChakraMeterLeft(ChakraMeterView chakraMeterView, int hour) {
        if (chakraMeterView.chakraCount >= 245) {
                        return 12;
        }

                int left = (12 - 1 + hour) % 24;
        return left;
    }
    public void setChakraMeterRight(int count) {
        // Stored before clamping, so 300 keeps chakraCount at 300 while the text shows 245.
        this.chakraCount = count;

        // 245以上は「245」として表示する
        if (count >= 245) {
            fullImage.setVisibility(VISIBLE);
            count = 245;
        } else {
            fullImage.setVisibility(GONE);
        }

        String text = getContext().getString(R.string.count_log, "" + count);
        countText.setText(text);
    }

    /**
     * These static accessors read or write the view's fields directly and return the same objects,
     * not copies.
     */
    public static boolean isDetached(ChakraMeterView chakraMeterView) {
        return chakraMeterView.detached;
    }

    public static GregorianCalendar getGregorianCalendar(ChakraMeterView chakraMeterView) {
        return chakraMeterView.gregorianCalendar;
    }

    public static TimeZone getTimeZone(ChakraMeterView chakraMeterView) {
        return chakraMeterView.timeZone;
    }

    public static DateFormat getDisplayFormat(ChakraMeterView chakraMeterView) {
        return chakraMeterView.displayFormat;
    }

    public static GregorianCalendar setGregorianCalendar(ChakraMeterView chakraMeterView, GregorianCalendar gregorianCalendar) {
        chakraMeterView.gregorianCalendar = gregorianCalendar;
        return chakraMeterView.gregorianCalendar;
    }

    public static DateFormat getParseFormat(ChakraMeterView chakraMeterView) {
        return chakraMeterView.parseFormat;
    }

    public static Calendar getCalendar(ChakraMeterView chakraMeterView) {
        return chakraMeterView.calendar;
    }

    public static Handler getHandler(ChakraMeterView chakraMeterView) {
        return chakraMeterView.handler;
    }

    public static Runnable getUpdateRunnable(ChakraMeterView chakraMeterView) {
        return chakraMeterView.updateRunnable;
    }

    public static void checkCoinInfoFor(ChakraMeterView chakraMeterView, int hour, int minute) {
        chakraMeterView.checkCoinInfo(hour, minute);
    }
}
