import com.pelbera.util.PreferenceManager;
import java.io.File;
import java.util.prefs.Preferences;

// Loads the preferences kept in FILE, puts KEY=VALUE and saves them when given, then prints each key=value.
public class PreferencesExample {
    public static void main(String[] args) throws Exception {
        PreferenceManager manager = new PreferenceManager(new File(args[0]), PreferenceManager.class);
        Preferences prefs = manager.getPreferences();
        if (args.length >= 3) {
            prefs.put(args[1], args[2]);
            manager.savePreferences();
        }
        for (String key : prefs.keys()) {
            System.out.println(key + "=" + prefs.get(key, null));
        }
    }
}
