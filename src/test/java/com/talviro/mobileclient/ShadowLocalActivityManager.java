/*
 * Lets an ActivityGroup host embedded activities under Robolectric. Each startActivity call pauses
 * the child resumed last and destroys any child already started under the same id. It then builds
 * the new child from the intent, makes it the group's current activity and drives it to resumed.
 * getCurrentActivity reads back what the group holds, so it names the last child started.
 */
package com.talviro.mobileclient;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of an activity group, which Robolectric does not do: startActivity builds the
 * embedded child from the group's intent with the group as its parent, and makes it current.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    /**
     * Robolectric injects the LocalActivityManager this shadow stands in for; its private mParent
     * field holds the owning group activity.
     */
    @RealObject
    private LocalActivityManager real;
    /**
     * One controller per id: a second start under the same id replaces the first after stopping
     * and destroying it.
     */
    private final Map<String, ActivityController<?>> children = new HashMap<>();
    private ActivityController<?> resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity group = ReflectionHelpers.getField(real, "mParent");
        if (resumed != null) {
            // Pausing first keeps Android's order, where the outgoing child pauses before the
            // incoming one is created.
            resumed.pause();
        }
        ActivityController<?> old = children.remove(id);
        if (old != null) {
            old.stop().destroy();
        }
        // The intent must name an explicit component. A class missing from the classpath throws
        // ClassNotFoundException, and one that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
        // Set before create() so that getParent() already returns the group inside the child's
        // onCreate.
        shadowOf(child.get()).setParent(group);
        ((ShadowActivityGroup) Shadow.extract(group)).setCurrentActivity(child.get());
        child.create().start().postCreate(null).resume().postResume();
        children.put(id, child);
        resumed = child;
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Reads the activity made current in startActivity. The parent must be an ActivityGroup,
        // or the cast throws.
        return ((ActivityGroup) ReflectionHelpers.getField(real, "mParent")).getCurrentActivity();
    }
}
