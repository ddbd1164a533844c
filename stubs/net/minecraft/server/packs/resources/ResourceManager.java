// Stand-in for Minecraft (net.minecraft): the data and resource packs, read from the data/ and assets/ folders on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads the JSON files of one folder from class-path folders into a map sorted by id, through a
 * static call; Minecraft's ResourceManager is instead an interface over the loaded packs.
 */
public final class ResourceManager {
    private ResourceManager() {
    }

    /**
     * Every JSON file under {@code <type>/<namespace>/<folder>/} ({@code type} is "data" or "assets"),
     * by its id: the namespace and the path below the folder, without ".json".
     */
    public static Map<ResourceLocation, JsonElement> listJson(String type, String folder) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(type);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only plain folders are read, so roots inside a jar are skipped; Minecraft also
                // reads packs from jars.
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                List<Path> namespaces;
                try (Stream<Path> listed = Files.list(Paths.get(root.toURI()))) {
                    namespaces = listed.filter(Files::isDirectory).toList();
                }
                for (Path namespace : namespaces) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> walked = Files.walk(base)) {
                        for (Path file : walked.filter(path -> path.toString().endsWith(".json")).toList()) {
                            String path = base.relativize(file).toString().replace('\\', '/');
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                files.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path.substring(0, path.length() - 5)),
                                        JsonParser.parseReader(reader));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot read " + type + "/*/" + folder, exception);
        }
        return files;
    }
}
