package com.nordavex.News;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.nordavex.AppHost;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.data.AppConfiguration;
import com.nordavex.data.AppInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

// What the splash and the home grid leave behind before a module's screens open: the stand-in server on a copy
// of a content folder (posts go to the copy), the configuration read.
public class SplashPart {

    public static File start(String area) throws Exception {
        // Relative to the working directory the tests run in.
        return start(new File("src/test/resources/" + area));
    }

    public static File start(File folder) throws Exception {
        // Tests rename and rewrite served files, so serving a copy keeps the resources unchanged
        // between tests.
        File copy = serve(folder);
        Context app = RuntimeEnvironment.getApplication();
        // The configuration is fetched from the server before it is parsed; parsing first would
        // read none.
        AppConfiguration.getInstance().GetRemoteConfiguration(app);
        AppConfiguration.getInstance().parseConfig(app);
        // Taken after Robolectric has applied the @Config qualifiers, so tablet tests see sw600dp.
        ParentFragment.config = app.getResources().getConfiguration();
        return copy;
    }

    // The stand-in server on a copy of the folder, the spice service bound (all the start tests take: the app reads the rest)
    public static File serve(File folder) throws Exception {
        Path to = Files.createTempDirectory(folder.getName());
        Path from = folder.toPath();
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so every directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) s::iterator) {
                // Resolved through toString so the relative path is rebuilt on the target file
                // system.
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        AppHost.startServer(to.toFile());
        AppHost.bindSpiceService();
        // a device keeps one external-files folder, Robolectric makes one per test: FileProvider must not keep the last one
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return to.toFile();
    }

    // A feed as the app reads it from the server
    public static String get(String path) throws Exception {
        // Read through the app's own endpoint, so the data match what the screens fetch.
        try (InputStream in = new URL(AppInfo.apiendpoint + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
