package com.weltatra.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformstub.PlatformServer;

/**
 * The start: runs the platform stand-in on the port the manifest setting names, then hosts the example game under
 * Robolectric and reads typed commands from standard input. Arguments are the stand-in's options (e.g. --notice TEXT).
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        // The platform server is listening before the session starts, so the game's first requests
        // during init find it.
        PlatformServer server = PlatformServer.start(settingPort(), args);
        Result result = new JUnitCore().run(ExampleSession.class);
        result.getFailures().forEach(f -> System.out.println("failed " + f.getTrace()));
        server.stop();
        // Exit code 1 whenever the session reported a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The port of the platform host set in the manifest (meta-data NNCHANNEL_SDK_PARAM). */
    public static int settingPort() throws Exception {
        // The path is relative to the working directory, so the launcher must run from the
        // module's folder.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        // The attribute android:value must follow the name after whitespace on the same tag.
        Matcher m = Pattern.compile("NNCHANNEL_SDK_PARAM\"\\s+android:value=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no NNCHANNEL_SDK_PARAM in the manifest");
        }
        return new URI(m.group(1)).getPort();
    }
}
