package stubs.dex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Stand-in for the device's DexFile (a host part). On a device it lists the classes of the app's
 * dex; here the app's classes are the class folders on the class path (main code and the stand-in
 * plug-ins that a game would package), so entries() lists those, as dotted class names.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Ignores the file name, unlike DexFile, which opens that dex and throws IOException when it
     * cannot.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    /**
     * Lists sorted class names found under class-path folders, not the opened dex's classes; jar
     * contents are never listed.
     */
    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        for (File root : classFolders()) {
            collect(root, "", names);
        }
        Collections.sort(names);
        return Collections.enumeration(names);
    }

    /**
     * Does nothing, since no file was opened.
     */
    @Implementation
    protected void close() {
    }

    private static List<File> classFolders() {
        List<File> folders = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                folders.add(file);
            } else if (file.getName().endsWith(".jar")) {
                // Surefire may hand the class path over in a manifest-only jar.
                try (JarFile jar = new JarFile(file)) {
                    Manifest manifest = jar.getManifest();
                    String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                    if (classPath != null) {
                        for (String url : classPath.split(" ")) {
                            File folder = new File(java.net.URI.create(file.toURI().resolve(url).toString()));
                            if (folder.isDirectory()) {
                                folders.add(folder);
                            }
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // not a jar that lists a class path
                }
            }
        }
        return folders;
    }

    private static void collect(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                String name = file.getName();
                names.add(prefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
