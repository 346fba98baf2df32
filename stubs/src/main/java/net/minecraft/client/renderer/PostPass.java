// Stand-in for Minecraft 1.21.1's PostPass: one pass of a post chain, running one shader program.
package net.minecraft.client.renderer;

public class PostPass {
    private final String name;
    private final EffectInstance effect;

    public PostPass(String name, EffectInstance effect) {
        this.name = name;
        this.effect = effect;
    }

    public String getName() { return name; }
    public EffectInstance getEffect() { return effect; }
}
