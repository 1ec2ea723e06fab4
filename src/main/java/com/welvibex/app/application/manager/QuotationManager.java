/*
 * Stores quotation documents as files in a private app directory, one file per upper-cased id, and
 * reads them back as parsed quotations. saveData writes the text, parses its information and sets
 * the file's modification time to the parsed update date. loadInformation later turns that time
 * back into a date string, so the file time is where the update date is kept. A shared lock keeps
 * file work in order while QuotationLoader runs loadData on an AsyncTask background thread.
 * onCreate must run before any file method, because it sets the directory they build paths from.
 */
package com.welvibex.app.application.manager;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationInformation;
import com.welvibex.app.parser.QuotationInformationParser;
import com.welvibex.app.parser.QuotationParser;
import com.welvibex.core.application.BaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class QuotationManager extends BaseManager {
  private static final QuotationManager DEFAULT = new QuotationManager();

  public static QuotationManager getDefault() {
    return DEFAULT;
  }

  /**
   * Guards the file checks, writes and reads below, so a background load does not interleave with
   * a save or an existence check on the same file.
   */
  private final Object mLock = new Object();

  private File mDir;

  private Quotation mQuotation;

  @Override
  protected void onCreate(Application app) {
    super.onCreate(app);

    mDir = app.getDir("quotation_data", Context.MODE_PRIVATE);
  }

  public void setQuotation(Quotation quotation) {
    mQuotation = quotation;
  }

  public Quotation getQuotation() {
    return mQuotation;
  }

  public boolean hasData(String id) {
    if (id != null) {
      // Ids are trimmed here and upper-cased in generateFile, so " ab12 " and "AB12" refer to the
      // same file.
      id = id.trim();

      if (id.length() != 0) {
        synchronized (mLock) {
          File file = generateFile(id);

          return file.exists();
        }
      }
    }

    return false;
  }

  public QuotationInformation saveData(String id, String content) {
    QuotationInformation information = null;

    if (id != null) {
      id = id.trim();

      if (id.length() != 0 && content != null && content.length() != 0) {
        synchronized (mLock) {
          File file = generateFile(id);

          // Previous data for this id is discarded; if the new write or parse fails, the id ends
          // up with no file at all.
          if (file.exists()) {
            file.delete();
          }

          PrintWriter pw = null;

          try {
            pw = new PrintWriter(file, "UTF-8");
            pw.println(content);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          } finally {
            if (pw != null) {
              // Content is parsed only when the writer reported no error; checkError also flushes,
              // so the check covers the whole println.
              if (!pw.checkError()) {
                information = QuotationInformationParser.parse(content);
              }

              pw.close();
            }

            // A file that failed to open or whose content did not parse is removed, so hasData
            // stays false for this id.
            if (information == null) {
              file.delete();
            }
          }

          if (information != null) {
            // Stays 0 when updateTime is missing or is not a yyyy-MM-dd date; loadInformation
            // treats a 0 time as having no update date.
            long modificationTime = 0L;

            if (information.updateTime != null) {
              try {
                modificationTime = newDateFormat()
                    .parse(information.updateTime)
                    .getTime();
              } catch (ParseException e) {
                e.printStackTrace();
              }
            }

            file.setLastModified(modificationTime);
          }
        }
      }
    }

    return information;
  }

  public QuotationInformation loadInformation(String id) {
    if (id != null) {
      id = id.trim();

      if (id.length() != 0) {
        QuotationInformation information = null;

        synchronized (mLock) {
          File file = generateFile(id);

          if (file.exists()) {
            information = new QuotationInformation();

            long timestamp = file.lastModified();

            // saveData set the time to midnight GMT of the update day, and formatting in the same
            // GMT pattern gives back the same yyyy-MM-dd text.
            if (timestamp != 0) {
              information.updateTime = newDateFormat().format(timestamp);
            }
          }
        }

        return information;
      }
    }

    return null;
  }

  /**
   * Falls back to the bundled quotation.xml asset, parsed with a null id, when no saved file
   * exists or the saved one parses to null.
   */
  Quotation loadData(String id) {
    Quotation quotation = null;

    if (id != null) {
      synchronized (mLock) {
        File file = generateFile(id);

        if (file.exists()) {
          FileInputStream in = null;

          try {
            in = new FileInputStream(file);
            quotation = QuotationParser.parse(id, in);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } finally {
            if (in != null) {
              try {
                in.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }

    if (quotation == null) {
      InputStream in = null;

      try {
        in = getApplication().getAssets().open("quotation.xml");
        quotation = QuotationParser.parse(null, in);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return quotation;
  }

  private File generateFile(String id) {
    // Locale.US keeps upper-casing independent of the device language, so an id maps to the same
    // file name on every device.
    return new File(mDir, id.toUpperCase(Locale.US));
  }

  private static DateFormat newDateFormat() {
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));

    return format;
  }

  /**
   * Runs loadData off the main thread and reports through onSuccess or onFailed; onStart and
   * onCancel are optional hooks. AsyncTask requires execute to be called on the main thread.
   */
  public static abstract class QuotationLoader {
    private QuotationTask mTask;

    protected void onStart() {

    }

    public void execute(String id) {
      // Starting a new load cancels any running one first, so only the latest id's result is
      // delivered.
      cancel();

      mTask = new QuotationTask(id);
      mTask.execute();
    }

    protected void onCancel() {

    }

    public void cancel() {
      if (mTask != null) {
        onCancel();

        mTask.cancel(true);
        mTask = null;
      }
    }

    protected abstract void onSuccess(Quotation quotation);

    protected abstract void onFailed();

    private class QuotationTask extends AsyncTask<Void, Void, Quotation> {
      private final QuotationManager mQuotationManager;

      private final String mId;

      QuotationTask(String id) {
        mId = id;
        mQuotationManager = QuotationManager.getDefault();
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();

        onStart();
      }

      @Override
      protected Quotation doInBackground(Void... params) {
        return mQuotationManager.loadData(mId);
      }

      @Override
      protected void onPostExecute(Quotation quotation) {
        // cancel() clears mTask, so a result that arrives after cancellation is dropped instead of
        // being reported.
        if (mTask != null) {
          if (quotation != null) {
            onSuccess(quotation);
          } else {
            onFailed();
          }

          mTask = null;
        }
      }
    }
  }
}
