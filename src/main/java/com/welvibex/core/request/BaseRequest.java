/*
 * Base for Volley requests: decodes response bytes to text with byte-order-mark handling, and
 * passes parsed results to an optional success listener. BOM finds a leading mark, and toString
 * uses its length and encoding to skip the mark and pick a default charset. Subclasses still
 * supply Volley's parseNetworkResponse.
 */
package com.welvibex.core.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The base implementation to handle the response represented by {@link Object}.
 *
 * @see BaseGsonRequest
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Declaration order matters because getBOM returns the first mark that matches.
     */
    public static enum BOM {
        UTF_8("UTF-8", (byte) 0xef, (byte) 0xbb, (byte) 0xbf),
        UTF_16BE("UTF-16BE", (byte) 0xfe, (byte) 0xff),
        // Before UTF-16LE, whose mark begins this one.
        UTF_32LE("UTF-32LE", (byte) 0xff, (byte) 0xfe, (byte) 0x00, (byte) 0x00),
        UTF_16LE("UTF-16LE", (byte) 0xff, (byte) 0xfe),
        UTF_32BE("UTF-32BE", (byte) 0x00, (byte) 0x00, (byte) 0xfe, (byte) 0xff);

        private final String mEncoding;
        private final byte[] mBytes;

        BOM(String encoding, byte... bytes) {
            mEncoding = encoding;
            mBytes = bytes;
        }

        public String encoding() {
            return mEncoding;
        }

        public byte[] bytes() {
            return mBytes;
        }

        public int length() {
            return mBytes.length;
        }

        /**
         * Compares only the leading bytes; data shorter than the mark never matches.
         */
        public boolean matches(byte[] data) {
            final int length = mBytes.length;
            if (data.length < length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (data[i] != mBytes[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns null when no mark matches, and toString then falls back to the header charset or
         * UTF-8.
         */
        public static BOM getBOM(byte[] data) {
            for (BOM bom : values()) {
                if (bom.matches(data)) {
                    return bom;
                }
            }
            return null;
        }

        private static boolean isSupported(String charset) {
            try {
                return Charset.isSupported(charset);
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    public static String toString(NetworkResponse response) {
        return toString(response, true);
    }

    public static String toString(NetworkResponse response, boolean filterBOM) {
        if (filterBOM) {
            // Checks the raw bytes for a leading byte order mark so it can be dropped from the
            // decoded text.
            final BOM bom = BOM.getBOM(response.data);
            if (bom != null) {
                // A UTF-8 mark on a 5-byte body gives offset 3 and length 2, so only the bytes
                // after the mark are decoded.
                final int offset = bom.length();
                final int length = response.data.length - offset;
                try {
                    // A charset named in the Content-Type header wins over the mark's encoding,
                    // which is only the default.
                    return new String(response.data, offset, length,
                            HttpHeaderParser.parseCharset(response.headers, bom.encoding()));
                } catch (UnsupportedEncodingException e) {
                }
                // If the charset name is unsupported, the same bytes are decoded with the platform
                // default charset.
                return new String(response.data, offset, length);
            }
        }
        try {
            // With no mark, or when filterBOM is false, the header charset is used, defaulting to
            // UTF-8.
            return new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    private final Response.Listener<T> mListener;

    public BaseRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * With a null listener, successful responses are dropped silently. Errors still go to the
     * error listener that Volley keeps.
     */
    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
