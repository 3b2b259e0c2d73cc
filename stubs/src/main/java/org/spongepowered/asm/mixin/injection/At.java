// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.At: not the real annotation; only what WalksyLib uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Only used inside other annotations (Inject, Redirect, Slice, MixinExtras' WrapOperation).
@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    // The injection point, e.g. "HEAD", "TAIL", "RETURN", "INVOKE".
    String value();

    // The member descriptor for INVOKE-like points.
    String target() default "";
}
