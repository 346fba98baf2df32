// Stand-in for Mojang's InputConstants: the kinds of input a key mapping reads, and the R key's code.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_R = 82;

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
