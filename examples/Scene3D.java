import com.ixvano.opt.ui.j3d.ActionTable;
import com.ixvano.opt.ui.j3d.AffineTrans;
import com.ixvano.opt.ui.j3d.Figure;
import com.ixvano.opt.ui.j3d.Graphics3D;
import com.ixvano.opt.ui.j3d.Micro3DGraphics;
import com.ixvano.opt.ui.j3d.PrimitiveArray;
import com.ixvano.opt.ui.j3d.Texture;
import com.ixvano.opt.ui.j3d.Vector3D;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * 3-D graphics: a figure with two textures and an action table, a textured quadrangle, lights,
 * toon shading and a command list, under a view that turns by an eighth of a turn on each press
 * of key 5. Prints what it computed; model data follows the host stand-in's own header.
 */
public class Scene3D extends IApplication {

    private Figure figure;
    private Texture[] textures;
    private Texture sphere;
    private ActionTable actions;
    private PrimitiveArray quad;
    private int turn;

    public void start() {
        figure = new Figure(new byte[] {'M', 'B', 2, 3});
        textures = new Texture[] {new Texture(bmp(0xff0000), false), new Texture(bmp(0x00ff00), false)};
        sphere = new Texture(bmp(0x0000ff), true);
        actions = new ActionTable(new byte[] {'M', 'T', 2, 0, 10, 0, 20});
        figure.setTexture(textures);
        figure.setPosture(actions, 1, 5);
        figure.setPattern(5);
        System.out.println("figure patterns " + figure.getNumPattern() + ", actions "
                + actions.getNumAction() + ", frames of action 1 " + actions.getMaxFrame(1));
        Vector3D axis = new Vector3D(4096, 0, 0);
        axis.cross(new Vector3D(0, 4096, 0));
        AffineTrans roll = new AffineTrans();
        roll.setRotateV(axis, 1024);
        Vector3D x = new Vector3D(4096, 0, 0);
        roll.transform(x, x);
        System.out.println("x cross y is z (" + axis.x + "," + axis.y + "," + axis.z + "), x turned a"
                + " quarter about it is (" + x.x + "," + x.y + "," + x.z + "), dot with y "
                + x.dot(new Vector3D(0, 4096, 0)));
        quad = new PrimitiveArray(Graphics3D.PRIMITIVE_QUADS,
                Graphics3D.NORMAL_PER_FACE | Graphics3D.TEXTURE_COORD_PER_VERTEX, 1);
        int[] v = quad.getVertexArray();
        int[] corners = {-100, -100, 0, 100, -100, 0, 100, 100, 0, -100, 100, 0};
        System.arraycopy(corners, 0, v, 0, corners.length);
        quad.getNormalArray()[2] = 4096;
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                draw((Micro3DGraphics) g);
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT && param == Display.KEY_5) {
                    turn += 512;
                    repaint();
                }
            }
        });
    }

    void draw(Micro3DGraphics g) {
        AffineTrans view = new AffineTrans();
        view.lookAt(new Vector3D(0, 0, -1000), new Vector3D(0, 0, 0), new Vector3D(0, 4096, 0));
        AffineTrans spin = new AffineTrans();
        spin.setIdentity();
        spin.setRotateY(turn);
        view.mul(spin);
        Vector3D p = new Vector3D(100, 0, 0);
        view.transform(p, p);
        System.out.println("turn " + turn + ": (100,0,0) in view space is (" + p.x + "," + p.y + ","
                + p.z + ")");
        g.setViewTrans(view);
        g.setScreenCenter(Display.getWidth() / 2, Display.getHeight() / 2);
        g.setScreenScale(4096, 4096);
        g.setPerspective(1, 4000, 512);
        g.enableLight(true);
        g.setAmbientLight(1024);
        Vector3D light = new Vector3D(1, -1, 1);
        light.normalize();
        g.setDirectionLight(light, 3072);
        g.enableSphereMap(true);
        g.setSphereTexture(sphere);
        g.enableToonShader(true);
        g.setToonParam(128, 255, 64);
        g.enableSemiTransparent(true);
        g.setClipRect3D(0, 0, Display.getWidth(), Display.getHeight());
        g.drawFigure(figure);
        g.renderFigure(figure);
        g.setPrimitiveTextureArray(textures);
        g.setPrimitiveTexture(1);
        g.renderPrimitives(quad, Graphics3D.ATTR_LIGHT | Graphics3D.ATTR_BLEND_HALF);
        g.flush();
        g.executeCommandList(new int[] {Graphics3D.COMMAND_LIST_VERSION_1});
        try {
            g.setPerspective(4000, 1, 512);
        } catch (IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
        }
        try {
            g.renderPrimitives(quad, Graphics3D.ATTR_LIGHT);
        } catch (IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }

    /** A 2x2 24-bit BMP of one colour. */
    static byte[] bmp(int rgb) {
        byte[] b = new byte[70];
        int[][] fields = {{0, 0x4d42, 2}, {2, 70, 4}, {10, 54, 4}, {14, 40, 4}, {18, 2, 4}, {22, 2, 4},
            {26, 1, 2}, {28, 24, 2}, {34, 16, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                b[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        for (int px = 0; px < 4; px++) {
            int at = 54 + (px / 2) * 8 + (px % 2) * 3;
            b[at] = (byte) rgb;
            b[at + 1] = (byte) (rgb >> 8);
            b[at + 2] = (byte) (rgb >> 16);
        }
        return b;
    }
}
