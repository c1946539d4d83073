/*
 * Holds the state shared by adapters that fetch native ads from other SDKs. This state is the
 * input parameters, a string map of ad fields filled by the setters, a star rating and a listener.
 * Subclasses implement fetch and report through onReceived or onFailed. The throughed flag lets
 * only the first of those two reach the listener and drops every later one, while onClicked always
 * passes through.
 */
package com.jalreza.nativead.mediationadapter;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Super class of the adapters that fetch native ads from other SDKs during mediation of
 * AdstirNativead.
 */
public abstract class AdapterBase {
  /**
   * Set once a receive or failure has reached the listener; it is never reset.
   */
  public boolean throughed = false;
  public Map<String, String> param = null;
  /**
   * Result keys used by the setters: title, icon, image, description, cta and landingPageUrl.
   */
  public Map<String, String> resultParam = new HashMap<String, String>();
  public AdapterListener listener = null;
  /**
   * Stays 0.0 when the source gives no rating.
   */
  public double rate = 0.0;

  public AdapterBase(Map<String, String> param) {
    setParameters(param);
  }

  private void setParameters(Map<String, String> param) {
    this.param = param;
  }

  public Map<String, String> getParameters() {
    return this.param;
  }

  public abstract void fetch(Activity activity);

  public abstract void destroy();

  public abstract void click();

  public abstract void imp();

  /**
   * The listener is stored before fetch so that a result reported during fetch itself still
   * reaches it.
   */
  public void fetch(Activity activity, AdapterListener listener) {
    this.listener = listener;
    fetch(activity);
  }

  /**
   * If onFailed already reported, a later onReceived is dropped, and the reverse also holds.
   */
  public final void onReceived() {
    if (listener != null && !throughed) {
      listener.onReceived();
      throughed = true;
    }
  }

  /**
   * Clicks skip the throughed check and are sent every time.
   */
  public void onClicked() {
    if (listener != null) listener.onClicked();
  }

  public void onFailed() {
    if (listener != null && !throughed) {
      listener.onFailed();
      throughed = true;
    }
  }

  public void setTitle(String value) {
    resultParam.put("title", value);
  }

  public void setIcon(String value) {
    resultParam.put("icon", value);
  }

  public void setImage(String value) {
    resultParam.put("image", value);
  }

  public void setDescription(String value) {
    resultParam.put("description", value);
  }

  public void setCta(String value) {
    resultParam.put("cta", value);
  }

  public void setLandingPageUrl(String value) {
    resultParam.put("landingPageUrl", value);
  }

  public void setRate(double rate) {
    this.rate = rate;
  }

  public Map<String, String> getResultParam() {
    return this.resultParam;
  }

  public double getRate() {
    return this.rate;
  }
}
