/*
 * Spawns one burst of four puff particles in a cone in front of a position, facing along a look
 * vector. Each particle drifts back toward the origin with slight lift and jitter. The level is
 * passed as a plain Object, and particles are only added when it is a ClientLevel.
 */
package com.dortalor.shieldnparry.util;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public class ParticleUtils {

    /**
     * If clientLevelObj is not a ClientLevel, the loop still runs but adds no particles.
     */
    public static void spawnBashParticles(Object clientLevelObj, double x, double y, double z,
                                          double lookX, double lookY, double lookZ) {
        // Cone burst in front of player
        int particlesPerSpawn = 4;
        for (int i = 0; i < particlesPerSpawn; i++) {
            // Each particle is 1.0 to 1.6 units ahead along the look vector.
            double forwardOffset = 1.0 + (Math.random() * 0.6); // spawn distance
            double sideOffset = (Math.random() - 0.5) * 2.0;    // cone width
            // The vertical offset ranges from -0.25 to 1.25, on top of the 0.9 base height added
            // below.
            double verticalOffset = (Math.random() - 0.5) * 1.5 + 0.5; // lift cone slightly

            double px = x + lookX * forwardOffset;
            double py = y + 0.9 + lookY * forwardOffset + verticalOffset;
            double pz = z + lookZ * forwardOffset;

            // Add perpendicular spread for a cone shape
            Vec3 right = new Vec3(-lookZ, 0, lookX).normalize();
            // The right vector is the horizontal perpendicular to the look direction. When looking
            // straight up or down it has near-zero length, so the sideways spread is skipped.
            if (right.lengthSqr() > 0.01) {
                px += right.x * sideOffset;
                pz += right.z * sideOffset;
            }

            // Directions: drift back toward the player and slightly upward for a puff
            double baseSpeed = 0.12;
            double speedVariation = 0.12;
            // The speed ranges from 0.12 to 0.24.
            double speed = baseSpeed + Math.random() * speedVariation;
            double dx = -lookX * speed;
            double dz = -lookZ * speed;
            // Looking level (lookY = 0), the vertical speed is just the 0.03 lift.
            double dy = (-lookY) * speed * 0.4 + 0.03;

            // Slight random jitter for the puff feel
            double randomSpread = 0.04;
            dx += (Math.random() - 0.5) * randomSpread;
            dz += (Math.random() - 0.5) * randomSpread;
            // The offset of 0.1 biases the jitter upward, to a range of -0.002 to 0.018.
            dy += (Math.random() - 0.1) * randomSpread * 0.5;

            if (clientLevelObj instanceof ClientLevel clientLevel) {
                clientLevel.addParticle(ParticleTypes.CLOUD, px, py, pz, dx, dy, dz);
                // With four particles per call, only i = 0 matches, so each burst gets exactly one
                // white smoke.
                if (i % 4 == 0) {
                    clientLevel.addParticle(ParticleTypes.WHITE_SMOKE, px, py, pz, dx * 1.6, dy * 1.6, dz * 1.6);
                }
                // Each particle has a 15% chance of an extra smoke puff, set within 0.075 of its
                // position and moving slower.
                if (Math.random() < 0.15) {
                    double sparkleX = px + (Math.random() - 0.5) * 0.15;
                    double sparkleY = py + (Math.random() - 0.5) * 0.15;
                    double sparkleZ = pz + (Math.random() - 0.5) * 0.15;
                    clientLevel.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, sparkleX, sparkleY, sparkleZ, dx * 0.8, dy * 0.8, dz * 0.8);
                }
            }
        }
    }
}
