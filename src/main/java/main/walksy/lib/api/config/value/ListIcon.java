package main.walksy.lib.api.config.value;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * A list row's icon: candidate images tried in order, the first that resolves is drawn.
 */
public record ListIcon(List<Ref> candidates) {

    /** A single named sprite of an atlas. */
    public static ListIcon sprite(Identifier atlas, Identifier sprite) {
        // One candidate only, so nothing is drawn when the atlas lacks that sprite.
        return new ListIcon(List.of(new Ref.Sprite(atlas, sprite)));
    }

    /**
     * Sealed to these three records, so code drawing an icon can handle every kind of candidate
     * exhaustively.
     */
    public sealed interface Ref {

        /** A whole standalone texture; always drawn. */
        record Texture(Identifier texture) implements Ref {
        }

        /** A named sprite; skipped when the atlas doesn't hold exactly that sprite. */
        record Sprite(Identifier atlas, Identifier texture) implements Ref {
        }

        /** A sprite looked up when drawn; skipped while the lookup yields {@code null}. */
        record Resolved(Supplier<TextureAtlasSprite> sprite) implements Ref {
        }
    }
}
