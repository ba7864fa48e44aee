/*
 * Checks every static int field in each nested class of R against the id the runtime resources
 * give the same type and name, and inflates each layout and menu that resolves. Nested classes and
 * fields are read by reflection. Each name is looked up with getIdentifier, and names the runtime
 * does not know are skipped. The rest are compared and counted.
 */
package com.fenletia.folderlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its own R with fixed ids: every resource that exists at run time must have the id
 * R gives it, and every layout and menu must inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyResourceHasItsIdFromRAndEveryLayoutAndMenuInflates() throws Exception {
        // LaunchFirst is built only for a themed Activity context to resolve and inflate resources
        // with.
        Activity activity = Robolectric.buildActivity(LaunchFirst.class).setup().get();
        Resources res = activity.getResources();
        String pkg = activity.getPackageName();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Fields that are not static ints are passed over, such as int[] fields, since
                // field.getType() is then not int.class.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                String name = field.getName();
                // getIdentifier returns 0 when no resource of that type and name exists in the
                // package.
                int found = res.getIdentifier(name, type.getSimpleName(), pkg);
                if (found == 0 && type == R.style.class) {
                    // R writes a style's dots as underscores.
                    found = res.getIdentifier(name.replace('_', '.'), "style", pkg);
                }
                // A field with no runtime resource is skipped, not failed, so it is left out of
                // checked.
                if (found == 0) {
                    continue;
                }
                // The failure message names the resource as type/name.
                assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), found);
                checked++;
                if (type == R.layout.class) {
                    assertNotNull(name, LayoutInflater.from(activity).inflate(found, null, false));
                } else if (type == R.menu.class) {
                    // A bare MenuBuilder serves as the Menu to inflate into; a menu that inflates
                    // to zero items fails the check.
                    Menu menu = new MenuBuilder(activity);
                    activity.getMenuInflater().inflate(found, menu);
                    assertTrue(name, menu.size() > 0);
                }
            }
        }
        // The floor keeps the test from passing with nothing compared, as it would if every lookup
        // returned 0.
        assertTrue(checked > 200);
    }
}
