// Stand-in for the update_app library (com.vector.update_app, not served here): turns the version
// reply into an UpdateAppBean and says whether there is a new version.
package com.vector.update_app;

/**
 * The library's callback also has onBefore and onAfter around the check.
 */
public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void noNewApp(String error) {
    }
}
