/*
 * Runs one ExampleHost, shared by every test, by typing lines to it and checking what it prints
 * and logs, the example mod's config state and the toast it shows. The game folder and home folder
 * both point into a temporary folder. Control payloads are built with the real codec and typed as
 * hex. Each test starts with "join", and after each test "leave" then "tick" returns the host to a
 * state without a server.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.network.ServerControlPayload;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A server switching the example mod's features off, as typed to the example: join, payload, leave. */
class ExampleServerControlTest {

    private static final String HELLO = "[client -> server] walksylib:hello";
    /**
     * Only the waving feature goes off here, with no reason; MOD_OFF also switches the whole mod
     * off, with the reason "Vanilla only".
     */
    private static final String WAVING_OFF = control(false, "");
    private static final String MOD_OFF = control(true, "Vanilla only");

    @TempDir
    static Path dir;

    private static ExampleHost host;

    @BeforeAll
    static void start() {
        // These properties are set before the host starts so that it can read them;
        // PathUtils.ofGlobalDir reads user.home, so global config files land in the temporary
        // folder too.
        System.setProperty("host.gameDir", dir.resolve("game").toString());
        System.setProperty("user.home", dir.resolve("home").toString());
        System.setProperty("walksylib.modrinth.api", "http://localhost:9/v2");
        host = ExampleHost.start();
    }

    @AfterEach
    void leave() {
        // Runs after every test, so the next test's join does not inherit server switches from the
        // last one.
        type("leave", "tick");
    }

    @Test
    void aControlSwitchingWavingOffReachesTheExampleModAndIsAnsweredOnce() {
        // The same control is typed twice; HELLO must appear exactly once, which holds only when
        // its first and last index in the output are equal.
        String printed = type("join", WAVING_OFF, WAVING_OFF);
        assertTrue(printed.contains("The server switched waving off"), printed);
        assertTrue(printed.contains(HELLO) && printed.indexOf(HELLO) == printed.lastIndexOf(HELLO), printed);
        assertTrue(printed.contains("wholeMod=true, features=[waving]"), printed);
        assertTrue(config().isDisabledByServer("waving"));
        assertTrue(WalksyLib.getInstance().getToastManager().isShowing("walksylib:server-opt-out:examplemod"));
    }

    @Test
    void serverCommandListsTheModItsWholeModStateAndItsFeatureWithTheReason() {
        String printed = type("join", MOD_OFF, "/walksylib server");
        assertTrue(printed.contains("Example Mod [whole mod: off (server)] - Vanilla only"), printed);
        assertTrue(printed.contains("waving off (server) - Not on this server"), printed);
    }

    @Test
    void leavingTurnsEverythingBackOnAndAMalformedControlChangesNothing() {
        // The control typed after MOD_OFF is malformed; the assertions below check that it prints
        // no exception and leaves both switches off.
        String printed = type("join", MOD_OFF, "payload walksylib:control 04ff", "/walksylib server");
        assertFalse(printed.contains("Exception"), printed);
        assertTrue(config().isDisabledByServer() && config().isDisabledByServer("waving"));
        // Leaving and then ticking is what switches the mod and the feature back on, as the
        // messages and config state checked below show.
        printed = type("leave", "tick", "/walksylib server");
        assertTrue(printed.contains("The server switched Example Mod back on"), printed);
        assertTrue(printed.contains("waving on"), printed);
        assertFalse(config().isDisabledByServer() || config().isDisabledByServer("waving"));
    }

    private static Config config() {
        return WalksyLib.getInstance().getModEntryPointList().getMods().getFirst().getConfig();
    }

    /** The typed line handing the client a control that switches waving (and maybe the whole mod) off. */
    private static String control(boolean wholeMod, String reason) {
        // The control is encoded with the client's own codec, so the hex typed in matches what the
        // client decodes.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ServerControlPayload.CODEC.encode(buf, new ServerControlPayload(true, List.of(new ServerControlPayload.Entry(
            "examplemod", wholeMod, reason, List.of(new ServerControlPayload.Feature("waving", "Not on this server")))), List.of()));
        // Copies exactly the bytes that encode wrote, so no trailing buffer capacity ends up in
        // the hex.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return "payload walksylib:control " + HexFormat.of().formatHex(bytes);
    }

    /** Types the lines to the example and returns what it printed and logged. */
    private static String type(String... lines) {
        // The real streams are saved and put back in finally, so a failing line doesn't leave
        // output captured; stdout and stderr share one autoflushing buffer so printed and logged
        // text keep their order.
        PrintStream console = System.out;
        PrintStream log = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(printed, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            for (String line : lines) {
                host.handle(line);
            }
        } finally {
            System.setOut(console);
            System.setErr(log);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
