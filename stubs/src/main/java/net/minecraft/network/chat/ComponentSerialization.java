// Host stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Text as NBT: an unstyled literal without siblings is a plain string; anything else is a compound
 * with {@code text} or {@code translate}, the style keys ({@code color}, {@code bold}, {@code italic},
 * {@code underlined}, {@code strikethrough}, {@code obfuscated}) and the siblings under {@code extra}.
 * A list reads as its first element followed by the rest as siblings.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = NbtCodec.of(
            (tag, context) -> decode(tag),
            (component, context) -> DataResult.success(encode(component)));

    private ComponentSerialization() {}

    public static Tag encode(Component component) {
        ComponentContents contents = component.getContents();
        if (contents instanceof PlainTextContents plain && component.getStyle().isEmpty() && component.getSiblings().isEmpty()) {
            return StringTag.valueOf(plain.text());
        }
        CompoundTag tag = new CompoundTag();
        if (contents instanceof TranslatableContents translatable) {
            tag.putString("translate", translatable.key());
        } else if (contents instanceof PlainTextContents plain) {
            tag.putString("text", plain.text());
        } else {
            // Contents other than plain text or a translation are written as an empty text entry,
            // so what they held is lost; the game writes their own keys, such as keybind, score or
            // selector.
            tag.putString("text", "");
        }
        Style style = component.getStyle();
        if (style.getColor() != null) tag.putString("color", style.getColor().serialize());
        putFlag(tag, "bold", style.bold());
        putFlag(tag, "italic", style.italic());
        putFlag(tag, "underlined", style.underlined());
        putFlag(tag, "strikethrough", style.strikethrough());
        // Of the style, only the colour and these five flags are written; the game's serializer
        // also keeps font, insertion, and click and hover events, which are dropped here.
        putFlag(tag, "obfuscated", style.obfuscated());
        if (!component.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            for (Component sibling : component.getSiblings()) extra.add(encode(sibling));
            tag.put("extra", extra);
        }
        return tag;
    }

    private static void putFlag(CompoundTag tag, String key, Boolean value) {
        if (value != null) tag.putBoolean(key, value);
    }

    public static DataResult<Component> decode(Tag tag) {
        if (tag instanceof StringTag string) return DataResult.success(Component.literal(string.value()));
        if (tag instanceof NumericTag number) return DataResult.success(Component.literal(String.valueOf(number.box())));
        if (tag instanceof ListTag list) {
            if (list.isEmpty()) return DataResult.error(() -> "Empty text list");
            DataResult<Component> first = decode(list.get(0));
            if (first.isError()) return first;
            MutableComponent root = first.result().orElseThrow().copy();
            for (int i = 1; i < list.size(); i++) {
                DataResult<Component> next = decode(list.get(i));
                if (next.isError()) return next;
                root.append(next.result().orElseThrow());
            }
            return DataResult.success(root);
        }
        if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a text component: " + tag);

        MutableComponent component;
        Optional<String> translate = compound.getString("translate");
        Optional<String> text = compound.getString("text");
        // Only the translation key is read; the game also takes the "with" arguments and the
        // "fallback" text from the compound.
        if (translate.isPresent()) component = Component.translatable(translate.get());
        else if (text.isPresent()) component = Component.literal(text.get());
        else return DataResult.error(() -> "No text or translate key in " + tag);

        Style style = Style.EMPTY;
        Optional<String> color = compound.getString("color");
        if (color.isPresent()) {
            TextColor parsed = TextColor.parseColor(color.get());
            if (parsed == null) return DataResult.error(() -> "Invalid color name: " + color.get());
            style = style.withColor(parsed);
        }
        style = style.withBold(flag(compound, "bold"))
                .withItalic(flag(compound, "italic"))
                .withUnderlined(flag(compound, "underlined"))
                .withStrikethrough(flag(compound, "strikethrough"))
                .withObfuscated(flag(compound, "obfuscated"));
        component.setStyle(style);

        if (compound.get("extra") instanceof ListTag extra) {
            for (Tag sibling : extra) {
                DataResult<Component> decoded = decode(sibling);
                if (decoded.isError()) return decoded;
                component.append(decoded.result().orElseThrow());
            }
        }
        return DataResult.success(component);
    }

    private static Boolean flag(CompoundTag tag, String key) {
        return tag.get(key) instanceof ByteTag || tag.get(key) instanceof NumericTag ? tag.getBoolean(key).orElse(null) : null;
    }
}
