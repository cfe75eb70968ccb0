/*
 * Drives the plugin's bootstrapper and main class through the server classes against a local HTTP
 * server that serves a one-entry datapack zip at /pack.zip. Each test writes config.yml into a
 * fresh temporary data folder. Then launch() runs bootstrap and datapack discovery, and the test
 * checks the cached zip and the ids collected in registered. Or join() enables the plugin and
 * records the five arguments the joining player receives. A cache file written before launching
 * models a later server start.
 */
package com.example.notEnoughGlints;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the bootstrapper and the plugin on the stand-in server, with downloads served on 127.0.0.1.
 */
class NotEnoughGlintsTest {

    /**
     * Fresh for each test, so config.yml and the cached zip never carry over; it serves as both
     * the bootstrap data directory and the plugin data folder.
     */
    @TempDir Path dir;
    private HttpServer http;
    private String base;
    /**
     * Counts every request, found or not; cachedRelaunchMakesNoRequest needs it to stay 0.
     */
    private int requests;
    private byte[] zip;
    /**
     * Ids the default registrar accepted, in discovery order; an id is added only after
     * super.discoverPack has found pack.mcmeta in the file.
     */
    private final List<String> registered = new ArrayList<>();

    @BeforeEach
    void serve() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write("{\"pack\":{\"pack_format\":48}}".getBytes());
        }
        zip = bytes.toByteArray();
        // Port 0 lets the system pick a free port, which base then records.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests++;
            boolean found = exchange.getRequestURI().getPath().equals("/pack.zip");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? zip.length : -1);
            if (found) exchange.getResponseBody().write(zip);
            exchange.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        http.stop(0);
    }

    private void config(String yaml) throws IOException {
        Files.writeString(dir.resolve("config.yml"), yaml);
    }

    private Path cache(String suffix) {
        // The datapack cache; with the ".tmp" suffix it names the partial download, which the
        // tests require never to remain.
        return dir.resolve("not_enough_glints_datapack.zip" + suffix);
    }

    /** Bootstraps, then fires datapack discovery as the server does. */
    private void launch(DatapackRegistrar registrar) {
        // Each launch builds a new context and bootstrapper, so only files in dir link one launch
        // to the next.
        BootstrapContext context = new BootstrapContext("NotEnoughGlints", dir);
        new NotEnoughGlintsBootstrap().bootstrap(context);
        context.getLifecycleManager().fire(LifecycleEvents.DATAPACK_DISCOVERY, registrar);
    }

    private void launch() {
        launch(new DatapackRegistrar() {
            @Override
            public void discoverPack(Path path, String id) throws IOException {
                super.discoverPack(path, id);
                registered.add(id);
            }
        });
    }

    /** Enables the plugin on a server and lets a player join; returns the pack sent. */
    private List<Object> join() throws Exception {
        // A new Server and plugin on each call, so config.yml is read afresh and a test can
        // rewrite it between joins.
        List<Object> sent = new ArrayList<>();
        Server server = new Server();
        NotEnoughGlintsPlugin plugin = new NotEnoughGlintsPlugin();
        plugin.init(server, dir);
        plugin.onEnable();
        server.getPluginManager().callEvent(new PlayerJoinEvent(new Player("Alex") {
            @Override
            public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean required) {
                // super runs first, so a hash that is not 20 bytes throws before anything is
                // recorded.
                super.addResourcePack(id, url, hash, prompt, required);
                // Records id, url, the hash as lowercase hex or null, prompt and required, in the
                // order the assertions use.
                sent.addAll(Arrays.asList(id.toString(), url, hash == null ? null : HexFormat.of().formatHex(hash),
                        prompt, required));
            }
        }));
        return sent;
    }

    @Test
    void firstLaunchDownloadsCachesAndRegisters() throws IOException {
        config("datapack:\n  url: " + base + "/pack.zip\n  id: glints_test\n");
        launch();
        assertArrayEquals(zip, Files.readAllBytes(cache("")));
        assertFalse(Files.exists(cache(".tmp")));
        assertEquals(List.of("glints_test"), registered);
    }

    @Test
    void cachedRelaunchMakesNoRequest() throws IOException {
        config("datapack:\n  url: " + base + "/pack.zip\n");
        // Because the cache is already present, nothing is downloaded even though the URL works;
        // with no datapack.id set, the default id is used.
        Files.write(cache(""), zip);
        launch();
        assertEquals(0, requests);
        assertEquals(List.of("not_enough_glints"), registered);
    }

    @Test
    void unusableSettingsFallBackToDefaults() throws IOException {
        Files.write(cache(""), zip);
        // Five launches in all: one with no config.yml, then a blank id, a non-string id, a
        // datapack key that is not a map, and an empty file; each must register the default id.
        launch();
        for (String yaml : List.of("datapack:\n  id: '  '\n", "datapack:\n  id: 5\n", "datapack: flat\n", "")) {
            config(yaml);
            launch();
        }
        assertEquals(Collections.nCopies(5, "not_enough_glints"), registered);
    }

    @Test
    void failedDownloadLeavesNothingAndRegistersNothing() throws IOException {
        // A 404 from the local server and a connection to port 1; with no cache to fall back on,
        // neither may leave a file or register a pack.
        for (String url : List.of(base + "/missing.zip", "http://127.0.0.1:1/pack.zip")) {
            config("datapack:\n  url: " + url + "\n");
            launch();
            assertFalse(Files.exists(cache("")));
            assertFalse(Files.exists(cache(".tmp")));
        }
        assertEquals(List.of(), registered);
    }

    @Test
    void cacheGoneByDiscoveryIsLogged() throws IOException {
        Files.write(cache(""), zip);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            launch(new DatapackRegistrar() {
                @Override
                public void discoverPack(Path path, String id) throws IOException {
                    // Deleting the cache after bootstrap but before registration makes
                    // super.discoverPack throw, and the bootstrapper must catch this and log it.
                    Files.delete(path);
                    super.discoverPack(path, id);
                }
            });
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[NotEnoughGlints] Failed to register datapack"), log.toString());
    }

    @Test
    void joiningPlayerGetsConfiguredPack() throws Exception {
        config("resource-pack:\n  url: " + base + "/rp.zip\n  sha1: 00112233445566778899aabbccddeeff00112233\n"
                + "  uuid: 11111111-2222-3333-4444-555555555555\n  prompt: Take it\n  required: false\n");
        // The 40-character sha1 comes back as the same hex, so it was decoded into 20 bytes.
        assertEquals(List.of("11111111-2222-3333-4444-555555555555", base + "/rp.zip",
                "00112233445566778899aabbccddeeff00112233", "Take it", false), join());
    }

    @Test
    void joiningPlayerGetsDefaultsAndBlankHashIsNull() throws Exception {
        assertEquals(List.of("3e7fc4a2-1b0d-5f8e-9c2a-6d4b7f1e0a3c", "https://cdn.modrinth.com/data/RRCbhkMA/versions/"
                + "RU9TUBcV/NotEnoughGlintsResourceV1-3.zip?mr_download_reason=standalone",
                "7c79d27a011f266d1045cea323032d47312c3d4e", "This server uses the NotEnoughGlints resource pack.", true),
                join());
        // An empty sha1 must reach the player as null, not as an empty array, which the player
        // would reject.
        config("resource-pack:\n  sha1: ''\n");
        assertNull(join().get(2));
    }

    @Test
    void malformedUuidFailsEnable() throws IOException {
        config("resource-pack:\n  uuid: not-a-uuid\n");
        // onEnable builds the listener from the configured uuid, so the exception escapes join
        // before any player joins.
        assertThrows(IllegalArgumentException.class, this::join);
    }
}
