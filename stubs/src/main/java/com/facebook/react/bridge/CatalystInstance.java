// Stand-in for React Native's CatalystInstance: the React instance's native modules by name, and the
// JavaScript modules that native code calls. No JavaScript engine runs here: every call to a
// JavaScript module (an emitted device event, a view event) goes to the JSCallListener of whoever
// plays the JavaScript side, and is dropped while there is none.
package com.facebook.react.bridge;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {

    public interface JSCallListener {
        void onJSCall(String module, String method, Object[] args);
    }

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private volatile JSCallListener jsCallListener;

    public CatalystInstance(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules.values());
    }

    public void setJSCallListener(JSCallListener listener) {
        this.jsCallListener = listener;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        String module = jsInterface.getSimpleName();
        Object proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    JSCallListener listener = jsCallListener;
                    if (listener != null) {
                        listener.onJSCall(module, method.getName(), args == null ? new Object[0] : args);
                    }
                    return null;
                });
        return jsInterface.cast(proxy);
    }
}
