/*
 * Stores Serializable objects as files under a private app directory obtained in onCreate, with
 * each path resolved relative to it. save writes with Java serialization and treats a null object
 * as a delete. load reads the object back and deletes files that can no longer be deserialized.
 * The quiet variants print IOExceptions instead of throwing them, and the typed loadQuietly also
 * rejects objects of the wrong class.
 */
package com.welvibex.core.application.manager;

import android.app.Application;
import android.content.Context;

import com.welvibex.core.application.BaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class PersistentContentManager extends BaseManager {

    private static final String SERIALIZABLE_DIR = "_lib_content_serializable_dir";

    private static final PersistentContentManager DEFAULT = new PersistentContentManager();

    private File mSerializableDir;

    public static PersistentContentManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // getDir creates the directory if needed. Every path below resolves against this field, so
        // onCreate must run first.
        mSerializableDir = application.getDir(SERIALIZABLE_DIR, Context.MODE_PRIVATE);
    }

    public void saveQuietly(String path, Serializable serializable) {
        try {
            save(path, serializable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save(String path, Serializable serializable) throws IOException {
        // Saving null removes any stored file instead, and the result of delete is ignored.
        if (serializable == null) {
            delete(path);
        } else {
            ObjectOutputStream objectOutputStream = null;
            try {
                // FileOutputStream truncates an existing file, so a save replaces earlier content.
                // Directories named inside path are not created here.
                objectOutputStream = new ObjectOutputStream(new FileOutputStream(new File(mSerializableDir, path)));
                objectOutputStream.writeObject(serializable);
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException ignored) {
                        // nothing to do here
                    }
                }
            }
        }
    }

    public <T> T loadQuietly(String path, Class<? extends T> klass) {
        Object object = loadQuietly(path);
        // The isAssignableFrom check makes the unchecked cast hold. A stored Integer requested as
        // Number is returned; requested as String, it gives null.
        return (object == null || !klass.isAssignableFrom(object.getClass())) ? null : (T) object;
    }

    public Object loadQuietly(String path) {
        try {
            return load(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object load(String path) throws IOException {
        boolean delete = false;
        Object object = null;

        File file = new File(mSerializableDir, path);
        // A missing file or a directory yields null without error.
        if (file.exists() && file.isFile()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(mSerializableDir, path));
                objectInputStream = new ObjectInputStream(fileInputStream);
                // A corrupt or incompatible stream, or an unknown class, marks the file for
                // deletion. An empty file makes the ObjectInputStream constructor throw
                // EOFException, which is not caught here, so it propagates and the file stays.
                object = objectInputStream.readObject();
            } catch (ObjectStreamException | ClassNotFoundException e) {
                // unreadable content: drop the file
                delete = true;
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream also closes the file stream it wraps.
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException ignored) {
                        // nothing to do here
                    }
                } else if (fileInputStream != null) {
                    // the object stream could not read its header
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                        // nothing to do here
                    }
                }
            }
        }
        // Deletion runs only after the streams are closed.
        if (delete) {
            file.delete();
        }

        return object;
    }

    public boolean delete(String path) {
        final File file = new File(mSerializableDir, path);
        // True when nothing remains at that path, whether or not a file existed.
        return (!file.exists() || file.delete());
    }
}
