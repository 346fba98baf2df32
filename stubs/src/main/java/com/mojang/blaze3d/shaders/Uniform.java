// Stand-in for Minecraft 1.21.1's shader Uniform: a named value that records what set(...) gives it.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private float[] values;

    public Uniform(float... values) { this.values = values.clone(); }

    public float[] getValues() { return values.clone(); }

    public void set(float x) { values = new float[] {x}; }
    public void set(float x, float y, float z) { values = new float[] {x, y, z}; }
    public void set(float[] values) { this.values = values.clone(); }
}
