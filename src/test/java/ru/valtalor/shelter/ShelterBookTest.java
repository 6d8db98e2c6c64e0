package ru.valtalor.shelter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

class ShelterBookTest extends HostTestBase {
    static final String BOOK = "give valtalor_shelter:shelter_book", ROOF = "fill 2 67 2 6 67 6 stone", MARK = "use 4 63 4 up",
            T = "tick 20", ASK = "] Удалить убежище 4, 64, 4? Повтори Shift + ПКМ в течение 5 секунд.";

    static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    ShelterData data() {
        return ShelterData.get(host.level);
    }

    UUID group() {
        return ShelterBook.group(host.player.m_21205_());
    }

    boolean safe(int y) {
        return ShelterSafety.safe(host.level, p(0, y, 0));
    }

    static String at(int x, int y, int z, String b) {
        return "fill %d %d %d %1$d %2$d %3$d %s".formatted(x, y, z, b);
    }

    static long count(String out, String part) {
        return out.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void marksShelterAndCreatesVillage() {
        String out = run(BOOK, ROOF, MARK);
        int n = ShelterArea.scan(host.level, p(4, 64, 4)).size();
        assertTrue(n == 25 && out.contains("] Убежище отмечено: 4, 64, 4. Мест: " + n + ".\n"), out);
        ShelterData.Village v = data().village(group());
        assertEquals(List.of("Деревня 4, 4", host.player.m_20148_(), v.name(), v.id()),
                List.of(v.name(), v.owner(), host.player.m_21205_().m_41783_().m_128461_("ValtalorVillageName"), data().all().get(0).village()));
    }

    @Test
    void reportsMark() {
        run(BOOK, ROOF, MARK);
        assertFalse(run(MARK).contains("[chat]"));
        assertTrue(run(T, MARK).contains("] Отметка уже существует. Убежище: 4, 64, 4. Мест: 25.\n"));
    }

    @Test
    void refusesBadSpot() {
        assertTrue(run(BOOK, MARK).contains("] Нажми по полу под крышей. Над полом нужны два свободных блока."));
        assertTrue(data().all().isEmpty());
    }

    @Test
    void bellSetsCentre() {
        String out = run(BOOK, ROOF, MARK, T, at(1, 64, 1, "bell"), "use 1 64 1 north");
        assertTrue(out.contains("] Центр деревни задан."), out);
        assertEquals(p(1, 64, 1), data().village(group()).center());
    }

    @Test
    void removesInTwoSteps() {
        run(BOOK, ROOF, MARK, "sneak on", "tp 5 64 5", T);
        assertTrue(run("use 9 63 9 up").contains("] В этой точке отметки нет. Ближайшее убежище: 4, 64, 4."));
        assertTrue(run(T, MARK).contains(ASK));
        assertEquals(1, data().all().size());
        assertTrue(run(T, MARK).contains("] Отметка убежища удалена."));
        assertTrue(data().all().isEmpty() && data().village(group()) == null);
    }

    @Test
    void confirmationExpires() {
        run(BOOK, ROOF, MARK, "sneak on", T, MARK);
        assertTrue(run("tick 101", MARK).contains(ASK));
        assertTrue(run("tick 100", MARK).contains("удалена"));
    }

    @Test
    void summary() {
        assertTrue(run(BOOK, "use").contains("] ПКМ по полу под крышей — отметить убежище. Книга сама выбирает"));
        assertTrue(run(ROOF, T, MARK, T, "use").contains("] Деревня 4, 4: убежищ 1, мест 25. Ближайшее: 4, 64, 4.\n"));
    }

    @Test
    void tooltip() {
        String hint = "[tooltip] ПКМ по полу под крышей — отметить убежище, по колоколу — задать центр деревни, в воздух — сводка.\n",
                rest = "[tooltip] Подхватывает твою деревню поблизости.\n[tooltip] Shift + ПКМ по отметке дважды за 5 секунд — удалить убежище.\n";
        run(BOOK + " §bСевер\u0007" + "z".repeat(50));
        assertTrue(run("tooltip").endsWith("z\n" + hint + rest));
        run(ROOF, MARK);
        assertTrue(run("tooltip").endsWith("z\n" + hint + "[tooltip] bСевер" + "z".repeat(42) + "\n" + rest));
    }

    @Test
    void newVillage() {
        assertTrue(run("/valtalor_shelter new_village").contains("[failure] Возьми Книгу убежищ в основную руку.\n[result] 0"));
        run(BOOK, ROOF, MARK);
        UUID first = group();
        assertTrue(run("/valtalor_shelter new_village").contains("[result] 1"));
        UUID second = group();
        assertNotEquals(first, second);
        assertEquals(p(0, 64, 0), data().village(second).center());
        run("fill -6 67 -6 -2 67 -2 stone", T, "use -4 63 -4 up");
        assertEquals(List.of(first, second), data().all().stream().map(ShelterData.Shelter::village).toList());
    }

    @Test
    void status() {
        for (int[] s : new int[][]{{0, 0}, {4, 4}, {-4, -4}, {4, -4}, {-4, 4}, {200, 0}}) {
            run(BOOK, "tp %d 64 0".formatted(s[0]), at(s[0], 67, s[1], "stone"), T, "use %d 63 %d up".formatted(s[0], s[1]));
        }
        String out = run("tp 0 64 0", at(0, 67, 0, "air"), "tick 81", "/valtalor_shelter status");
        assertEquals(4, count(out, " · убежище "), out);
        assertTrue(out.contains("[feedback] Деревня 0, 0 · убежище 0, 64, 0 · мест: 0 · проверь пол и крышу\n"), out);
        assertEquals(3, count(out, " · мест: 1"));
        out = run("tp 140 64 0", "/valtalor_shelter status");
        assertEquals(List.of(1L, 1L), List.of(count(out, " · убежище "), count(out, "убежище 200, 64, 0 · мест: 1")));
    }

    @Test
    void safetyRules() {
        assertFalse(safe(64));
        run(at(0, 72, 0, "stone"));
        assertTrue(safe(64));
        run(at(0, 72, 0, "air"), at(0, 73, 0, "stone"));
        assertFalse(safe(64));
        for (String f : "smooth_stone_slab oak_stairs".split(" ")) {
            run(at(0, 66, 0, "stone"), at(0, 63, 0, f));
            assertTrue(safe(64), f);
        }
        run(at(0, 63, 0, "stone"), at(0, 64, 0, "smooth_stone_slab"));
        assertFalse(safe(64));
        run(at(0, 64, 0, "air"));
        for (String b : "lava fire cactus magma_block campfire soul_campfire wither_rose sweet_berry_bush powder_snow".split(" ")) {
            for (int y = 63; y <= 65; y++) {
                run(at(0, y, 0, b));
                assertFalse(safe(64), b + y);
                run(at(0, y, 0, y == 63 ? "stone" : "air"));
            }
        }
        assertTrue(safe(64));
    }

    @Test
    void floodBounds() {
        for (int i = 0; i <= 12; i++) {
            run("fill %d 63 0 %1$d %d 0 stone".formatted(i, 63 + i), "fill %d %d 0 %1$d %2$d 0 stone".formatted(i, 66 + i));
        }
        run("fill -20 66 0 -1 66 0 stone", "fill -20 66 80 20 66 120 stone");
        List<BlockPos> cells = ShelterArea.scan(host.level, p(0, 64, 0));
        assertEquals(List.of(21, -12, 72), List.of(cells.size(), cells.stream().mapToInt(BlockPos::m_123341_).min().getAsInt(),
                cells.stream().mapToInt(BlockPos::m_123342_).max().getAsInt()));
        assertEquals(192, ShelterArea.scan(host.level, p(0, 64, 100)).size());
    }

    @Test
    void areaCache() {
        run(BOOK, ROOF, MARK, "fill 2 67 2 6 67 6 air", "tick 79");
        ShelterData.Shelter s = data().all().get(0);
        java.util.function.IntSupplier n = () -> ShelterArea.cells(host.level, s).size();
        assertEquals(25, n.getAsInt());
        run("tick 1");
        assertEquals(0, n.getAsInt());
        run(ROOF);
        assertEquals(0, n.getAsInt());
        ShelterArea.invalidate(host.level, s.id());
        assertEquals(25, n.getAsInt());
    }

    @Test
    void saveLoadRoundTrip() {
        run(BOOK, ROOF, MARK, "/valtalor_shelter new_village");
        ShelterData d = data(), copy = ShelterData.load(d.m_7176_(new CompoundTag()));
        UUID first = d.all().get(0).village();
        assertEquals(d.all(), copy.all());
        assertEquals(List.of(d.village(first), d.village(group())), List.of(copy.village(first), copy.village(group())));
    }

    static UUID v(ListTag list, UUID owner, int x) {
        CompoundTag t = new CompoundTag();
        UUID id = UUID.randomUUID();
        t.m_128362_("Id", id);
        t.m_128362_("Owner", owner);
        t.m_128362_("Village", id);
        t.m_128356_("Center", p(x, 64, 0).m_121878_());
        t.m_128356_("Pos", p(x + 9, 64, 0).m_121878_());
        list.add(t);
        return id;
    }

    @Test
    void version2Merges() {
        UUID me = UUID.randomUUID();
        ListTag vs = new ListTag(), ss = new ListTag();
        UUID a = v(vs, me, 0), b = v(vs, me, 100), c = v(vs, UUID.randomUUID(), 50), d = v(vs, me, 1000), e = v(vs, me, 200);
        v(ss, me, 0);
        ss.m_128728_(0).m_128362_("Village", b);
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", 2);
        tag.m_128365_("Villages", vs);
        tag.m_128365_("Shelters", ss);
        ShelterData data = ShelterData.load(tag);
        assertEquals(List.of(a, a, c, d, a), List.of(data.village(b).id(), data.village(e).id(), data.village(c).id(), data.village(d).id(), data.all().get(0).village()));
        CompoundTag saved = data.m_7176_(new CompoundTag());
        assertEquals(List.of(3, 2), List.of(saved.m_128437_("Villages", 10).size(), saved.m_128437_("Aliases", 10).size()));
        assertEquals(a, ShelterData.load(saved).village(e).id());
    }

    @Test
    void limitsAndEditing() {
        ShelterData data = new ShelterData();
        UUID me = UUID.randomUUID(), other = UUID.randomUUID();
        List<UUID> v = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            v.add(data.createVillage(me, p(i * 1000, 64, 0), "V"));
        }
        assertNull(v.get(16));
        assertFalse(v.subList(0, 16).contains(null));
        for (int i = 0; i < 24; i++) {
            String r = data.add(i < 16 ? me : other, p(i * 9, 64, 0), v.get(i / 8 % 2));
            assertTrue(r.startsWith("Убежище отмечено"), r);
        }
        String limit = "Лимит: 16 убежищ на автора и на деревню.";
        assertEquals(limit, data.add(me, p(0, 64, 200), v.get(2)));
        assertEquals(limit, data.add(other, p(0, 64, 300), v.get(0)));
        assertNotEquals(limit, data.add(other, p(0, 64, 400), v.get(2)));
        assertTrue(data.editable(v.get(0), me, false) && data.editable(v.get(0), other, true));
        assertFalse(data.editable(v.get(0), other, false) || data.editable(UUID.randomUUID(), me, true));
    }
}
