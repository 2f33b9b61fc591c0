// Stand-in for com.mojang.blaze3d.vertex.VertexFormat, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

/** A named vertex layout (only its name is kept). */
public class VertexFormat {

    public enum Mode { QUADS }

    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }
}
