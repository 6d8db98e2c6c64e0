/*
 * Checks what the example host prints and writes while it loads the mod into a fresh game
 * directory: the book item, its single creative tab entry, the common config path and the client
 * menu subscriber. It also checks that a config with an older schema is rewritten on load, and
 * that the shelter commands refuse a player who lacks the book in hand or operator rights.
 */
package ru.valtalor.shelter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.server.ExampleHost;

class LoadingTest extends HostTestBase {
    @Test
    void loadsBookTabConfigAndHandlers() {
        // The host prints its loading log while the base class builds it, before any run call
        // resets the buffer, so the raw output still holds that log here.
        String loaded = output.toString();
        assertTrue(loaded.contains("[host] item valtalor_shelter:shelter_book (stacks to 1)"), loaded);
        // Exactly one tab line shows the book is added to one tab only.
        assertEquals(1, loaded.lines().filter(line -> line.startsWith("[host] tab ")).count(), loaded);
        assertTrue(loaded.contains("[host] tab tools_and_utilities: valtalor_shelter:shelter_book"), loaded);
        assertTrue(loaded.contains("config COMMON " + directory.resolve("config/valtalor-shelter.toml")), loaded);
        assertTrue(loaded.contains("[host] event subscriber ru.valtalor.shelter.client.ValtalorMenu"), loaded);
        // joined runs last and does not see a join that an earlier handler cancelled
        Villager villager = new Villager(EntityType.VILLAGER, host.level);
        // This listener is registered after loading and cancels every join, so the villager below
        // joins through a cancelled event.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> event.setCanceled(true));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(villager, host.level));
        assertTrue(villager.f_21345_.m_148105_().isEmpty());
        // The villager was only constructed and never added to the level, so the drill counts
        // nobody.
        assertTrue(run("/valtalor_shelter test").contains("[feedback] Учебная тревога: 0 жителей"));
    }

    /**
     * Each row gives the stored schema and radius, then the values expected after load: schema 1
     * with 48 becomes schema 2 with 128, schema 1 with 64 keeps 64, schema 2 with 48 is left
     * alone, and schema 1 with 500 becomes 128.
     */
    @ParameterizedTest
    @CsvSource({"1, 48, 2, 128", "1, 64, 2, 64", "2, 48, 2, 48", "1, 500, 2, 128"})
    void migratesTheConfig(int schema, int radius, int expectedSchema, int expectedRadius) throws Exception {
        // A second game directory keeps this config apart from the one the setup host already
        // wrote.
        Path config = Files.createDirectories(directory.resolve("other/config")).resolve("valtalor-shelter.toml");
        Files.writeString(config, "schemaVersion = " + schema + "\nshelterSearchRadius = " + radius + "\n");
        // Building a host is what loads and migrates the config; its output is thrown away.
        new ExampleHost(new PrintStream(OutputStream.nullOutputStream()), directory.resolve("other"));
        String written = Files.readString(config);
        assertTrue(written.contains("schemaVersion = " + expectedSchema + "\n"), written);
        assertTrue(written.contains("shelterSearchRadius = " + expectedRadius + "\n"), written);
        // The rewritten file must carry the option comments again, not only the two values.
        assertTrue(written.contains("#Seconds without nearby military activity"), written);
    }

    @Test
    void commandsCheckTheBookAndPermission() {
        // deop runs after status, so status still has rights, while test and stop are parsed
        // without them and come back as unknown commands.
        String reply = run("/valtalor_shelter new_village", "/valtalor_shelter status", "deop", "/valtalor_shelter test",
                "/valtalor_shelter stop");
        assertTrue(reply.contains("[failure] Возьми Книгу убежищ в основную руку.\n[result] 0"), reply);
        assertTrue(reply.contains("[feedback] Рядом жителей: 0 · тревога: 0 · внутри: 0 · ожидают: 0"), reply);
        assertTrue(reply.contains("[error] Unknown or incomplete command: valtalor_shelter test"), reply);
        assertTrue(reply.contains("[error] Unknown or incomplete command: valtalor_shelter stop"), reply);
    }
}
