// Stand-in for Minecraft 1.21.1's ClientLevel: the client's view of the world on the shared clock;
// it shows the server's players and records added particles (standin.Recorded.Particle).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import standin.Recorded;

public class ClientLevel extends Level {
    public final List<Recorded.Particle> particles = new ArrayList<>();
    private final Supplier<List<Player>> players;

    public ClientLevel(LongSupplier clock, Supplier<List<Player>> players) {
        super(true, clock);
        this.players = players;
    }

    public List<Player> players() { return players.get(); }

    @Override
    protected List<Player> entities() { return players(); }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Ignores the speeds and only records the particle, where the real ClientLevel spawns one.
        particles.add(new Recorded.Particle(particle.id(), x, y, z, 1));
    }
}
