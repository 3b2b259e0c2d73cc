// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.Mixin: not the real annotation; only what WalksyLib uses.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Nothing weaves here: the annotation only records the target classes.
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    /**
     * Mixin's own annotation also has targets, priority and remap.
     */
    Class<?>[] value() default {};
}
