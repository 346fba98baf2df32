// Stand-in for Minecraft 1.21.1's GameRenderer: renders a frame (the camera and FOV events, each
// player's model animation, the HUD event) and loads or drops the post-processing effect.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.Assets;

public class GameRenderer {
    /** What the game would log while loading effects. */
    public final List<String> errors = new ArrayList<>();
    private final Minecraft minecraft;
    @Nullable private PostChain postEffect;
    private final Map<UUID, PlayerModel<Player>> playerModels = new HashMap<>();
    private float cameraYaw;
    private float cameraPitch;
    private float fovModifier = 1.0F;
    @Nullable private GuiGraphics lastGui;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Loads the post chain JSON at {@code assets/<namespace>/<path>}; on failure no effect is left. */
    public void loadEffect(ResourceLocation location) {
        shutdownEffect();
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try {
            JsonObject json = Assets.json(path);
            if (json == null) throw new FileNotFoundException(path);
            List<PostPass> passes = new ArrayList<>();
            // Only each pass's program name and uniform values are read here; the real post chain
            // also sets up its render targets and each pass's input and output targets.
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                String program = pass.get("name").getAsString();
                EffectInstance effect = new EffectInstance(program);
                if (pass.has("uniforms")) {
                    for (JsonElement entry : pass.getAsJsonArray("uniforms")) {
                        JsonObject u = entry.getAsJsonObject();
                        Uniform uniform = effect.getUniform(u.get("name").getAsString());
                        if (uniform == null) throw new IllegalArgumentException("Uniform '" + u.get("name").getAsString() + "' does not exist");
                        JsonArray values = u.getAsJsonArray("values");
                        float[] floats = new float[values.size()];
                        for (int i = 0; i < floats.length; i++) floats[i] = values.get(i).getAsFloat();
                        uniform.set(floats);
                    }
                }
                passes.add(new PostPass(program, effect));
            }
            postEffect = new PostChain(location.toString(), passes);
        } catch (Exception e) {
            errors.add("Failed to load shader: " + location + " (" + e + ")");
        }
    }

    public void shutdownEffect() {
        // This drops the chain without closing it, while the game's shutdownEffect closes the
        // chain first to free its resources.
        postEffect = null;
    }

    @Nullable
    public PostChain currentEffect() { return postEffect; }

    /** One frame; the mod's GameRendererMixin injects at its head. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        // The renderLevel flag is ignored here, and the FOV event always starts from a modifier of
        // 1, where the game works it out from the player's state.
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) return;
        ViewportEvent.ComputeCameraAngles angles =
                NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(player.getYRot(), player.getXRot()));
        cameraYaw = angles.getYaw();
        cameraPitch = angles.getPitch();
        fovModifier = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(player, 1.0F)).getNewFovModifier();
        float partial = deltaTracker.getGameTimeDeltaPartialTick(true);
        for (Player p : minecraft.level.players()) {
            // Limb swing, head turn and pitch are always passed as zero here, where the game
            // passes each player's own values.
            playerModels.computeIfAbsent(p.getUUID(), id -> new PlayerModel<>()).setupAnim(p, 0, 0, p.tickCount + partial, 0, 0);
        }
        lastGui = new GuiGraphics(427, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(lastGui));
    }

    public float getCameraYaw() { return cameraYaw; }
    public float getCameraPitch() { return cameraPitch; }
    public float getFovModifier() { return fovModifier; }
    @Nullable public PlayerModel<?> getPlayerModel(UUID id) { return playerModels.get(id); }
    @Nullable public GuiGraphics getLastGui() { return lastGui; }
}
