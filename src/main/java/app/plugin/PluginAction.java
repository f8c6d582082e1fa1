/*
 * Abstract contract for plugin actions: subclasses supply a priority, a check against a callback,
 * preparation, execution with JSON array parameters and an event name, and asynchronous running of
 * a Runnable.
 */
package app.plugin;

import android.content.Context;

import callback.PluginCallback;

import org.json.JSONArray;

public abstract class PluginAction {
    public abstract int getPriority();
    public abstract boolean canHandle(PluginCallback param);
    public abstract void prepare(Context context, PluginCallback callback, String action);
    public abstract boolean execute(Context context, PluginCallback callback, JSONArray params, String eventName);
    public abstract void runAsync(PluginCallback callback, Runnable runnable);
}
