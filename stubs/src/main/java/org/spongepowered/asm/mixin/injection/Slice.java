// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.Slice: not the real annotation; it exists because MixinExtras' WrapOperation (a real jar) names it.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Empty here; Mixin's Slice has id, from and to.
 */
@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface Slice {
}
