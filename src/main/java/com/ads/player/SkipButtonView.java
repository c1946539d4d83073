/*
 * Builds the image view for an ad's skip button and works out its size and position inside a
 * FrameLayout. The constructor calls layoutButton, so the image, the outer size and the layout
 * params are all set once construction ends. The ad's skip config picks the image: one of two
 * built-in images, or a file on disk that falls back to a built-in image. The image is scaled to a
 * fixed dp size and padded. It is placed top-right for native ads, and by the configured corner
 * for other ads. recycle releases the image and the stored references.
 */
package com.ads.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbeza.android.util.CommonUtils;
import com.talbeza.android.util.DebugLogger;

import java.io.File;

/**
 * An ImageView whose size fields are filled in by layoutButton and read back by its owner, through
 * the getters, to place other views around the button.
 */
public class SkipButtonView extends ImageView {

    /**
     * Read by layoutButton for the skip media config and the ad view type; it is set to null by
     * recycle.
     */
    public AdConfig ad;
    public Context context;
    /**
     * Scaled bitmap height plus padding above and below, in pixels; it stays 0 until layoutButton
     * has run.
     */
    public int outerHeight;
    /**
     * Scaled bitmap width plus padding on the left and right, in pixels.
     */
    public int outerWidth;
    /**
     * Used only as the bottom margin when the skip corner is LEFT_BOTTOM; every other placement
     * ignores it.
     */
    public int bottomOffset;

    public SkipButtonView(Context context, AdConfig adConfig, int adSize, int offset) {
        super(context);
        this.context = context;
        this.ad = adConfig;
        this.bottomOffset = offset;
        // Laying out here means getOuterWidth and getOuterHeight return real values as soon as the
        // object exists.
        layoutButton();
    }

    public void layoutButton() {
        // Alpha 0 keeps the view background fully transparent, so only the bitmap's own pixels
        // show around the button.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        MediaConfig mediaConfig = this.ad.getSkipConfig();
        Bitmap bitmap = null;
        // The media type picks the image source, and every branch must leave a non-null bitmap for
        // the scaling step below.
        switch (mediaConfig.getType()) {
            case TYPE1:
                // Built-in image, decoded from the embedded string by CommonUtils.decodeBitmap.
                bitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                break;
            case TYPE2:
                // A second built-in image for the other preset type.
                bitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");
                break;
            default:
                // Custom image from file, falling back to the built-in one
                File file = mediaConfig.getFile();
                DebugLogger.newBuilder("skip button image:").append(file.toString()).toString();
                // A file that is missing is skipped, so bitmap stays null and the fallback below
                // takes over.
                if (file.exists()) {
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                    // also leads to the fallback.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
                }
                // Covers both a missing file and an unreadable one by using the same built-in
                // image as TYPE1.
                if (bitmap == null) {
                    bitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                }
                break;
        }
        // Scale so that the longer side is 50dp
        Bitmap oldBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (CommonUtils.dpToPx(context, 50) * bitmap.getWidth() / Math.max(bitmap.getWidth(), bitmap.getHeight())),
                (int) (CommonUtils.dpToPx(context, 50) * bitmap.getHeight() / Math.max(bitmap.getWidth(), bitmap.getHeight())), true);
        // The aspect ratio is kept: for example, with 50dp equal to 100px, a 200x66 bitmap becomes
        // 100*200/200 = 100 wide and 100*66/200 = 33 high, and the cast truncates any fraction.
        int baseWidth = oldBitmap.getWidth();
        int baseHeight = oldBitmap.getHeight();
        // Five dp of padding is added around the image and also used as the margin from the
        // container edges.
        int padding = (int) CommonUtils.dpToPx(context, 5);
        // Example: at 10px padding, a 100x33 image gives an outer size of 120x53.
        this.outerWidth = baseWidth + (padding * 2);
        this.outerHeight = baseHeight + (padding * 2);
        FrameLayout.LayoutParams params;
        // Native ad types ignore the configured corner and always put the button at the top-right.
        if (AdConfig.AdType.NATIVE_AD_FLEX == this.ad.getView() || AdConfig.AdType.NATIVE_AD == this.ad.getView()) {
            // Gravity 5 is Gravity.RIGHT, and with no vertical gravity FrameLayout places the
            // child at the top.
            params = new FrameLayout.LayoutParams(this.outerWidth, this.outerHeight, 5);
            // Only the top and right margins are set to the padding; the left and bottom margins
            // keep their current values.
            params.setMargins(params.leftMargin, padding, padding, params.bottomMargin);
        } else {
            // For non-native ads the skip config's corner picks the gravity and which margins get
            // the padding.
            switch (this.ad.getSkipConfig().getCorner()) {
                case LEFT_BOTTOM:
                    // Gravity 80 is Gravity.BOTTOM, with the default left horizontal placement;
                    // the bottom margin comes from the constructor's offset instead of the
                    // padding.
                    params = new FrameLayout.LayoutParams(this.outerWidth, this.outerHeight, 80);
                    params.setMargins(padding, params.topMargin, params.rightMargin, this.bottomOffset);
                    break;
                case LEFT_TOP:
                    // Gravity 3 is Gravity.LEFT, and the top is the default vertical placement.
                    params = new FrameLayout.LayoutParams(this.outerWidth, this.outerHeight, 3);
                    params.setMargins(padding, padding, params.rightMargin, params.bottomMargin);
                    break;
                case RIGHT_TOP:
                    params = new FrameLayout.LayoutParams(this.outerWidth, this.outerHeight, 5);
                    params.setMargins(params.leftMargin, padding, padding, params.bottomMargin);
                    break;
                default:
                    // Any other corner value lands here: gravity 85 is Gravity.BOTTOM |
                    // Gravity.RIGHT, with padding on the right and bottom.
                    params = new FrameLayout.LayoutParams(this.outerWidth, this.outerHeight, 85);
                    params.setMargins(params.leftMargin, params.topMargin, padding, padding);
                    break;
            }
        }
        // The params carry the padded outer size, so the view reserves room for the image plus
        // padding once it is added to a FrameLayout.
        setLayoutParams(params);
        setImageBitmap(oldBitmap);
    }

    /**
     * Returns the padded width in pixels computed by layoutButton.
     */
    public int getOuterWidth() {
        return this.outerWidth;
    }

    /**
     * Returns the padded height in pixels; it matches the height in the layout params.
     */
    public int getOuterHeight() {
        return this.outerHeight;
    }

    /**
     * Detaches the bitmap from the view and drops the ad and context references; layoutButton
     * reads both, so it must not run after this.
     */
    public void recycle() {
        setImageBitmap(null);
        this.ad = null;
        this.context = null;
    }
}
