package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvibex.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gère l'affichage d'un objet {@link java.util.Date Date}.
 * <br><br>
 * La classe effectue automatiquement la conversion d'un objet
 * {@link java.util.Date Date} vers une chaine de caractères formattée
 * en fonction d'un format (type {@link java.text.SimpleDateFormat SimpleDateFormat}).
 * L'utilisateur n'a donc qu'à définir l'objet
 * {@link java.util.Date Date} à afficher et son format.
 */
@SuppressWarnings("unused")
public class DateText extends TextView {

  private Date mDate;
  private SimpleDateFormat mDateFormat;

  public DateText(Context context) {
    super(context);
    initialize(context, null);
  }

  public DateText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public DateText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    initStyleable(context, attrs);
  }

  private void initStyleable(Context context, AttributeSet attrs) {
    final TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.DateText, 0, 0);
    // A missing attribute yields null, which keeps the text empty until a format is set.
    setFormat(a.getString(R.styleable.DateText_dateFormat));

    // recycle attributes
    a.recycle();
  }

  /** Définit le format de date */
  public void setFormat(String format) {
    // The default locale is read only here, so a later locale change needs a new setFormat call.
    // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
    mDateFormat = format != null
        ? new SimpleDateFormat(format, Locale.getDefault())
        : null;

    updateText();
  }

  /** Définit la date */
  public void setDate(Date date) {
    // This is a reference comparison. An equal but distinct Date is reformatted, while the same
    // instance changed in place is not redisplayed.
    if (mDate != date) {
      mDate = date;
      updateText();
    }
  }

  /** Met à jour le texte affiché */
  private void updateText() {
    // The text is cleared whenever either the format or the date is null.
    if (mDateFormat != null && mDate != null) {
      setText(mDateFormat.format(mDate));
    } else {
      setText(null);
    }
  }
}
