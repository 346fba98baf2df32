// Stand-in for Minecraft 1.21.1's PostChain: a post-processing chain loaded from a JSON, named by its
// location, holding its passes.
package net.minecraft.client.renderer;

import java.util.List;

public class PostChain {
    private final String name;
    private final List<PostPass> passes;

    public PostChain(String name, List<PostPass> passes) {
        this.name = name;
        this.passes = List.copyOf(passes);
    }

    public final String getName() { return name; }
    public List<PostPass> getPasses() { return passes; }
}
