/*
 * Checks PreferenceManager against a real user preferences node and XML files in a temporary
 * folder. Each test starts from an empty, flushed node for the manager's package. It then makes
 * the backing store and the file differ, loads or saves through a new manager, and compares the
 * theme value or the written XML. Together the tests expect the file to win on load, the store to
 * fill a missing or unreadable file, and saving to update both.
 */
package com.pelbera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceManagerTest {

    @Rule
    public TemporaryFolder mfolder = new TemporaryFolder();
    /**
     * This is the node the manager opens for PreferenceManager.class, /com/pelbera/util, so tests
     * can seed its backing store directly.
     */
    private Preferences mnode = Preferences.userNodeForPackage(PreferenceManager.class);
    private File mfile;

    @Before
    public void setUp() throws Exception {
        // Clearing and flushing are needed because user preferences persist between tests and
        // between runs.
        mnode.clear();
        mnode.flush();
        mfile = new File(mfolder.getRoot(), "prefs.xml");
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /**
     * Builds a new manager on each call so the load step itself is observed, and returns null when
     * theme is absent.
     */
    private String load() {
        return new PreferenceManager(mfile, PreferenceManager.class).getPreferences().get("theme", null);
    }

    @Test
    public void loadImportsFileOverBackingStore() throws Exception {
        mnode.put("theme", "file");
        try (FileOutputStream out = new FileOutputStream(mfile)) {
            mnode.exportNode(out);
        }
        // Changed after the export so the store and the file disagree, so only the file's value
        // passing shows that the file takes precedence.
        mnode.put("theme", "store");
        mnode.flush();
        assertEquals("file", load());
    }

    @Test
    public void firstLoadTakesBackingStoreAndWritesFile() throws Exception {
        mnode.put("theme", "store");
        mnode.flush();
        assertEquals("store", load());
        assertTrue(read(mfile).contains("<entry key=\"theme\" value=\"store\"/>"));
    }

    @Test
    public void fileThatIsNotPreferencesFallsBackToBackingStoreAndIsRewritten() throws Exception {
        mnode.put("theme", "store");
        mnode.flush();
        Files.writeString(mfile.toPath(), "not xml");
        assertEquals("store", load());
        assertTrue(read(mfile).contains("<entry key=\"theme\" value=\"store\"/>"));
    }

    @Test
    public void saveWritesFileAndFlushesBackingStore() throws Exception {
        PreferenceManager manager = new PreferenceManager(mfile, PreferenceManager.class);
        manager.getPreferences().put("theme", "dark");
        manager.savePreferences();
        // Assumes the store is kept in files under the directory named by the userRoot system
        // property.
        String store = System.getProperty("java.util.prefs.userRoot") + "/.java/.userPrefs/com/pelbera/util/prefs.xml";
        assertTrue(read(mfile).contains("value=\"dark\""));
        assertTrue(read(new File(store)).contains("value=\"dark\""));
    }

    @Test
    public void eachManagerLoadsAndSavesItsOwnNode() throws Exception {
        File other = new File(mfolder.getRoot(), "other.xml");
        PreferenceManager first = new PreferenceManager(mfile, PreferenceManager.class);
        // String.class yields /java/lang, which shows the node follows the package of the class
        // given.
        PreferenceManager second = new PreferenceManager(other, String.class);
        assertEquals("/com/pelbera/util", first.getPreferences().absolutePath());
        assertEquals("/java/lang", second.getPreferences().absolutePath());
        first.getPreferences().put("theme", "dark");
        second.getPreferences().put("theme", "light");
        first.savePreferences();
        second.savePreferences();
        assertTrue(read(mfile).contains("value=\"dark\""));
        assertTrue(read(other).contains("value=\"light\""));
    }
}
