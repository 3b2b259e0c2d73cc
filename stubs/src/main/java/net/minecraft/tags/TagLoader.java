// Host stand-in for Minecraft's net.minecraft.tags.TagLoader: not the real class; only what WalksyLib calls.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads tag files, {@code data/<namespace>/tags/<registry>/<path>.json} in the game's format
 * ({@code {"replace": false, "values": ["minecraft:x", "#minecraft:other_tag", {"id": "...", "required": false}]}}),
 * resolving nested tags. The stand-in's resource manager can't list files, so the tags read are the
 * ones the registry already knows of, plus any tag those reference.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {}

    /** Loads tags for every registry in {@code registries}; nothing changes until each result is applied. */
    public static List<Registry.PendingTags<?>> loadTagsForExistingRegistries(ResourceManager resources, RegistryAccess registries) {
        List<Registry.PendingTags<?>> pending = new ArrayList<>();
        registries.registries().forEach(entry -> pending.add(load(resources, entry.value())));
        return pending;
    }

    private static <T> Registry.PendingTags<T> load(ResourceManager resources, Registry<T> registry) {
        return registry.prepareTagReload(loadTagsForRegistry(resources, registry.key(), ElementLookup.fromFrozenRegistry(registry)));
    }

    /** Loads a registry's tags; the ones that fail to resolve are logged and left out. */
    public static <T> Map<TagKey<T>, List<Holder<T>>> loadTagsForRegistry(ResourceManager resources,
                                                                        ResourceKey<? extends Registry<T>> registry,
                                                                        ElementLookup<Holder<T>> lookup) {
        Loader<T> loader = new Loader<>(resources, registry, lookup);
        lookup.knownTags().forEach(loader::resolve);
        Map<TagKey<T>, List<Holder<T>>> result = new LinkedHashMap<>();
        loader.resolved.forEach((id, members) -> {
            if (members != null) result.put(TagKey.create(registry, id), List.copyOf(members));
        });
        return result;
    }

    /** Finds tag members by id. */
    public interface ElementLookup<T> {
        Optional<? extends T> get(Identifier id, boolean required);

        /** Tags known to exist (read first). */
        default Stream<Identifier> knownTags() {
            return Stream.empty();
        }

        static <T> ElementLookup<Holder<T>> fromFrozenRegistry(Registry<T> registry) {
            return new ElementLookup<>() {
                @Override
                public Optional<? extends Holder<T>> get(Identifier id, boolean required) {
                    return registry.get(id);
                }

                @Override
                public Stream<Identifier> knownTags() {
                    return registry.getTags().map(tag -> tag.key().location());
                }
            };
        }

        /** Required members through {@code staticLookup}, optional ones through {@code everythingLookup}. */
        static <T> ElementLookup<Holder<T>> fromGetters(ResourceKey<? extends Registry<T>> registry,
                                                        HolderGetter<T> staticLookup, HolderGetter<T> everythingLookup) {
            return new ElementLookup<>() {
                @Override
                public Optional<? extends Holder<T>> get(Identifier id, boolean required) {
                    ResourceKey<T> key = ResourceKey.create(registry, id);
                    return (required ? staticLookup : everythingLookup).get(key);
                }

                @Override
                public Stream<Identifier> knownTags() {
                    Set<Identifier> known = new LinkedHashSet<>();
                    for (HolderGetter<T> getter : List.of(staticLookup, everythingLookup)) {
                        if (getter instanceof HolderLookup<T> lookup) {
                            lookup.listTags().map(HolderSet.Named::key).map(TagKey::location).forEach(known::add);
                        }
                    }
                    return known.stream();
                }
            };
        }
    }

    /** Resolves tags by id, reading each file once; a null entry marks a tag that failed. */
    private static final class Loader<T> {
        private final ResourceManager resources;
        private final ResourceKey<? extends Registry<T>> registry;
        private final ElementLookup<Holder<T>> lookup;
        private final Map<Identifier, List<Holder<T>>> resolved = new LinkedHashMap<>();
        private final Set<Identifier> inProgress = new HashSet<>();

        Loader(ResourceManager resources, ResourceKey<? extends Registry<T>> registry, ElementLookup<Holder<T>> lookup) {
            this.resources = resources;
            this.registry = registry;
            this.lookup = lookup;
        }

        /** The tag's members, or empty when it has no file or fails. */
        Optional<List<Holder<T>>> resolve(Identifier tag) {
            if (this.resolved.containsKey(tag)) return Optional.ofNullable(this.resolved.get(tag));
            if (!this.inProgress.add(tag)) {
                LOGGER.error("Tag cycle through {} in registry {}", tag, this.registry.identifier());
                return Optional.empty();
            }
            try {
                Identifier file = tag.withPrefix(Registries.tagsDirPath(this.registry) + "/").withSuffix(".json");
                // Only the one file returned by getResource is read, so the "replace" flag is
                // never looked at and a tag defined in several packs takes the last pack's file
                // alone. The game instead merges the files of every pack that holds the tag, and a
                // file with "replace" set to true drops the entries from the packs before it.
                Optional<Resource> resource = this.resources.getResource(file);
                if (resource.isEmpty()) return Optional.empty();
                List<Holder<T>> members = this.read(tag, resource.get());
                this.resolved.put(tag, members);
                return Optional.ofNullable(members);
            } finally {
                this.inProgress.remove(tag);
            }
        }

        private List<Holder<T>> read(Identifier tag, Resource resource) {
            JsonObject json;
            try (InputStream in = resource.open(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException | JsonParseException | IllegalStateException e) {
                LOGGER.error("Couldn't read tag {} of registry {}: {}", tag, this.registry.identifier(), e.toString());
                return null;
            }
            JsonArray values = json.has("values") && json.get("values").isJsonArray() ? json.getAsJsonArray("values") : new JsonArray();
            Set<Holder<T>> members = new LinkedHashSet<>();
            for (JsonElement value : values) {
                String entry;
                boolean required = true;
                if (value.isJsonObject() && value.getAsJsonObject().has("id")) {
                    entry = value.getAsJsonObject().get("id").getAsString();
                    if (value.getAsJsonObject().has("required")) required = value.getAsJsonObject().get("required").getAsBoolean();
                } else if (value.isJsonPrimitive()) {
                    entry = value.getAsString();
                } else {
                    LOGGER.error("Bad entry {} in tag {}", value, tag);
                    return null;
                }
                boolean isTag = entry.startsWith("#");
                Identifier id = Identifier.tryParse(isTag ? entry.substring(1) : entry);
                if (id == null) {
                    LOGGER.error("Invalid id {} in tag {}", entry, tag);
                    return null;
                }
                if (isTag) {
                    Optional<List<Holder<T>>> nested = this.resolve(id);
                    if (nested.isPresent()) members.addAll(nested.get());
                    else if (required) {
                        LOGGER.error("Couldn't load tag {} as it is missing referenced tag {}", tag, id);
                        return null;
                    }
                } else {
                    Optional<? extends Holder<T>> element = this.lookup.get(id, required);
                    if (element.isPresent()) members.add(element.get());
                    else if (required) {
                        LOGGER.error("Couldn't load tag {} as it is missing referenced element {}", tag, id);
                        return null;
                    }
                }
            }
            return new ArrayList<>(members);
        }
    }
}
