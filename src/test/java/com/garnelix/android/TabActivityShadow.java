/*
 * Replaces Robolectric's tab shadows so TabActivity, TabHost and TabSpec run the framework's own
 * code in tests. getTabHost is forwarded through a reflector marked @Direct to the real method.
 * TabHost and TabSpec get empty shadows with no @Implementation methods, so calls on them reach
 * the real classes. The SDK sandbox shadow answers the check made when tab contents are launched.
 */
package com.garnelix.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec stand in for the framework with
 * a detached TabHost that starts no tab content; a device runs the framework's code. These
 * shadows let it run.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
    /**
     * Robolectric injects the real TabActivity this shadow belongs to.
     */
    @RealObject
    private TabActivity realTabActivity;

    @Implementation
    protected TabHost getTabHost() {
        // @Direct calls the real method and skips this shadow. Calling
        // realTabActivity.getTabHost() would come back here and recurse.
        return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /** Tab contents are launched through ActivityThread, which asks this; no app here is an SDK sandbox. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            // Always false, so every tab content intent is started as an ordinary activity.
            return false;
        }
    }
}
