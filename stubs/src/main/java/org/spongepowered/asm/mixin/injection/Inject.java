// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.Inject: not the real annotation; only what WalksyLib uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    /**
     * Mixin's Inject also has slice, locals, require and more.
     */
    String[] method() default {};

    At[] at();

    boolean cancellable() default false;
}
