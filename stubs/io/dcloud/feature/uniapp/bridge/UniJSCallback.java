// Stand-in for the uni-app SDK's JS callback (io.dcloud, not served): the host hands one in with every call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers once; the host then releases the callback. */
    void invoke(Object data);

    /** Answers and keeps the callback, so it can answer again later. */
    void invokeAndKeepAlive(Object data);
}
