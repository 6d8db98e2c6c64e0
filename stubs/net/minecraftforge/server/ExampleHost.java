// Stand-in for the host: the example host. It does Forge's part (finds the mods through
// META-INF/mods.toml and their annotations, constructs them, posts the registry, config and
// creative-tab events), makes one flat level with one operator player at 0 64 0, and runs the
// verbs that the README lists, one line at a time.
package net.minecraftforge.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class ExampleHost {
    private final PrintStream out;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public ServerLevel level;
    public ServerPlayer player;

    /** Loads the mods found on the classpath; the arguments name further loaded mods. */
    public ExampleHost(PrintStream out, Path gameDirectory, String... otherMods) throws Exception {
        this.out = out;
        MinecraftForge.EVENT_BUS = new EventBus();
        IEventBus modBus = FMLJavaModLoadingContext.get().modEventBus = new EventBus();
        ModLoadingContext.get().configs.clear();
        ModList.get().ids.clear();
        ModList.get().ids.addAll(List.of("minecraft", "forge"));
        ModList.get().ids.addAll(Arrays.asList(otherMods));
        Minecraft.m_91087_().out = out;
        Minecraft.m_91087_().f_91080_ = null;
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/mods.toml"))) {
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                    if (!name.startsWith("net.minecraft") && !name.startsWith("com.mojang")) {
                        classes.add(Class.forName(name));
                    }
                }
            }
            Config toml = TomlFormat.instance().createParser().parse(url.openStream(), StandardCharsets.UTF_8);
            for (Config mod : toml.<List<Config>>get("mods")) {
                String id = mod.get("modId");
                ModList.get().ids.add(id);
                for (Class<?> type : classes) {
                    Mod entry = type.getAnnotation(Mod.class);
                    // FML treats an empty modid as the owning mod's id and picks subscribers by
                    // the side that is running. This host takes a subscriber only when its modid
                    // names the mod exactly and CLIENT is among its sides.
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (entry != null && entry.value().equals(id)) {
                        out.println("[host] mod " + id + ": " + type.getName());
                        type.getConstructor().newInstance();
                    } else if (subscriber != null && subscriber.modid().equals(id) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                        out.println("[host] event subscriber " + type.getName());
                    }
                }
            }
        }
        // Only these two registries get a RegisterEvent here, whereas Forge posts one for every
        // registry.
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        ForgeRegistries.ITEMS.getEntries().forEach((id, item) -> out.println("[host] item " + id + " (stacks to " + item.m_41459_() + ")"));
        // SERVER configs are loaded here with the rest, from the config folder at startup. Forge
        // loads them per world when a server starts.
        for (ModConfig config : ModLoadingContext.get().configs) {
            Path path = config.load(gameDirectory.resolve("config"));
            modBus.post(new ModConfigEvent.Loading(config));
            out.println("[host] config " + config.getType() + " " + path.toAbsolutePath().normalize());
        }
        for (var tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            event.entries.forEach(stack -> out.println("[host] tab " + tab.m_135782_().m_135815_() + ": " + ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
        }
        server = new MinecraftServer(out);
        level = new ServerLevel(server, new HashMap<>());
        player = new ServerPlayer(level);
        player.m_6034_(0.5, 64, 0.5);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(System.out, Path.of(""), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            host.run(line);
        }
        host.stop();
    }

    public void stop() {
        // Here the level unloads before ServerStoppingEvent is posted. In Forge's server shutdown,
        // ServerStoppingEvent comes first and the levels unload after it.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    private Entity entity(String number) {
        Entity entity = level.byId(Integer.parseInt(number));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + number);
        }
        return entity;
    }

    private static double d(String value) {
        return Double.parseDouble(value);
    }

    /** Runs one line; a line starting with / is a command of the player. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                out.println("[result] " + dispatcher.execute(line.substring(1), CommandSourceStack.of(player)));
                return;
            }
            switch (w[0]) {
                case "" -> { }
                case "fill" -> {
                    Block block = Blocks.BY_ID.get(ResourceLocation.parse(w[7]).toString());
                    if (block == null) {
                        throw new IllegalArgumentException("unknown block " + w[7]);
                    }
                    int count = 0;
                    for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++) {
                        for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++) {
                            for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++, count++) {
                                level.m_7731_(new BlockPos(x, y, z), block.m_49966_());
                            }
                        }
                    }
                    out.println("[host] filled " + count + " blocks with " + block.id);
                }
                case "tp" -> player.m_6034_(d(w[1]), d(w[2]), d(w[3]));
                case "give" -> {
                    Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(w[1]));
                    if (item == null) {
                        throw new IllegalArgumentException("unknown item " + w[1]);
                    }
                    ItemStack stack = new ItemStack(item);
                    if (w.length > 2) {
                        stack.m_41714_(Component.m_237113_(line.trim().split("\\s+", 3)[2]));
                    }
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    out.println("[host] main hand: " + stack.m_41786_().getString());
                }
                case "sneak" -> player.sneaking = w[1].equals("on");
                case "deop" -> player.permissionLevel = 0;
                case "tick" -> {
                    for (int n = 0; n < i(w[1]); n++) {
                        server.tickCount++;
                        level.tick();
                    }
                }
                case "list" -> level.entities().forEach(e -> out.println("[entity] " + e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())
                        + " at " + e.m_20182_() + (e instanceof LivingEntity l ? " health " + l.m_21223_() : "") + " " + e.getPersistentData()));
                case "use" -> use(w);
                case "tooltip" -> {
                    List<Component> lines = new ArrayList<>();
                    ItemStack stack = player.m_21205_();
                    if (!stack.m_41619_()) {
                        lines.add(stack.m_41786_());
                        stack.m_41720_().m_7373_(stack, level, lines, TooltipFlag.NORMAL);
                    }
                    lines.forEach(text -> out.println("[tooltip] " + text.getString()));
                }
                case "summon", "shoot" -> {
                    EntityType<?> type = EntityType.of(w[1], 0.5F, 0.5F);
                    Entity entity = w[0].equals("shoot") ? new Projectile(type, level) : type == EntityType.VILLAGER ? new Villager(type, level) : new Entity(type, level);
                    entity.m_6034_(d(w[2]), d(w[3]), d(w[4]));
                    if (w.length > 7) {
                        entity.m_20256_(new Vec3(d(w[5]), d(w[6]), d(w[7])));
                    }
                    if (w.length > 9 && entity instanceof Projectile projectile) {
                        projectile.m_5602_(entity(w[9]));
                    }
                    out.println(level.m_7967_(entity) ? "[host] summoned " + w[1] + " as " + entity.m_19879_() : "[host] " + w[1] + " was not added");
                }
                case "interact" -> {
                    Entity target = entity(w[1]);
                    PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
                    if (MinecraftForge.EVENT_BUS.post(event)) {
                        out.println("[host] interaction cancelled: " + event.getCancellationResult());
                    } else if (target instanceof Villager villager && villager.m_7962_() == null) {
                        villager.m_7189_(player);
                        player.trading = villager;
                        out.println("[host] trading with " + target.m_19879_() + " opened");
                    }
                }
                case "kill" -> entity(w[1]).m_146870_();
                case "ride" -> entity(w[1]).m_7998_(entity(w[2]), true);
                case "ignite" -> entity(w[1]).m_20254_(i(w[2]));
                case "hurt" -> {
                    Entity by = w.length > 4 ? entity(w[4]) : null;
                    Entity causing = by instanceof Projectile projectile ? projectile.m_19749_() : by;
                    if (!entity(w[1]).m_6469_(DamageSource.of(w[2], by, causing), 4.0F)) {
                        out.println("[host] damage to " + w[1] + " refused");
                    }
                }
                case "explode" -> {
                    new Explosion(level, w.length > 6 ? entity(w[6]) : null, d(w[1]), d(w[2]), d(w[3]), Float.parseFloat(w[4])).explode();
                    out.println("[host] explosion at " + w[1] + " " + w[2] + " " + w[3]);
                }
                case "restart" -> restart();
                case "screen" -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    minecraft.width = i(w[2]);
                    minecraft.height = i(w[3]);
                    minecraft.m_91152_(switch (w[1]) {
                        case "title" -> new TitleScreen();
                        case "pause" -> new PauseScreen();
                        default -> new OptionsScreen();
                    });
                    screen();
                }
                case "press" -> {
                    String label = line.trim().split("\\s+", 2)[1];
                    Screen current = Minecraft.m_91087_().f_91080_;
                    current.m_6702_().stream().filter(l -> l instanceof Button b && b.f_93624_ && b.m_6035_().getString().equals(label))
                            .findFirst().map(Button.class::cast).orElseThrow(() -> new IllegalArgumentException("no button " + label)).m_5691_();
                    screen();
                }
                case "confirm" -> {
                    ((ConfirmLinkScreen) Minecraft.m_91087_().f_91080_).answer(w[1].equals("yes"));
                    screen();
                }
                default -> out.println("[error] unknown verb " + w[0]);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            out.println("[error] " + e.getMessage());
        }
    }

    private static int i(String value) {
        return Integer.parseInt(value);
    }

    private void use(String[] w) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            out.println("[host] nothing in the main hand");
        } else if (w.length == 1) {
            out.println("[result] " + stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).result());
        } else {
            BlockPos pos = new BlockPos(i(w[1]), i(w[2]), i(w[3]));
            Direction face = Direction.valueOf(w[4].toUpperCase(Locale.ROOT));
            Vec3 click = new Vec3(pos.x() + 0.5 + face.x * 0.5, pos.y() + 0.5 + face.y * 0.5, pos.z() + 0.5 + face.z * 0.5);
            out.println("[result] " + stack.m_41720_().m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, pos, face, click)));
        }
    }

    private void screen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        out.println("[screen] " + screen.title + " " + screen.f_96543_ + "x" + screen.f_96544_);
        screen.m_6702_().stream().filter(l -> l instanceof AbstractWidget widget && widget.f_93624_).map(AbstractWidget.class::cast)
                .forEach(b -> out.println("[widget] " + b.m_6035_().getString() + " at " + b.m_252754_() + "," + b.m_252907_() + " size " + b.m_5711_() + "x"
                        + b.m_93694_() + (b.m_278622_() == null ? "" : " tooltip: " + b.m_278622_().message().getString())));
    }

    /** Saves the level's data, unloads it and stops, then loads a fresh level from the saved data
     * with the same blocks and adds the same entities with their persistent data again. */
    private void restart() {
        level.m_8895_().m_78151_();
        stop();
        ServerLevel old = level;
        level = new ServerLevel(server, old.m_8895_().saved);
        level.gameTime = old.gameTime;
        level.nextEntityId = old.nextEntityId;
        level.blocks.putAll(old.blocks);
        for (Entity entity : old.entities()) {
            try {
                Entity copy = entity == player ? new ServerPlayer(level)
                        : entity.getClass().getConstructor(EntityType.class, net.minecraft.world.level.Level.class).newInstance(entity.m_6095_(), level);
                copy.m_20084_(entity.m_20148_());
                // Keeping the numeric entity id across a restart differs from the game, which
                // saves only the UUID and gives loaded entities fresh ids.
                copy.m_20234_(entity.m_19879_());
                copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                copy.m_20256_(entity.m_20184_());
                copy.setPersistentData(entity.getPersistentData().m_6426_());
                if (entity instanceof LivingEntity living && copy instanceof LivingEntity fresh) {
                    fresh.m_21153_(living.m_21223_());
                    fresh.m_21008_(InteractionHand.MAIN_HAND, living.m_21205_());
                }
                if (entity instanceof Projectile projectile) {
                    ((Projectile) copy).m_5602_(projectile.m_19749_());
                }
                if (copy instanceof ServerPlayer fresh) {
                    fresh.permissionLevel = player.permissionLevel;
                    fresh.sneaking = player.sneaking;
                    player = fresh;
                }
                level.m_7967_(copy);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        out.println("[host] restarted with " + level.entities().size() + " entities");
    }
}
