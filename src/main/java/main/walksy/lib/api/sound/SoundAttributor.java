/*
 * Attributes a matching sound to a player by remembering where chosen players stood and when, then
 * matching the sound against those recordings. Callers record a player with optional data, tick()
 * advances a private counter and drops stale recordings, and onSound picks the closest live
 * recording within the radius and reports it through onAttributed. A reported recording is
 * removed. If nothing matches and a fallback is set, the nearest player of any kind may be
 * reported instead. A Builder fixes every setting; build() gives a standalone instance, and
 * register() also hands it to the SoundAttributors collection that WalksyLib drives.
 */
package main.walksy.lib.api.sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;

import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SoundAttributor<T> {

    /**
     * Gate for onSound: a sound failing this test is ignored before any other work.
     */
    private final Predicate<Holder<SoundEvent>> sounds;
    /**
     * Kept squared so distance checks compare squared distances with no square root; a radius of 6
     * gives 36.
     */
    private final double radiusSq;
    /**
     * Age limit in tick() calls, never negative because the Builder clamps it.
     */
    private final int expireAfterTicks;
    private final BiPredicate<Player, T> candidateFilter;
    @Nullable private final Predicate<SoundHeard> intercept;
    @Nullable private final Predicate<Player> fallback;
    private final Consumer<Attribution<T>> onAttributed;

    /**
     * One recording per player UUID; recording a player again replaces the older entry and
     * restarts its age.
     */
    private final Map<UUID, Entry<T>> entries = new HashMap<>();
    /**
     * Counts tick() calls on this instance, not game time; recordings are stamped with it and ages
     * are differences from it.
     */
    private int currentTick;

    private record Entry<T>(Vec3 position, int tick, @Nullable T data) {}

    /**
     * ageTicks is currentTick minus the recorded tick, so a player recorded at tick 40 and read at
     * tick 47 shows 7.
     */
    public record Candidate<T>(Player player, Vec3 recordedPosition, int ageTicks, @Nullable T data) {}

    /**
     * distanceSq is the squared distance the choice was based on; fallback is true only for
     * nearest-player picks, which always carry null data.
     */
    public record Attribution<T>(
            Player player, @Nullable T data, Holder<SoundEvent> sound, Vec3 soundPosition,
            double distanceSq, boolean fallback
    ) {}

    /**
     * Sound passed to an intercept predicate, with a helper for finding the player nearest the
     * sound.
     */
    public record SoundHeard(Holder<SoundEvent> sound, Vec3 position) {

        @Nullable
        public Player nearestPlayer(Predicate<Player> filter) {
            return nearestPlayer(filter, Double.POSITIVE_INFINITY);
        }

        @Nullable
        public Player nearestPlayer(Predicate<Player> filter, double maxDistanceSq) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return null;
            Player nearest = null;
            double nearestDistSq = maxDistanceSq;
            for (Player player : level.players()) {
                double distSq = player.position().distanceToSqr(position);
                // Because the test is <=, the limit is inclusive and on a tie the player met later
                // in the list replaces the earlier one.
                if (distSq <= nearestDistSq && filter.test(player)) {
                    nearestDistSq = distSq;
                    nearest = player;
                }
            }

            return nearest;
        }
    }

    private SoundAttributor(Builder<T> builder) {
        this.sounds = builder.sounds;
        this.radiusSq = builder.radius * builder.radius;
        this.expireAfterTicks = builder.expireAfterTicks;
        this.candidateFilter = builder.candidateFilter;
        this.intercept = builder.intercept;
        this.fallback = builder.fallback;
        this.onAttributed = builder.onAttributed;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /**
     * Stamps the player's current position with the current tick; data may be null.
     */
    public void record(Player player, @Nullable T data) {
        this.entries.put(player.getUUID(), new Entry<>(player.position(), this.currentTick, data));
    }

    public boolean isRecorded(@Nullable Player player) {
        return player != null && this.entries.containsKey(player.getUUID());
    }

    public void forget(@Nullable Player player) {
        if (player == null) return;
        this.entries.remove(player.getUUID());
    }

    /**
     * Recordings whose player is not in the loaded level are skipped but kept in the map; with no
     * level the list is empty.
     */
    public List<Candidate<T>> candidates() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return List.of();
        List<Candidate<T>> out = new ArrayList<>(this.entries.size());
        for (Map.Entry<UUID, Entry<T>> entry : this.entries.entrySet()) {
            Player player = level.getPlayerByUUID(entry.getKey());
            if (player == null) continue;
            Entry<T> value = entry.getValue();
            out.add(new Candidate<>(player, value.position(), this.currentTick - value.tick(), value.data()));
        }

        return out;
    }

    public void tick() {
        this.currentTick++;
        // The counter rises before the sweep, so a recording made at tick 10 with a limit of 20
        // survives through tick 30 and is dropped on the call that reaches 31.
        this.entries.values().removeIf(this::isExpired);
    }

    public void clear() {
        this.entries.clear();
    }

    public void onSound(Holder<SoundEvent> sound, Vec3 position) {
        if (!this.sounds.test(sound)) return;

        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) return;
        SoundHeard heard = new SoundHeard(sound, position);
        // An intercept that returns true consumes the sound: neither a recorded player nor the
        // fallback is reported.
        if (this.intercept != null && this.intercept.test(heard)) return;

        UUID bestId = null;
        Player best = null;
        T bestData = null;
        double bestDistSq = Double.POSITIVE_INFINITY;
        for (Map.Entry<UUID, Entry<T>> entry : this.entries.entrySet()) {
            Entry<T> value = entry.getValue();
            if (this.isExpired(value)) continue;
            Player player = level.getPlayerByUUID(entry.getKey());
            if (player == null || !this.candidateFilter.test(player, value.data())) continue;
            // The smaller of the player's current distance and the recorded position's distance
            // counts, so a player who has moved since being recorded still matches from either
            // spot.
            double distSq = Math.min(player.position().distanceToSqr(position), value.position().distanceToSqr(position));
            if (distSq > this.radiusSq) continue;
            // On equal distance the local player wins.
            if (distSq < bestDistSq || (distSq == bestDistSq && player == client.player)) {
                bestId = entry.getKey();
                best = player;
                bestData = value.data();
                bestDistSq = distSq;
            }
        }

        if (best != null) {
            this.onAttributed.accept(new Attribution<>(best, bestData, sound, position, bestDistSq, false));
            // Removed after the callback, so each recording is used by one sound only; a later
            // matching sound needs a fresh record call.
            this.entries.remove(bestId);
            return;
        }

        // Reached only when no recording matched; without a fallback the sound goes unreported.
        if (this.fallback == null) return;

        // Any player within the radius may be chosen here, recorded or not, and the recordings
        // stay untouched.
        Player nearest = heard.nearestPlayer(p -> true, this.radiusSq);
        if (nearest != null && this.fallback.test(nearest)) {
            this.onAttributed.accept(new Attribution<>(nearest, null, sound, position, nearest.position().distanceToSqr(position), true));
        }
    }

    private boolean isExpired(Entry<T> entry) {
        // Strictly greater, so an entry aged exactly expireAfterTicks still counts as live.
        return this.currentTick - entry.tick() > this.expireAfterTicks;
    }

    /**
     * Defaults: no sound matches until sounds(...) is called, a radius of 6 blocks, a 20-tick
     * limit, every candidate accepted, no intercept, no fallback and a callback that does nothing.
     */
    public static final class Builder<T> {

        private Predicate<Holder<SoundEvent>> sounds = sound -> false;
        private double radius = 6.0;
        private int expireAfterTicks = 20;
        private BiPredicate<Player, T> candidateFilter = (player, data) -> true;
        @Nullable private Predicate<SoundHeard> intercept;
        @Nullable private Predicate<Player> fallback;
        private Consumer<Attribution<T>> onAttributed = attribution -> {};

        private Builder() {}

        @SafeVarargs
        public final Builder<T> sounds(Holder<SoundEvent>... sounds) {
            // Set.of rejects null and duplicate holders with an exception, so each sound must be
            // passed once.
            Set<Holder<SoundEvent>> wanted = Set.of(sounds);
            this.sounds = wanted::contains;
            return this;
        }

        public Builder<T> sounds(Predicate<Holder<SoundEvent>> matcher) {
            this.sounds = Objects.requireNonNull(matcher, "matcher");
            return this;
        }

        public Builder<T> radius(double blocks) {
            // Negative values become 0, so only sounds at a recorded spot or the player's own
            // position can match.
            this.radius = Math.max(0.0, blocks);
            return this;
        }

        public Builder<T> expireAfterTicks(int ticks) {
            this.expireAfterTicks = Math.max(0, ticks);
            return this;
        }

        public Builder<T> candidateFilter(BiPredicate<Player, T> filter) {
            this.candidateFilter = Objects.requireNonNull(filter, "filter");
            return this;
        }

        public Builder<T> intercept(Predicate<SoundHeard> intercept) {
            // Passing null removes any intercept set earlier; fallbackToNearest behaves the same
            // way.
            this.intercept = intercept;
            return this;
        }

        public Builder<T> fallbackToNearest(Predicate<Player> accept) {
            this.fallback = accept;
            return this;
        }

        public Builder<T> onAttributed(Consumer<Attribution<T>> onAttributed) {
            this.onAttributed = Objects.requireNonNull(onAttributed, "onAttributed");
            return this;
        }

        public SoundAttributor<T> build() {
            return new SoundAttributor<>(this);
        }

        /**
         * Builds and passes the result to the shared collection held by WalksyLib, whose onSound,
         * tick and clear calls WalksyLib makes on client events.
         */
        public SoundAttributor<T> register() {
            SoundAttributor<T> attributor = this.build();
            WalksyLib.getInstance().getSoundAttributors().register(attributor);
            return attributor;
        }
    }
}
