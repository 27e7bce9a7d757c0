/*
 * Lazily builds a java.util.prefs node for the package of a given class, preferring values
 * imported from a file and falling back to the platform backing store. getPreferences caches the
 * node in a field on first success, so later calls return the same node. If the file is absent or
 * its import fails, the stored node is used and exported to the file. savePreferences exports the
 * node to the file when one is set, then flushes it to the backing store, reporting each failure
 * to standard error without throwing.
 */
package com.pelbera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceManager {

    /**
     * May be null, which turns off every file read and write below.
     */
    private transient File mfilePref = null;
    private transient Class<?> mclsPrefNode = null;
    private transient Preferences mprefsCore = null;

    public PreferenceManager(File filePref, Class<?> clsPrefNode) {
        mfilePref = filePref;
        mclsPrefNode = clsPrefNode;
    }

    public File getPreferenceFile() {
        return mfilePref;
    }

    public Preferences getPreferences() {
        // A null cache, left when both sources failed, is retried on the next call.
        if (mprefsCore == null) {
            Preferences pref = null;
            File filePrefsCore = getPreferenceFile();

            // Get the preferences
            if (filePrefsCore != null && filePrefsCore.exists()) {
                try {
                    try (FileInputStream in = new FileInputStream(filePrefsCore)) {
                        // Importing writes the file's entries into the preferences tree, so the
                        // package lookup on the next line sees them.
                        Preferences.importPreferences(in);
                    }
                    mprefsCore = Preferences.userNodeForPackage(mclsPrefNode);
                } catch (Exception error) {
                    // Cleared so the backing-store fallback below runs after a failed import.
                    mprefsCore = null;
                    System.err.println("Could not import preferences from file " + filePrefsCore.getAbsolutePath());
                    error.printStackTrace();
                }
            }

            // Load from registry if the file could not be used
            if (mprefsCore == null) {
                try {
                    pref = Preferences.userNodeForPackage(mclsPrefNode);
                    mprefsCore = pref;
                } catch (Throwable error) {
                    pref = null;
                    System.err.println("Could not get main preferences from registry");
                    error.printStackTrace();
                }

                // Save to file
                if (filePrefsCore != null) {
                    try {
                        try (FileOutputStream out = new FileOutputStream(filePrefsCore)) {
                            pref.exportNode(out);
                        }
                    } catch (Exception error) {
                        System.err.println("Could not save core preferences to file " + filePrefsCore.getAbsolutePath());
                        error.printStackTrace();
                    }
                }
            }
        }

        // Return the preferences
        return mprefsCore;
    }

    public void savePreferences() {
        savePreferences(getPreferences());
    }

    public void savePreferences(Preferences pref) {
        // Ignore empty preference
        if (pref == null) {
            // A null node is ignored, so nothing is written or flushed.
            return;
        }

        // Save to file
        if (getPreferenceFile() != null) {
            try {
                try (FileOutputStream out = new FileOutputStream(getPreferenceFile())) {
                    // exportNode writes only this node, not its child nodes.
                    pref.exportNode(out);
                }
            } catch (Exception error) {
                System.err.println("Could not save core preferences to file " + getPreferenceFile().getAbsolutePath());
                error.printStackTrace();
            }
        }

        // Save to back store
        try {
            // Runs even if the file export failed, so the backing store is still updated.
            pref.flush();
        } catch (BackingStoreException error) {
            System.err.println("Could not save core preferences to backing store");
            error.printStackTrace();
        }
    }
}
