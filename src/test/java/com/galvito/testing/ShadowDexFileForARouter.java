package com.galvito.testing;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric there is no dex file, so ARouter.init's scan of the APK finds no generated route
 * class. This shadow answers DexFile.entries() with the ARouter-generated classes found on the test
 * class path, so ARouter.init registers every module's routes, providers and interceptors (its own
 * interceptor service included) exactly as on a device.
 */
@Implements(DexFile.class)
public class ShadowDexFileForARouter {
    /**
     * Slash form of the package holding ARouter's generated classes. It serves as a folder under a
     * class-path directory and as the name prefix of jar entries.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";
    /**
     * Filled on the first entries() call and kept. Every DexFile then answers the same list.
     */
    private static List<String> cached;

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(routeClasses());
    }

    /**
     * Synchronized, so the class path is scanned once even if two calls come first together.
     * Cached is set only once the list is complete.
     */
    private static synchronized List<String> routeClasses() {
        if (cached == null) {
            List<String> names = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File f = new File(entry);
                try {
                    if (f.isDirectory()) {
                        Path dir = f.toPath().resolve(ROUTES);
                        if (Files.isDirectory(dir)) {
                            try (Stream<Path> s = Files.list(dir)) {
                                // Files.list does not recurse, so only classes directly in the
                                // routes folder count.
                                s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".class"))
                                        .forEach(n -> names.add(toClassName(ROUTES + n)));
                            }
                        }
                    } else if (f.isFile() && f.getName().endsWith(".jar")) {
                        try (JarFile jar = new JarFile(f)) {
                            for (JarEntry e : Collections.list(jar.entries())) {
                                if (e.getName().startsWith(ROUTES) && e.getName().endsWith(".class")) {
                                    names.add(toClassName(e.getName()));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // An unreadable class-path entry ends the run rather than silently losing its
                    // module's routes.
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
            cached = names;
        }
        return cached;
    }

    private static String toClassName(String path) {
        // For example "com/alibaba/android/arouter/routes/X.class" becomes
        // "com.alibaba.android.arouter.routes.X".
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
