// Stand-in for the Paper API: takes the datapacks offered during datapack discovery.
package io.papermc.paper.datapack;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.slf4j.LoggerFactory;

public class DatapackRegistrar {

    public void discoverPack(Path path, String id) throws IOException {
        try (ZipFile zip = new ZipFile(path.toFile())) {
            if (zip.getEntry("pack.mcmeta") == null) throw new IOException("No pack.mcmeta in " + path);
        }
        LoggerFactory.getLogger("Server").info("Discovered datapack '" + id + "' at " + path);
    }
}
