// Stand-in for Minecraft 1.21.1's Registry: only a type marker for registry keys here.
package net.minecraft.core;

public interface Registry<T> {
}
