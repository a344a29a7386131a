/*
 * Loads every compiled *Binding class from the build output and calls its static
 * inflate(LayoutInflater) by reflection. A themed inflater is used so layout attributes resolve.
 * Failures are collected rather than stopping at the first, and all of them are reported in one
 * assertion.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every databinding class inflates the layout it names: a missing view or a wrong class throws. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        // A relative path that assumes the tests run from the module root with classes in
        // target/classes; File.list returns null if the folder is absent.
        String[] names = new File("target/classes/ru/ixbevex/Knock/databinding").list();
        assertNotNull(names);
        for (String name : names) {
            // Nested classes are skipped, because their file names end in "$N.class" or similar,
            // not "Binding.class".
            if (!name.endsWith("Binding.class")) continue;
            Class<?> c = Class.forName("ru.ixbevex.Knock.databinding." + name.replace(".class", ""));
            try {
                ViewBinding b = (ViewBinding) c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                assertNotNull(b.getRoot());
            } catch (java.lang.reflect.InvocationTargetException e) {
                failed.add(c.getSimpleName() + ": " + e.getCause());
            }
        }
        // The message lists every failing binding with its cause.
        assertFalse(String.join("\n", failed), !failed.isEmpty());
    }
}
