// Host stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: not the real class; only what WalksyLib calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registries built into the game, filled when this class loads (data components, sounds, blocks,
 * items, entity types): the holder classes only collect their values, this class registers them. Items' data components are bound later, through
 * {@link #DATA_COMPONENT_INITIALIZERS}.
 */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = register(Registries.SOUND_EVENT);
    public static final MappedRegistry<Block> BLOCK = register(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = register(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = register(Registries.ENTITY_TYPE);

    public static final DataComponentInitializers DATA_COMPONENT_INITIALIZERS = new DataComponentInitializers();

    static {
        // These registries are filled when the class loads and are never frozen; Minecraft fills
        // them through its bootstrap and then freezes them, so later registration fails there.
        DataComponents.bootstrap(DATA_COMPONENT_TYPE);
        SoundEvents.bootstrap();
        Blocks.bootstrap(BLOCK);
        Items.bootstrap(ITEM, DATA_COMPONENT_INITIALIZERS);
        EntityType.bootstrap(ENTITY_TYPE);
    }

    private BuiltInRegistries() {}

    private static <T> MappedRegistry<T> register(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.register(REGISTRY, key.identifier(), registry);
        return registry;
    }
}
