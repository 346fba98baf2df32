// Host side of the stand-in game: what the stand-in levels record of sounds and particles.
package standin;

import net.minecraft.resources.ResourceLocation;

public final class Recorded {
    /** A sound played; {@code known} is false for a mod sound that sounds.json or its file lacks. */
    public record Sound(String id, double x, double y, double z, float volume, float pitch, boolean known) {}

    public record Particle(String id, double x, double y, double z, int count) {}

    public static Sound sound(ResourceLocation id, double x, double y, double z, float volume, float pitch) {
        return new Sound(id.toString(), x, y, z, volume, pitch, Assets.soundKnown(id));
    }

    private Recorded() {}
}
