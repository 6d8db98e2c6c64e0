package ru.valtalor.shelter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.server.ExampleHost;

/** Starts the example host, which loads the mod as Forge does, in a fresh game directory. */
abstract class HostTestBase {
    @TempDir
    Path directory;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    ExampleHost host;

    @BeforeEach
    void start() throws Exception {
        host = new ExampleHost(new PrintStream(output, true, StandardCharsets.UTF_8), directory);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            host.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
