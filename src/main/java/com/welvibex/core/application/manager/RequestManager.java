/*
 * Owns one Volley request queue and an image loader built on it, both created in onCreate, which
 * must run before the getters or addRequest are used. RequestHolder lets a caller keep at most one
 * pending request per holder, cancelling the previous one before sending a new one.
 */
package com.welvibex.core.application.manager;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvibex.core.application.BaseManager;

public class RequestManager extends BaseManager {

    private static final RequestManager DEFAULT = new RequestManager();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public static RequestManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        mRequestQueue = createRequestQueue(application);
        mImageLoader = createImageLoader(mRequestQueue);
    }

    private static RequestQueue createRequestQueue(Context context) {
        // Uses the application context, so the queue holds no reference to an activity.
        return Volley.newRequestQueue(context.getApplicationContext());
    }

    private static ImageLoader createImageLoader(RequestQueue requestQueue) {
        return new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> mCache =
                    new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        // Volley's add returns the request it was given.
        return mRequestQueue.add(request);
    }


    public static abstract class RequestHolder<Params> {
        /**
         * Set only by callers; execute and cancel leave it unchanged.
         */
        private boolean mLoaded;
        private Request<?> mRequest;

        public RequestHolder<Params> setLoaded(boolean loaded) {
            mLoaded = loaded;
            return this;
        }

        public boolean isLoaded() {
            return mLoaded;
        }

        public void execute(Params params) {
            // Cancelling first means a new request replaces the pending one rather than running
            // beside it.
            cancel();
            mRequest = RequestManager.getDefault().addRequest(newRequest(params));
        }

        public void cancel() {
            if (mRequest != null) {
                // onCancel runs only when a request is held, and before Volley cancels it.
                onCancel();
                mRequest.cancel();
                mRequest = null;
            }
        }

        protected abstract Request<?> newRequest(Params params);

        protected void onCancel() {
            // nothing to do here
        }
    }
}
