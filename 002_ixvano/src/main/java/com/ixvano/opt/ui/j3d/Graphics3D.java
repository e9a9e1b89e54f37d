package com.ixvano.opt.ui.j3d;

/**
 * The values 3-D drawing accepts: primitive types and parameters for {@link PrimitiveArray},
 * rendering attributes for {@link Micro3DGraphics#renderPrimitives} and the command list
 * version for {@link Micro3DGraphics#executeCommandList}.
 */
public interface Graphics3D {
    /** Points, one vertex each. */
    int PRIMITIVE_POINTS = 1;

    /** Lines, two vertices each. */
    int PRIMITIVE_LINES = 2;

    /** Triangles, three vertices each. */
    int PRIMITIVE_TRIANGLES = 3;

    /** Quadrangles, four vertices each. */
    int PRIMITIVE_QUADS = 4;

    /** Point sprites, one vertex each. */
    int PRIMITIVE_POINT_SPRITES = 5;

    /** Parameter: no normals. */
    int NORMAL_NONE = 0;

    /** Parameter: one normal per primitive (triangles and quadrangles). */
    int NORMAL_PER_FACE = 0x200;

    /** Parameter: one normal per vertex (triangles and quadrangles). */
    int NORMAL_PER_VERTEX = 0x300;

    /** Parameter: no colours. */
    int COLOR_NONE = 0;

    /** Parameter: one colour shared by all primitives. */
    int COLOR_PER_COMMAND = 0x400;

    /** Parameter: one colour per primitive. */
    int COLOR_PER_FACE = 0x800;

    /** Parameter: texture coordinates per vertex (triangles and quadrangles, without colours). */
    int TEXTURE_COORD_PER_VERTEX = 0x3000;

    /** Parameter: one point sprite record shared by all point sprites. */
    int POINT_SPRITE_PER_COMMAND = 0x1000;

    /** Parameter: one point sprite record per point sprite. */
    int POINT_SPRITE_PER_VERTEX = 0x3000;

    /** Attribute: apply the light. */
    int ATTR_LIGHT = 0x01;

    /** Attribute: apply the sphere map. */
    int ATTR_SPHERE_MAP = 0x02;

    /** Attribute: apply the toon shader. */
    int ATTR_TOON_SHADER = 0x10;

    /** Attribute: draw opaque. */
    int ATTR_BLEND_NORMAL = 0x00;

    /** Attribute: blend half and half with the screen. */
    int ATTR_BLEND_HALF = 0x20;

    /** Attribute: add to the screen. */
    int ATTR_BLEND_ADD = 0x40;

    /** Attribute: subtract from the screen. */
    int ATTR_BLEND_SUB = 0x60;

    /** The first word of a command list; a bare 1 is accepted too. */
    int COMMAND_LIST_VERSION_1 = 0xFE000001;
}
