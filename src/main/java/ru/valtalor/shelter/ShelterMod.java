/*
 * Wires the shelter feature into Forge. The constructor registers the book item, the config file
 * with its migration step and a creative-tab entry, then puts the static handlers of this class
 * and VillagerProtection on the game event bus. Those handlers pass entity joins and leaves,
 * server level ticks, level unloads and shutdown to ThreatService, which holds the alarm state.
 * They also tidy each villager's shelter goal and stored alarm deadline on join, block trading
 * with alarmed villagers, let the book bind a villager on right-click, and register the
 * valtalor_shelter commands.
 */
package ru.valtalor.shelter;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(ShelterMod.ID)
public final class ShelterMod {
    /**
     * Used both as the mod id in the annotation and as the namespace of the item register, so
     * changing it renames the registered book.
     */
    public static final String ID = "valtalor_shelter";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    /**
     * The holder only resolves after ITEMS is attached to the mod bus in the constructor.
     */
    public static final RegistryObject<Item> BOOK = ITEMS.register("shelter_book", ShelterBook::new);

    public ShelterMod() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Must happen on the mod bus during construction, otherwise BOOK is never registered.
        ITEMS.register(eventBus);
        eventBus.addListener((ModConfigEvent.Loading event) -> {
            // Other configs can load through this listener too; only the one built from
            // ShelterConfig.SPEC is migrated.
            if (event.getConfig().getSpec() == ShelterConfig.SPEC) {
                ShelterConfig.migrate(event.getConfig());
            }
        });
        eventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Adds the book to a single creative tab; every other tab key is ignored.
            if (event.getTabKey() == CreativeModeTabs.f_256869_) {
                event.accept(BOOK);
            }
        });
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ShelterConfig.SPEC, "valtalor-shelter.toml");
        // Registering classes subscribes only their static @SubscribeEvent methods, which is why
        // every handler here is static.
        MinecraftForge.EVENT_BUS.register(ShelterMod.class);
        MinecraftForge.EVENT_BUS.register(VillagerProtection.class);
    }

    /**
     * Lowest priority lets every other listener of the join event run first, and non-server levels
     * are skipped, so all changes below happen on the server.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            // A joining villager starts with its sheltered flag and status text cleared, the same
            // keys the status command reads.
            villager.getPersistentData().m_128473_("ValtalorSheltered");
            villager.getPersistentData().m_128473_("ValtalorShelterStatus");
            // The goal is added at priority 0 only when none is present, so a villager that joins
            // again does not get a second ShelterGoal.
            if (villager.f_21345_.m_148105_().stream().noneMatch(item -> item.m_26015_() instanceof ShelterGoal)) {
                villager.f_21345_.m_25352_(0, new ShelterGoal(villager));
            }
            CompoundTag tag = villager.getPersistentData().m_128469_(ThreatService.TAG);
            // A stored alarm deadline is never allowed to reach further than one quiet period ahead.
            long minimum = level.m_46467_() + ShelterConfig.QUIET_SECONDS.get() * 20L + 220L;
            // Example: with QUIET_SECONDS 60 at tick 10,000 the cap is 10,000 + 1,200 + 220 =
            // 11,420, so a stored Until of 50,000 is lowered to it and written back.
            if (tag.m_128454_("Until") > minimum) {
                tag.m_128356_("Until", minimum);
                villager.getPersistentData().m_128365_(ThreatService.TAG, tag);
            }
            // After capping, a deadline at or before the current tick means the alarm has already
            // run out, so it is stopped at once.
            if (tag.m_128454_("Until") <= level.m_46467_()) {
                ThreatService.stop(villager);
            }
        }
        // Every entity joining a server level is passed on, not only villagers.
        ThreatService.joined(event.getEntity());
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        ThreatService.left(event.getEntity());
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Only the END phase on server levels reaches ThreatService, so it advances once per level
        // per tick.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            ThreatService.tick(level);
        }
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ThreatService.clear(level);
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        ThreatService.clearAll();
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }
        // Applied on every tick while the stored ValtalorTechFireUntil tick is still ahead. An
        // absent key reads as 0 and never triggers.
        if (villager.m_9236_() instanceof ServerLevel && ShelterConfig.PROTECT_TECH.get()
                && villager.getPersistentData().m_128454_("ValtalorTechFireUntil") > villager.m_9236_().m_46467_()) {
            villager.m_20095_();
        }
    }

    @SubscribeEvent
    public static void trading(PlayerInteractEvent.EntityInteract event) {
        // Binding comes first. Only a main-hand click by a server player holding ShelterBook, and
        // only when bindResident reports success, consumes the interaction, so the trade screen
        // does not open and the alarm check below is skipped.
        if (event.getTarget() instanceof Villager bound && event.getHand() == InteractionHand.MAIN_HAND
                && event.getEntity() instanceof ServerPlayer player
                && player.m_21205_().m_41720_() instanceof ShelterBook book
                && book.bindResident(player.m_21205_(), player, bound)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // Any other interaction goes on normally unless the target is a villager whose level flag
        // is false and ThreatService reports an active alarm. In that case it is cancelled, and
        // the player gets the notice that trading resumes after the all-clear.
        if (!(event.getTarget() instanceof Villager villager)
                || villager.m_9236_().f_46443_
                || !ThreatService.active(villager)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.getEntity().m_5661_(
                Component.m_237113_("Житель переживает тревогу. Торговля возобновится после отбоя."), true);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // One literal root with four subcommands: new_village and status have no requires check,
        // while test and stop require level 2.
        event.getDispatcher().register(Commands.m_82127_("valtalor_shelter")
                .then(Commands.m_82127_("new_village").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    ItemStack stack = player.m_21205_();
                    if (!(stack.m_41720_() instanceof ShelterBook)) {
                        context.getSource().m_81352_(Component.m_237113_("Возьми Книгу убежищ в основную руку."));
                        return 0;
                    }
                    ShelterData data = ShelterData.get(player.m_284548_());
                    // The default name joins two of the player's block coordinates, so 120 and -35
                    // give "Деревня 120, -35"; a null id means the village limit was reached.
                    UUID id = data.createVillage(player.m_20148_(), player.m_20183_(),
                            "Деревня " + player.m_20183_().m_123341_() + ", " + player.m_20183_().m_123343_());
                    if (id == null) {
                        context.getSource().m_81352_(Component.m_237113_("Достигнут лимит деревень."));
                        return 0;
                    }
                    // Points the held book at the new village, so the shelters it marks next
                    // belong to it.
                    ShelterBook.select(stack, data.village(id));
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "Создана отдельная деревня. Отметь её убежище этой книгой. "
                                    + "Для участков существующей деревни эта команда не нужна."), false);
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.m_81372_();
                    // A zero-size box at the source position, grown by ALARM_RADIUS, covers the
                    // same area that the stop subcommand scans.
                    List<Villager> residents = level.m_45976_(Villager.class,
                            new AABB(source.m_81371_(), source.m_81371_()).m_82400_(ShelterConfig.ALARM_RADIUS.get()));
                    // Each of the three counts is a separate filter over the same list, so one
                    // villager can add to several of them.
                    long threatened = residents.stream().filter(ThreatService::active).count();
                    long sheltered = residents.stream().filter(r -> r.getPersistentData().m_128471_("ValtalorSheltered")).count();
                    long waiting = residents.stream().filter(r -> r.getPersistentData().m_128461_("ValtalorShelterStatus").contains("Ожидает"))
                            .count();
                    source.m_288197_(() -> Component.m_237113_(
                            "Рядом жителей: " + residents.size()
                                    + " · тревога: " + threatened
                                    + " · внутри: " + sheltered
                                    + " · ожидают: " + waiting), false);
                    ShelterData data = ShelterData.get(level);
                    // Shows at most four shelters within SEARCH_RADIUS, in the order nearby
                    // returns them. A shelter with zero cells gets a floor-and-roof hint, and an
                    // unresolved village id is shown under a generic name.
                    data.nearby(BlockPos.m_274446_(source.m_81371_()), ShelterConfig.SEARCH_RADIUS.get()).stream()
                            .limit(4).forEach(shelter -> {
                                int cells = ShelterArea.cells(level, shelter).size();
                                ShelterData.Village village = data.village(shelter.village());
                                source.m_288197_(() -> Component.m_237113_(
                                        (village == null ? "Деревня" : village.name())
                                                + " · убежище " + shelter.pos().m_123344_()
                                                + " · мест: " + cells
                                                + (cells == 0 ? " · проверь пол и крышу" : "")), false);
                            });
                    return 1;
                }))
                .then(Commands.m_82127_("test").requires(source -> source.m_6761_(2)).executes(context -> {
                    CommandSourceStack source = context.getSource();
                    int count = ThreatService.alarmArea(source.m_81372_(), source.m_81371_());
                    source.m_288197_(() -> Component.m_237113_(
                            "Учебная тревога: " + count
                                    + " жителей. Они побегут в отмеченные книгой убежища."), false);
                    // The number of alarmed villagers becomes the command result, so 0 means
                    // nobody was reached.
                    return count;
                }))
                .then(Commands.m_82127_("stop").requires(source -> source.m_6761_(2)).executes(context -> {
                    CommandSourceStack source = context.getSource();
                    int count = 0;
                    for (Villager villager : source.m_81372_().m_45976_(Villager.class,
                            new AABB(source.m_81371_(), source.m_81371_()).m_82400_(ShelterConfig.ALARM_RADIUS.get()))) {
                        // Only villagers with an active alarm are stopped and counted.
                        if (ThreatService.active(villager)) {
                            ThreatService.stop(villager);
                            count++;
                        }
                    }
                    // Copied because the message lambda needs an effectively final value, while
                    // count changes inside the loop.
                    int stopped = count;
                    source.m_288197_(() -> Component.m_237113_(
                            "Учебный отбой: " + stopped + " жителей. Реальная угроза поднимет тревогу снова."), false);
                    return count;
                })));
    }
}
