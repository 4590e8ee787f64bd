package app.checkout.web;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Keep annotations stop ProGuard from renaming or removing this interface and its method.
 */
@Keep
@KeepClassMembers
public interface LumberjackCallback {
    /** Callback triggered on result from Lumberjack */
    void onResponse(ApiResponse response);
}
