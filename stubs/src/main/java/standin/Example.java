// The example (the start): runs the mod in the stand-in game as a player would, and prints what
// happened. Argument: the game folder.
package standin;

import java.nio.file.Path;
import java.util.TreeMap;

import com.dortalor.shieldnparry.client.ClientModEvents;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

        System.out.println("\n-- a player with an iron sword parries a zombie --");
        ServerPlayer player = game.joinLocal();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        Zombie zombie = game.spawn(new Zombie(game.overworld()), 0, 0, 2);
        ClientModEvents.PARRY_KEY.setDown(true);
        game.tick();
        ClientModEvents.PARRY_KEY.setDown(false);
        game.tick();
        player.hurt(game.overworld().damageSources().mobAttack(zombie), 10);
        System.out.printf("zombie hit for 10, player took %.2f%n", 20 - player.getHealth());
        System.out.println("client received: " + player.connection.sentPayloads);
        System.out.println("sounds on the client: " + game.minecraft.level.sounds.stream().map(Recorded.Sound::id).toList());
        game.renderFrame();
        System.out.println("HUD drew: " + game.minecraft.gameRenderer.getLastGui().blits.stream().map(b -> b.texture().getPath()).toList());
        for (PostPass pass : game.minecraft.gameRenderer.currentEffect().getPasses()) {
            for (String uniform : new String[] { "ColorScale", "Offset", "Saturation" }) {
                if (pass.getEffect().getUniform(uniform) != null) {
                    System.out.println("flash " + pass.getName() + " " + uniform + " = "
                            + java.util.Arrays.toString(pass.getEffect().getUniform(uniform).getValues()));
                }
            }
        }
        ModelPart arm = ((PlayerModel<?>) game.minecraft.gameRenderer.getPlayerModel(player.getUUID())).rightArm;
        System.out.printf("right arm pose: pos (%.2f, %.2f, %.2f), rot (%.2f, %.2f, %.2f)%n", arm.x, arm.y, arm.z, arm.xRot, arm.yRot, arm.zRot);

        System.out.println("\n-- after the cooldown, the player charges a shield bash at a zombie --");
        game.tick(60);
        zombie.discard();
        Zombie target = game.spawn(new Zombie(game.overworld()), 0, 0, 1.3);
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        player.startUsingItem(InteractionHand.OFF_HAND);
        ClientModEvents.PARRY_KEY.setDown(true);
        game.tick(67);
        ClientModEvents.PARRY_KEY.setDown(false);
        game.tick(3);
        System.out.printf("bash: zombie took %.2f, the client was told %s%n", 20 - target.getHealth(),
                player.connection.sentPayloads.get(player.connection.sentPayloads.size() - 1));
    }

    private Example() {}
}
