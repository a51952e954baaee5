/*
 * Stores the given UserPrefs in the HcsApp's userManager field, replacing the prior value.
 */
package app.binding;

import com.zenlenix.hcs.HcsApp;

import app.network.UserPrefs;

public final class SourceBinder {
    public static void bindSource(HcsApp app, UserPrefs manager) {
        app.userManager = manager;
    }
}
