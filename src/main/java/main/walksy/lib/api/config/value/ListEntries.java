package main.walksy.lib.api.config.value;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.platform.WLModels;
import main.walksy.lib.core.utils.EnumNames;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * The catalogue a list option picks from: the values offered, and a label and icon for each.
 * Implement {@link #values()} for a list of your own, or use {@link #items()} or
 * {@link #onlinePlayers()}.
 */
public interface ListEntries {

    /**
     * items() caches its list, while onlinePlayers() builds a fresh one on every call.
     */
    List<String> values();

    /** The text a value is shown with; the value itself unless overridden. */
    default String label(String value) {
        return value;
    }

    /** The icon a value is shown with; none unless overridden. */
    default ListIcon icon(String value) {
        return null;
    }

    /** Whether a typed value that isn't among {@link #values()} may be added too; not unless overridden. */
    default boolean takesTyped() {
        return false;
    }

    /** Every registered item, by id, in registry order; labelled with the item's name. */
    static ListEntries items() {
        return new ListEntries() {
            private List<String> ids;

            @Override
            public List<String> values() {
                // Filled on the first call and kept as an unmodifiable list, so the registry is
                // walked only once per catalogue.
                if (this.ids == null) {
                    List<String> all = new ArrayList<>();
                    for (Item item : BuiltInRegistries.ITEM) {
                        all.add(BuiltInRegistries.ITEM.getKey(item).toString());
                    }
                    this.ids = List.copyOf(all);
                }
                return this.ids;
            }

            @Override
            public String label(String value) {
                return new ItemSpec(value).itemDisplayName();
            }

            /**
             * The item's flat texture: its item sprite, else its block sprite, else the particle
             * sprite of its block's model.
             */
            @Override
            public ListIcon icon(String value) {
                Identifier id = Identifier.parse(value);
                List<ListIcon.Ref> candidates = new ArrayList<>();
                candidates.add(new ListIcon.Ref.Sprite(AtlasIds.ITEMS, id.withPrefix("item/")));
                candidates.add(new ListIcon.Ref.Sprite(AtlasIds.BLOCKS, id.withPrefix("block/")));
                // An id not in the registry yields null, so only the two sprite candidates are
                // offered.
                Item item = BuiltInRegistries.ITEM.get(id).map(holder -> holder.value()).orElse(null);
                if (item instanceof BlockItem blockItem) {
                    // The supplier defers the model lookup until the icon is drawn.
                    candidates.add(new ListIcon.Ref.Resolved(() -> WLModels.particleSprite(blockItem.getBlock())));
                }
                return new ListIcon(candidates);
            }
        };
    }

    /** The names of the players on the current server, read each time; any other name may be typed too. */
    static ListEntries onlinePlayers() {
        return new ListEntries() {
            @Override
            public List<String> values() {
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                if (connection == null) {
                    // Without a connection the catalogue is empty, but typed names are still
                    // taken.
                    return List.of();
                }
                List<String> names = new ArrayList<>();
                for (PlayerInfo player : connection.getOnlinePlayers()) {
                    names.add(player.getProfile().name());
                }
                // Case-insensitive, so "alex" sorts before "Bob" rather than after it.
                names.sort(String.CASE_INSENSITIVE_ORDER);
                return names;
            }

            @Override
            public boolean takesTyped() {
                return true;
            }
        };
    }

    /** A readable name from an id's path: {@code minecraft:diamond_sword} becomes "Diamond Sword". */
    static String humanize(Identifier id) {
        String path = id.getPath();
        // lastIndexOf gives -1 for a path without '/', so the whole path is used. "block/oak_log"
        // passes "oak_log".
        return EnumNames.pretty(path.substring(path.lastIndexOf('/') + 1));
    }
}
