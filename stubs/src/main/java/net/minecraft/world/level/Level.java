// Stand-in for Minecraft 1.21.1's Level: a world on the shared game clock, with no blocks. It
// records the sounds played in it (standin.Recorded.Sound).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import standin.Recorded;

public abstract class Level {
    public final RandomSource random = RandomSource.create();
    public final List<Recorded.Sound> sounds = new ArrayList<>();
    private final boolean clientSide;
    private final LongSupplier clock;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean clientSide, LongSupplier clock) {
        this.clientSide = clientSide;
        this.clock = clock;
    }

    protected abstract Iterable<? extends Entity> entities();

    public long getGameTime() { return clock.getAsLong(); }
    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Every call is recorded whatever the player and side; vanilla's server sends the sound to
        // nearby players other than the given one.
        sounds.add(Recorded.sound(sound.location(), pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (clazz.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(clazz.cast(entity))) {
                found.add(clazz.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return getEntitiesOfClass(clazz, area, entity -> true);
    }
}
