/*
 * WebView set up from XML attributes (background, JavaScript, text colour, body spacing, font
 * size) that shows HTML fragments through its nested HTMLBuilder. The constructors read the
 * attributes once, and loadContent wraps each fragment in a full page using the colour and spacing
 * captured then.
 */
package com.welvibex.core.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvibex.core.R;

import java.util.Locale;

public class CustomWebView extends WebView {

  /**
   * CSS rgba() string from webContentColor, or null when the attribute is absent, in which case
   * the body gets no color rule.
   */
  private String mContentColor;
  private boolean mContentSpaceEnabled;

  public CustomWebView(Context context) {
    super(context);
    initialize(context, null);
  }

  public CustomWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    initStyleable(context, attrs);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initStyleable(Context context, AttributeSet attrs) {
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomWebView, 0, 0);

    final WebSettings webSettings = getSettings();

    if (a.hasValue(R.styleable.CustomWebView_webBackgroundColor)) {
      setBackgroundColor(a.getColor(
          R.styleable.CustomWebView_webBackgroundColor, Color.TRANSPARENT));
    }

    if (a.getBoolean(R.styleable.CustomWebView_webJavaScriptEnabled, false)) {
      webSettings.setJavaScriptEnabled(true);
    }

    if (a.hasValue(R.styleable.CustomWebView_webContentColor)) {
      mContentColor = HTMLBuilder.generateRGBAColor(a.getColor(
          R.styleable.CustomWebView_webContentColor, Color.TRANSPARENT));
    }
    // Defaults to true, which keeps the browser's default body margin and padding.
    mContentSpaceEnabled = a.getBoolean(R.styleable.CustomWebView_webContentSpaceEnabled, true);

    // The size applies only when the attribute is present. Proportional and fixed-width default
    // sizes get the same value, so monospace text matches body text.
    if (a.hasValue(R.styleable.CustomWebView_webTextSize)) {
      int size = a.getInt(R.styleable.CustomWebView_webTextSize, 16);
      webSettings.setDefaultFontSize(size);
      webSettings.setDefaultFixedFontSize(size);
    }

    a.recycle();
  }

  /** Charge le contenu dans le {@link CustomWebView}. */
  public void loadContent(String content) {
    // A new builder on each call, so nothing from an earlier load carries over; null content still
    // yields an empty page.
    final HTMLBuilder hb = new HTMLBuilder();
    hb.setSpaceEnabled(mContentSpaceEnabled);
    hb.setColor(mContentColor);
    hb.setContent(content);

    // Unlike loadData, this reads the HTML as it is, so "#" and "%" in the content are kept.
    this.loadDataWithBaseURL(null, hb.toHTML(), "text/html", "utf-8", null);
  }

  /** Constructeur de contenu HTML pour la vue {@link CustomWebView}. */
  public static class HTMLBuilder {

    private boolean mSpaceEnabled;
    private String mColor;
    private String mContent;

    /**
     * Spacing is on by default, matching the webContentSpaceEnabled default.
     */
    public HTMLBuilder() {
      mSpaceEnabled = true;
    }

    public HTMLBuilder setSpaceEnabled(boolean enabled) {
      this.mSpaceEnabled = enabled;
      return this;
    }

    public HTMLBuilder setColor(String color) {
      this.mColor = color;
      return this;
    }

    public HTMLBuilder setContent(String content) {
      this.mContent = content;
      return this;
    }

    /**
     * The style attribute is always written, even when empty. With color "rgba(255, 0, 0, 1.00)"
     * and spacing off, the body gets style="color: rgba(255, 0, 0, 1.00); margin: 0; padding: 0;".
     * Content is appended as is, without escaping, so it must already be HTML.
     */
    public String toHTML() {
      final StringBuilder sb = new StringBuilder();

      sb.append("<!DOCTYPE html>\n");
      sb.append("<html>\n");
      sb.append("  <head>\n");
      sb.append("    <meta charset=\"utf-8\">\n");
      sb.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, mininum-scale=1, maximum-scale=1, user-scaleable=no\">\n");
      sb.append("  </head>\n");

      sb.append("  <body style=\"");
      if (mColor != null) {
        sb.append("color: ").append(mColor).append(";");
      }
      if (!mSpaceEnabled) {
        sb.append(" margin: 0; padding: 0;");
      }
      sb.append("\">\n");
      if (mContent != null) {
        sb.append(mContent);
      }
      sb.append("  </body>\n");

      sb.append("</html>");

      return sb.toString();
    }

    /**
     * Drops the alpha byte and pads to six hex digits: 0x80FF8000 gives "#FF8000", and 0xFF000010
     * gives "#000010".
     */
    public static String generateHexColor(int color) {
      return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Alpha is scaled to 0..1 with two decimals: 0x80FF0000 gives alpha 128/255 ≈ 0.502, so the
     * result is "rgba(255, 0, 0, 0.50)".
     */
    public static String generateRGBAColor(int color) {
      // CSS attend un point décimal, quelle que soit la langue de l'appareil
      return String.format(Locale.US, "rgba(%d, %d, %d, %.2f)",
          Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }
  }
}
