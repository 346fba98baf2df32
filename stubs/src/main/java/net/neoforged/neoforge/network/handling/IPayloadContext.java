// Stand-in for NeoForge's IPayloadContext: what a payload handler gets with its payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the main thread; its failure ends that task only. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The sending player on the server, the client's own player on the client. */
    Player player();
}
