package com.jalreza.nativead;

import com.jalreza.nativead.video.AdstirNativeVideo;
import com.jalreza.nativead.video.AdstirNativeVideoAdMacroConverter;

public class AdstirNativeAdMacroConverter extends AdstirNativeVideoAdMacroConverter {

  /**
   * Convert the macros of Nativead
   *
   * @param text text containing macros
   * @param video video whose macros are also converted, or null
   * @return converted text
   */
  public static String ConvertMacro(String text, AdstirNativeVideo video) {

    // Timestamp is converted first and video macros then run on that result. A null video leaves
    // only the timestamp macro converted.
    String convertedText = ConvertTimestampMacro(text);
    if (video != null) {
      convertedText = ConvertVideoMacro(convertedText, video);
    }

    return convertedText;
  }

  /**
   * Convert the timestamp macro of Nativead
   *
   * @param text text containing macros
   * @return converted text
   */
  public static String ConvertTimestampMacro(String text) {

    // Every "[TIMESTAMP]" gets the same millisecond value, read once per call. A null text throws
    // NullPointerException.
    String timestampedText =
        text.replace("[TIMESTAMP]", String.valueOf(System.currentTimeMillis()));
    return timestampedText;
  }
}
