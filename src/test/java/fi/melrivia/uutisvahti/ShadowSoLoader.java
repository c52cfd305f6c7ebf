/*
 * Swaps SoLoader's startup for a no-op under Robolectric, so app code that initializes SoLoader
 * runs on the JVM.
 */
package fi.melrivia.uutisvahti;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the device's part of SoLoader: Robolectric gives the app no native library
 * directory, and React Native's native libraries never load on a desktop JVM.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    /**
     * Empty body: the call returns at once, whatever arguments it gets.
     */
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
