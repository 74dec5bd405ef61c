// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** The data resources: data/<ns>/<path> on the class path. */
public interface ResourceManager {
    /** The text of every data/<ns>/<directory>/<path><suffix>, by id <ns>:<path>. */
    Map<ResourceLocation, String> listResources(String directory, String suffix);

    /**
     * Map keys drop the directory and suffix and the values are the file text, whereas Minecraft's
     * listResources keys each resource by its full path (e.g. ns:dir/name.json) and returns
     * resource handles rather than text.
     */
    static ResourceManager classPath(ClassLoader loader) {
        return (directory, suffix) -> {
            Map<ResourceLocation, String> out = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
            try {
                Enumeration<URL> roots = loader.getResources("data");
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if (url.getProtocol().equals("file")) {
                        Path data = Paths.get(url.toURI());
                        try (Stream<Path> nss = Files.list(data)) {
                            for (Path ns : nss.toList()) {
                                Path dir = ns.resolve(directory);
                                if (!Files.isDirectory(dir)) continue;
                                try (Stream<Path> files = Files.walk(dir)) {
                                    for (Path f : files.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(suffix)).toList()) {
                                        String rel = dir.relativize(f).toString().replace('\\', '/');
                                        out.put(new ResourceLocation(ns.getFileName().toString(), rel.substring(0, rel.length() - suffix.length())), Files.readString(f, StandardCharsets.UTF_8));
                                    }
                                }
                            }
                        }
                    } else if (url.openConnection() instanceof JarURLConnection jc) {
                        try (JarFile jar = jc.getJarFile()) {
                            for (JarEntry e : java.util.Collections.list(jar.entries())) {
                                String[] parts = e.getName().split("/", 3);
                                if (e.isDirectory() || parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(directory + "/") || !parts[2].endsWith(suffix)) continue;
                                String path = parts[2].substring(directory.length() + 1, parts[2].length() - suffix.length());
                                try (InputStream in = jar.getInputStream(e)) { out.put(new ResourceLocation(parts[1], path), new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not list data resources in " + directory, e);
            }
            return out;
        };
    }
}
