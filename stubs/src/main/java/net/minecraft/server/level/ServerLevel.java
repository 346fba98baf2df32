// Stand-in for Minecraft 1.21.1's ServerLevel: holds the entities, ticks them, and records the
// particles sent to clients (standin.Recorded.Particle).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import standin.Recorded;

public class ServerLevel extends Level {
    public final List<Recorded.Particle> particles = new ArrayList<>();
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false, server::getTickCount);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    @Override
    protected List<Entity> entities() {
        entities.removeIf(Entity::isRemoved);
        return entities;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities().stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    /**
     * This returns count, while the game's method returns how many players the particles were sent
     * to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        particles.add(new Recorded.Particle(type.id(), x, y, z, count));
        return count;
    }

    public void tick() {
        for (Entity entity : List.copyOf(entities())) entity.tick();
    }
}
