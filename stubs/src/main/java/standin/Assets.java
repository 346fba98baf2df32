// Host side of the stand-in game: reads the mod's resources from the classpath, as the game's
// resource and data pack loading would.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class Assets {
    public static boolean exists(String path) {
        return Assets.class.getClassLoader().getResource(path) != null;
    }

    /** The JSON at a classpath path, or null when there is none. */
    public static JsonObject json(String path) {
        try (InputStream in = Assets.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Vanilla sounds are taken as known; a mod sound must be in its sounds.json with existing files. */
    public static boolean soundKnown(ResourceLocation id) {
        if (id.getNamespace().equals("minecraft")) return true;
        JsonObject sounds = json("assets/" + id.getNamespace() + "/sounds.json");
        if (sounds == null || !sounds.has(id.getPath())) return false;
        for (JsonElement sound : sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
            String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
            ResourceLocation file = ResourceLocation.parse(name);
            if (!exists("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg")) return false;
        }
        return true;
    }

    private Assets() {}
}
