// Host stand-in for Minecraft's net.minecraft.sounds.SoundEvents: not the real class; only what WalksyLib calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A few of the game's sounds (real ids), registered in {@code BuiltInRegistries.SOUND_EVENT}. */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");
    public static final Holder.Reference<SoundEvent> SHIELD_BLOCK = register("item.shield.block");
    public static final Holder.Reference<SoundEvent> SHIELD_BREAK = register("item.shield.break");
    public static final Holder.Reference<SoundEvent> ITEM_BREAK = register("entity.item.break");
    public static final Holder.Reference<SoundEvent> PLAYER_ATTACK_CRIT = register("entity.player.attack.crit");
    public static final Holder.Reference<SoundEvent> PLAYER_ATTACK_STRONG = register("entity.player.attack.strong");
    public static final Holder.Reference<SoundEvent> TOTEM_USE = register("item.totem.use");
    public static final Holder.Reference<SoundEvent> ENDER_PEARL_THROW = register("entity.ender_pearl.throw");

    private SoundEvents() {}

    /** Loads this class (and so registers the sounds). */
    public static void bootstrap() {
    }

    private static Holder.Reference<SoundEvent> register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT,
                ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
