// Host stand-in for Minecraft's net.minecraft.world.item.Item: not the real class; only what WalksyLib calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * An item type. Its default data components come from its {@link Properties}; they are bound to its
 * registry holder through {@code BuiltInRegistries.DATA_COMPONENT_INITIALIZERS}, and
 * {@link #components()} throws until then.
 */
public class Item implements ItemLike {
    private final String descriptionId;
    private final DataComponentMap defaultComponents;

    public Item(Properties properties) {
        this.descriptionId = properties.effectiveDescriptionId();
        this.defaultComponents = properties.buildComponents(this.descriptionId);
    }

    /** This item's holder in {@code BuiltInRegistries.ITEM}. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<Item> builtInRegistryHolder() {
        Holder<Item> holder = BuiltInRegistries.ITEM.wrapAsHolder(this);
        if (!(holder instanceof Holder.Reference<Item> reference)) {
            throw new IllegalStateException("Item is not registered: " + this.descriptionId);
        }
        return reference;
    }

    /** The components the item is given by its properties (bound to the holder on initialization). */
    public DataComponentMap defaultComponents() {
        return this.defaultComponents;
    }

    /** The bound components; throws while they are not bound. */
    public DataComponentMap components() {
        return this.builtInRegistryHolder().components();
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered_item" : id.toString();
    }

    /** What an item is built from: its id and default components. */
    public static class Properties {
        /**
         * These four are the only defaults in this stub; Minecraft's common item components also
         * include others, such as rarity.
         */
        private final DataComponentMap.Builder components = DataComponentMap.builder()
                .set(DataComponents.MAX_STACK_SIZE, 64)
                .set(DataComponents.LORE, ItemLore.EMPTY)
                .set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .set(DataComponents.REPAIR_COST, 0);
        @Nullable private ResourceKey<Item> id;
        private String descriptionPrefix = "item";

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            return this.component(DataComponents.MAX_STACK_SIZE, max);
        }

        public Properties durability(int maxDamage) {
            this.component(DataComponents.MAX_DAMAGE, maxDamage);
            this.component(DataComponents.MAX_STACK_SIZE, 1);
            return this.component(DataComponents.DAMAGE, 0);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            this.components.set(type, value);
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        String effectiveDescriptionId() {
            if (this.id == null) throw new IllegalStateException("Item id not set");
            return this.id.identifier().toLanguageKey(this.descriptionPrefix);
        }

        DataComponentMap buildComponents(String descriptionId) {
            return DataComponentMap.builder()
                    .addAll(this.components.build())
                    .set(DataComponents.ITEM_NAME, Component.translatable(descriptionId))
                    .build();
        }
    }
}
