/*
 * Implements a single-stack book item that manages shelters and villages through ShelterData.
 * Using it on a block either sets a village centre, marks a new shelter at the cell beside the
 * clicked face, or re-selects an existing one; with Shift it removes a shelter after a second
 * confirming click. Plain use reports the book's village, and bindResident ties a villager to that
 * village. All three entry points share one per-player cooldown, and the chosen village's id and
 * name are kept in the stack's tag for later uses and the tooltip.
 */
package ru.valtalor.shelter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class ShelterBook extends Item {
    private record Removal(ResourceKey<Level> dimension, UUID shelter, long until) {
    }

    /**
     * Both maps have weak player keys; lastUse holds the server counter at each accepted use and
     * removals holds the shelter awaiting a confirming Shift click.
     */
    private final WeakHashMap<ServerPlayer, Long> lastUse = new WeakHashMap<>();
    private final WeakHashMap<ServerPlayer, Removal> removals = new WeakHashMap<>();

    public ShelterBook() {
        super(new Properties().m_41487_(1));
    }

    /**
     * Null when the stack has no tag or no ValtalorVillage id. That null is handed on to
     * ShelterData unchanged.
     */
    public static UUID group(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128403_("ValtalorVillage")
                ? stack.m_41783_().m_128342_("ValtalorVillage") : null;
    }

    /**
     * Stores the village id that group reads back and the name the tooltip shows.
     */
    public static void select(ItemStack stack, ShelterData.Village village) {
        stack.m_41784_().m_128362_("ValtalorVillage", village.id());
        stack.m_41784_().m_128359_("ValtalorVillageName", village.name());
    }

    /**
     * Returns true, refusing the action, when the last accepted use was fewer than 10 counts ago;
     * refused calls do not update the time, so spamming cannot extend the wait. Example: accepted
     * at 100, a call at 105 is refused, one at 110 is accepted and stored.
     */
    private boolean cooldown(ServerPlayer player) {
        long now = player.f_8924_.m_129921_();
        Long previous = lastUse.get(player);
        if (previous != null && now >= previous && now - previous < 10L) {
            return true;
        }
        lastUse.put(player, now);
        return false;
    }

    private UUID resolve(ItemStack stack, ServerPlayer player, ServerLevel level, BlockPos marker) {
        // The name comes from the stack's custom name or, by default, from the marker's x and z;
        // control characters and the section sign are stripped and it is cut to 48 characters
        // before ShelterData sees it.
        String name = stack.m_41788_() ? stack.m_41786_().getString()
                : "Деревня " + marker.m_123341_() + ", " + marker.m_123343_();
        name = name.replaceAll("[\\p{Cntrl}§]", "");
        if (name.length() > 48) {
            name = name.substring(0, 48);
        }
        ShelterData data = ShelterData.get(level);
        // A null result means no village could be used for this book; only on success is the stack
        // pointed at the village.
        UUID village = data.bookVillage(player.m_20148_(), marker, group(stack),
                name, player.m_20310_(2));
        if (village != null) {
            select(stack, data.village(village));
        }
        return village;
    }

    private ShelterData.Village existing(ItemStack stack, ServerPlayer player, ServerLevel level, BlockPos marker) {
        ShelterData data = ShelterData.get(level);
        UUID requested = group(stack);
        // A book already tied to a stored village the player may not edit yields nothing instead
        // of falling through to another village.
        if (data.village(requested) != null && !data.editable(requested, player.m_20148_(), player.m_20310_(2))) {
            return null;
        }
        ShelterData.Village village = data.existingBookVillage(player.m_20148_(), marker, requested, player.m_20310_(2));
        if (village != null) {
            select(stack, village);
        }
        return village;
    }

    private String describe(ServerLevel level, ShelterData.Shelter shelter) {
        // The cache entry is dropped first so the count comes from a fresh scan rather than an
        // entry up to 80 old.
        ShelterArea.invalidate(level, shelter.id());
        int cells = ShelterArea.cells(level, shelter).size();
        return "Убежище: " + shelter.pos().m_123344_() + ". Мест: " + cells
                + (cells == 0 ? ". Проверь пол, крышу и проход." : ".");
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43724_() != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // On the client or with a non-server player the click is reported as handled without any
        // work; all logic runs on the server.
        if (!(context.m_43723_() instanceof ServerPlayer player) || !(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        // A click inside the cooldown is swallowed as a success with no chat message.
        if (cooldown(player)) {
            return InteractionResult.SUCCESS;
        }
        // Any failed player, interaction-permission or distance check returns FAIL with no chat
        // message, unlike the branches below.
        if (!player.m_36326_() || player.m_5833_() || !level.m_7966_(player, context.m_8083_())
                || player.m_20238_(context.m_43720_()) > 64.0D) {
            return InteractionResult.FAIL;
        }
        ShelterData data = ShelterData.get(level);
        // The marker is offset from the clicked block toward the clicked face, so a click on top
        // of a floor marks the space above it.
        BlockPos marker = context.m_8083_().m_121945_(context.m_43719_());
        ShelterData.Shelter found = data.at(level, marker);
        String message;
        if (player.m_6144_()) {
            if (found == null) {
                // Every accepted path except arming drops the pending removal, here and in the
                // other entry points, so a confirmation needs two consecutive accepted Shift
                // clicks on the same shelter.
                removals.remove(player);
                // Points the player to the first shelter within SEARCH_RADIUS that nearby returns
                // and they may edit.
                ShelterData.Shelter nearest = data.nearby(marker, ShelterConfig.SEARCH_RADIUS.get()).stream()
                        .filter(shelter -> data.editable(shelter.village(), player.m_20148_(), player.m_20310_(2)))
                        .findFirst().orElse(null);
                message = nearest == null
                        ? "Здесь нет отметки. Чтобы создать убежище, нажми по полу без Shift."
                        : "В этой точке отметки нет. Ближайшее убежище: " + nearest.pos().m_123344_()
                        + ". Shift + ПКМ внутри него — выбрать удаление.";
            } else if (!data.editable(found.village(), player.m_20148_(), player.m_20310_(2))) {
                removals.remove(player);
                message = "Удалить эту отметку может её владелец или оператор.";
            } else {
                long now = player.f_8924_.m_129921_();
                Removal pending = removals.get(player);
                // Confirmation needs the same dimension and shelter id and a deadline not yet
                // passed; anything else arms a new one 100 counts ahead. Example: armed at 500, a
                // click at 590 removes, one at 601 re-arms until 701.
                if (pending != null && pending.dimension.equals(level.m_46472_())
                        && pending.shelter.equals(found.id()) && pending.until >= now) {
                    removals.remove(player);
                    message = data.remove(player.m_20148_(), found.pos(), player.m_20310_(2));
                    ShelterArea.invalidate(level, found.id());
                } else {
                    removals.put(player, new Removal(level.m_46472_(), found.id(), now + 100L));
                    message = "Удалить убежище " + found.pos().m_123344_()
                            + "? Повтори Shift + ПКМ в течение 5 секунд.";
                }
            }
        } else {
            removals.remove(player);
            // Clicking this one block sets the village centre at the clicked block itself, not at
            // the marker beside it.
            if (level.m_8055_(context.m_8083_()).m_60713_(Blocks.f_50680_)) {
                UUID village = resolve(context.m_43722_(), player, level, context.m_8083_());
                if (village == null) {
                    message = "Нет прав на эту книгу или достигнут лимит деревень.";
                } else {
                    data.center(village, context.m_8083_());
                    message = "Центр деревни задан. Ближайшие участки и убежища используют одну группу.";
                }
            } else if (found != null) {
                if (!data.editable(found.village(), player.m_20148_(), player.m_20310_(2))) {
                    message = "Это убежище другого игрока. Изменить его может владелец или оператор.";
                } else {
                    // Re-clicking an editable marker switches the book to that shelter's village.
                    select(context.m_43722_(), data.village(found.village()));
                    message = "Отметка уже существует. " + describe(level, found);
                }
            } else if (!ShelterSafety.safe(level, marker)) {
                message = "Нажми по полу под крышей. Над полом нужны два свободных блока.";
            } else {
                UUID village = resolve(context.m_43722_(), player, level, marker);
                if (village == null) {
                    message = "Нет прав изменять деревню этой книги или достигнут лимит.";
                } else {
                    message = data.add(player.m_20148_(), marker, village);
                    // The new shelter is looked up again within radius 1 and by village to report
                    // its cell count; if none is found the message lacks the count.
                    ShelterData.Shelter added = data.nearby(marker, 1).stream()
                            .filter(shelter -> shelter.village().equals(village)).findFirst().orElse(null);
                    if (added != null) {
                        message += " Мест: " + ShelterArea.cells(level, added).size() + ".";
                    }
                }
            }
        }
        player.m_5661_(Component.m_237113_(message), false);
        return InteractionResult.SUCCESS;
    }

    public boolean bindResident(ItemStack stack, ServerPlayer player, Villager villager) {
        // False is returned only when these basic checks fail; every later outcome, including a
        // cooldown hit or a refusal, returns true.
        if (player.m_5833_() || player.m_9236_() != villager.m_9236_()
                || player.m_20280_(villager) > 64.0D || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (cooldown(player)) {
            return true;
        }
        removals.remove(player);
        // The village is looked up from the villager's VillageBinding home, but a shelter of that
        // village must also be found by inVillage from the villager's own position.
        ShelterData.Village village = existing(stack, player, level, VillageBinding.home(villager));
        ShelterData data = ShelterData.get(level);
        if (village == null || data.inVillage(village.id(), villager.m_20183_()).isEmpty()) {
            player.m_5661_(Component.m_237113_(
                    "Рядом нет твоего отмеченного убежища. Сначала нажми книгой по полу под крышей."), false);
            return true;
        }
        boolean allowed = VillageBinding.bind(villager, village.id(), player.m_20148_(), player.m_20310_(2));
        player.m_5661_(Component.m_237113_(allowed
                ? "Житель использует убежища этой деревни."
                : "Изменить деревню жителя может её владелец или оператор."), true);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server handles a main-hand use; client and off-hand calls just return the
        // stack.
        if (!level.f_46443_ && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            if (cooldown(serverPlayer)) {
                return InteractionResultHolder.m_19090_(player.m_21120_(hand));
            }
            removals.remove(serverPlayer);
            ShelterData data = ShelterData.get(serverLevel);
            BlockPos position = player.m_20183_();
            // The player's own position picks the book's village, and nothing is marked.
            ShelterData.Village village = existing(player.m_21120_(hand), serverPlayer, serverLevel, position);
            if (village == null) {
                player.m_5661_(Component.m_237113_(
                        "ПКМ по полу под крышей — отметить убежище. Книга сама выбирает твою деревню поблизости."), false);
            } else {
                // Cells are pooled in a set so cells shared by overlapping shelters count once in
                // the total.
                Set<BlockPos> cells = new HashSet<>();
                List<ShelterData.Shelter> shelters = data.inVillage(village.id(), position);
                for (ShelterData.Shelter shelter : shelters) {
                    cells.addAll(ShelterArea.cells(serverLevel, shelter));
                }
                player.m_5661_(Component.m_237113_(village.name() + ": убежищ "
                        + shelters.size() + ", мест " + cells.size() + "."
                        + (shelters.isEmpty() ? " Нажми по полу под крышей, чтобы добавить убежище."
                        : " Ближайшее: " + shelters.get(0).pos().m_123344_() + ".")), false);
            }
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.valtalor_shelter.shelter_book.hint").m_130940_(ChatFormatting.GRAY));
        // The stored village name appears only when the tag has one, right after the first hint.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("ValtalorVillageName")) {
            tooltip.add(Component.m_237113_(stack.m_41783_().m_128461_("ValtalorVillageName"))
                    .m_130940_(ChatFormatting.AQUA));
        }
        tooltip.add(Component.m_237113_("Подхватывает твою деревню поблизости.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.valtalor_shelter.shelter_book.remove")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
