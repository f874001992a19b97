/*
 * Stand-in for the toolbox host app, which is not part of this project and can't be had. It does
 * the host's part and no more: it lays the plug-in's files where the plug-in reads them (taken from
 * the project's own src/main/res), creates the plug-in screen, hands itself in and passes onResume
 * and onPause on. Built with the tests, not into the app.
 */
package toolbox;

import android.app.Activity;
import android.os.Bundle;

import com.tellatra.magicball.MagicBallActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ToolboxActivity extends Activity {
    static final File PLUGIN_RES = new File("src/main/res");
    static final String[] PLUGIN_FOLDERS = {"drawable-xhdpi", "raw"};

    public MagicBallActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String folder : PLUGIN_FOLDERS) {
            File to = new File(getFilesDir(), "magicball/res/" + folder);
            to.mkdirs();
            for (File file : new File(PLUGIN_RES, folder).listFiles()) {
                try {
                    Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        plugin = new MagicBallActivity();
        plugin.setActivity(this);
        Bundle args = new Bundle();
        args.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
        plugin.onCreate(args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override
    protected void onPause() {
        plugin.onPause();
        super.onPause();
    }
}
