/*
 * Holds one icon parsed from JSON: its size, position, display timing, resource, and view and
 * click tracking URLs. The constructor fills every field in one pass through setters that keep the
 * defaults when input is unusable: width and height stay 32 unless positive, positions stay
 * right/bottom unless non-empty, and duration stays -1 unless non-zero. Missing required keys
 * throw JSONException. These are program, width, height, xPosition, yPosition, resource,
 * clickThrough, and the resource's type plus html or src.
 */
package com.jalreza.nativead.video;

import com.jalreza.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Icon {

    public int width = 32;
    public int height = 32;
    public String xPosition = "right";
    public String yPosition = "bottom";
    public String program;
    public int offset = 0;
    /**
     * Stays -1 when "duration" is absent. Because setDuration ignores 0, an explicit 0 also leaves
     * -1.
     */
    public int duration = -1;
    public String[] viewTracking;
    public String clickThrough;
    public String[] clickTracking;
    public String type;
    public String imgSrc;
    public String html;

    public String getClickThrough() {
        return clickThrough;
    }

    public String[] getClickTracking() {
        return clickTracking;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getHtml() {
        return html;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public int getOffset() {
        return offset;
    }

    public String getProgram() {
        return program;
    }

    public String getType() {
        return type;
    }

    public String[] getViewTracking() {
        return viewTracking;
    }

    public int getWidth() {
        return width;
    }

    public String getxPosition() {
        return xPosition;
    }

    public String getyPosition() {
        return yPosition;
    }

    private void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    private void setClickTracking(String[] clickTracking) {
        this.clickTracking = clickTracking;
    }

    private void setDuration(int duration) {
        if (duration != 0) {
            this.duration = duration;
        }
    }

    /**
     * Public, unlike setWidth, but with the same positive-only rule: setHeight(0) keeps the
     * current value.
     */
    public void setHeight(int height) {
        if (height > 0) {
            this.height = height;
        }
    }

    private void setHtml(String html) {
        this.html = html;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    private void setOffset(int offset) {
        this.offset = offset;
    }

    private void setProgram(String program) {
        this.program = program;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null is also the value when the JSON had no viewTracking key. An empty JSON array gives a
     * zero-length array instead.
     */
    public void clearViewTracking() {
        this.viewTracking = null;
    }

    private void setViewTracking(String[] viewTracking) {
        this.viewTracking = viewTracking;
    }

    private void setWidth(int width) {
        if (width > 0) {
            this.width = width;
        }
    }

    private void setxPosition(String xPosition) {
        if (!StringUtil.isEmpty(xPosition)) {
            this.xPosition = xPosition;
        }
    }

    private void setyPosition(String yPosition) {
        if (!StringUtil.isEmpty(yPosition)) {
            this.yPosition = yPosition;
        }
    }

    public Icon(JSONObject json) throws JSONException {
        setProgram(json.getString("program"));

        int width = json.getInt("width");
        setWidth(width);

        setHeight(json.getInt("height"));
        setxPosition(json.getString("xPosition"));
        setyPosition(json.getString("yPosition"));

        JSONObject rsrc = json.getJSONObject("resource");
        setType(rsrc.getString("type"));

        // Only "html" reads markup. Any other type reads "src" as an image URL.
        if (rsrc.getString("type").equals("html")) {
            setHtml(rsrc.getString("html"));
        } else {
            setImgSrc(rsrc.getString("src"));
        }


        // The offset keeps its default of 0 when absent.
        if (json.has("offset")) {
            setOffset(json.getInt("offset"));
        }

        if (json.has("duration")) {
            setDuration(json.getInt("duration"));
        }

        String[] views;
        // Only presence is checked here, so a JSON null value makes getJSONArray throw. The
        // clickTracking block below skips nulls as well.
        if (json.has("viewTracking")) {
            JSONArray viewsJson = json.getJSONArray("viewTracking");
            views = new String[viewsJson.length()];
            if (viewsJson.length() > 0) {
                for (int i = 0; i < viewsJson.length(); i++) {
                    views[i] = viewsJson.getString(i);
                }
            }
            setViewTracking(views);
        }

        // clickThrough is required, while clickTracking is optional.
        setClickThrough(json.getString("clickThrough"));

        if (json.has("clickTracking") && !json.isNull("clickTracking")) {
            JSONArray clicks = json.getJSONArray("clickTracking");
            String[] clicksStr = new String[clicks.length()];
            if (clicks.length() > 0) {
                for (int i = 0; i < clicks.length(); i++) {
                    clicksStr[i] = clicks.getString(i);
                }
            }
            setClickTracking(clicksStr);
        }
    }
}
