/*
 * Drives PictureLight from host settings that getPictureLight reads. When picturelight.present is
 * false there is no light. Otherwise the light accepts only the colours in picturelight.colors and
 * the flash times in picturelight.flashMillis, and keeps its old value when a setter is refused.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.ixvano.opt.device.PictureLight;
import com.ixvano.ui.Graphics;

import host.Host;

/** J54: the light's colour, switching and flash. */
public class PictureLightTest {

    @Test
    public void lightsInItsColourAndFlashes() throws Exception {
        Host.set("picturelight.present", "false");
        assertNull(PictureLight.getPictureLight());
        Host.set("picturelight.present", "true");
        Host.set("picturelight.colors", "ff0000,ffffff");
        Host.set("picturelight.flashMillis", "50,100,400");
        PictureLight p = PictureLight.getPictureLight();
        int red = Graphics.getColorOfRGB(255, 0, 0);
        p.setColor(red);
        // Setting a colour does not switch the light on; only light(true) does.
        assertFalse(p.isLightOn());
        try {
            // Green is not among the listed colours, so it is refused and the colour stays red.
            p.setColor(Graphics.getColorOfRGB(0, 255, 0));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(red, p.getColor());
        }
        p.light(true);
        assertTrue(p.isLightOn());
        p.setTime(PictureLight.FLASH_LONG);
        p.flash();
        assertTrue(p.isFlashBusy());
        // setTime while a flash is busy has no effect, so the time stays FLASH_LONG.
        p.setTime(PictureLight.FLASH_SHORT);
        assertEquals(PictureLight.FLASH_LONG, p.getTime());
        // The 500 ms sleep outlasts the longest listed flash time, 400 ms.
        Thread.sleep(500);
        assertFalse(p.isFlashBusy());
        p.light(false);
        assertFalse(p.isLightOn());
        try {
            // A time value of 4 is refused, and the refused call keeps the previous time.
            p.setTime(4);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(PictureLight.FLASH_LONG, p.getTime());
        }
    }
}
