// Stand-in for React Native's Promise: the JavaScript promise that a @ReactMethod settles.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(Throwable throwable);
}
