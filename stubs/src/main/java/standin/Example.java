// The example (the start): runs the mod in the stand-in game as a player would, and prints what
// happened. Argument: the game folder.
package standin;

import java.nio.file.Path;
import java.util.TreeMap;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;

public final class Example {
    public static void main(String[] args) {
        Game game = Game.start(Dist.CLIENT, Path.of(args.length > 0 ? args[0] : "run"));
        for (Object mod : game.mods) System.out.println("@Mod constructed: " + mod.getClass().getName());
        new TreeMap<>(game.subscribers).forEach((method, bus) -> System.out.println("subscriber " + method + " -> " + bus + " bus"));
        for (Network.Registration<?> payload : Network.registrations()) {
            System.out.println("payload " + payload.type().id() + " to " + (payload.toServer() ? "server" : "client")
                    + ", version " + payload.version());
        }
        for (KeyMapping key : game.keyMappings) {
            System.out.println("key mapping " + key.getName() + " (key " + key.getDefaultKeyCode() + ") in " + key.getCategory());
        }
        for (Path config : game.writtenConfigs) System.out.println("config written: " + config);
    }

    private Example() {}
}
