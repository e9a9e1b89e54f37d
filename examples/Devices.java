import java.io.InputStream;

import com.ixvano.device.Camera;
import com.ixvano.device.CodeReader;
import com.ixvano.device.IrRemoteControl;
import com.ixvano.device.IrRemoteControlFrame;
import com.ixvano.device.location.Degree;
import com.ixvano.device.location.Location;
import com.ixvano.device.location.LocationProvider;
import com.ixvano.opt.device.FingerSensor;
import com.ixvano.opt.device.FingerprintAuthenticator;
import com.ixvano.opt.device.PictureLight;
import com.ixvano.opt.ui.PhoneResource;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * The phone's devices, one a key, each printing what it gives: 1 camera, 2 the second camera
 * API, 3 code reader, 4 infrared remote control, 5 GPS, 6 location values, 7 finger sensor on
 * (then its movements), 8 fingerprint, 9 picture light, 0 status display.
 */
public class Devices extends IApplication {

    private String text = "Devices";

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.setColor(Graphics.getColorOfName(Graphics.BLACK));
                g.drawString(text, 4, 20);
            }

            public void processEvent(int type, int param) {
                if (type == Display.FINGER_MOVED_EVENT) {
                    FingerSensor s = FingerSensor.getFingerSensor();
                    show("finger dx " + s.getSenseData(param, FingerSensor.DATA_DELTA_X) + " dy "
                            + s.getSenseData(param, FingerSensor.DATA_DELTA_Y));
                } else if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        run(param);
                    } catch (Exception e) {
                        show(param + ": " + e);
                    }
                }
                repaint();
            }
        });
    }

    void show(String s) {
        System.out.println(s);
        text = s;
    }

    void run(int key) throws Exception {
        if (key == Display.KEY_1) {
            Camera c = Camera.getCamera(0);
            c.setImageSize(130, 100);
            c.setAttribute(Camera.DEV_CONTINUOUS_SHOT, Camera.ATTR_CONTINUOUS_SHOT_ON);
            c.takePicture();
            InputStream in = c.getInputStream(0);
            show("camera: " + c.getNumberOfImages() + " pictures, first " + c.getImageLength(0)
                    + " bytes, starting " + Integer.toHexString(in.read()) + Integer.toHexString(in.read()));
            c.disposeImages();
            show("camera: after dispose " + c.getNumberOfImages());
        } else if (key == Display.KEY_2) {
            com.ixvano.opt.ui.Camera c = com.ixvano.opt.ui.Camera.getCamera(0);
            c.setAttribute(com.ixvano.opt.ui.Camera.DEV_SOUND, 50);
            c.takePicture();
            show("opt camera: " + c.getNumberOfImages() + " picture of " + c.getImageLength(0)
                    + " bytes, sound " + c.getAttribute(com.ixvano.opt.ui.Camera.DEV_SOUND)
                    + ", at most " + c.getMaxImageLength());
        } else if (key == Display.KEY_3) {
            CodeReader r = CodeReader.getCodeReader(0);
            r.setCode(CodeReader.CODE_QR);
            r.read();
            show("code " + r.getResultCode() + " type " + r.getResultType() + ": " + r.getString());
        } else if (key == Display.KEY_4) {
            IrRemoteControl ir = IrRemoteControl.getIrRemoteControl();
            ir.setCarrier(9, 17);
            ir.setCode0(IrRemoteControl.PATTERN_HL, 560, 560);
            ir.setCode1(IrRemoteControl.PATTERN_HL, 560, 1690);
            IrRemoteControlFrame f = new IrRemoteControlFrame();
            f.setFrameData(0x20DF10EFL, 32, 0, 0);
            f.setStartHighDuration(9000);
            f.setStartLowDuration(4500);
            f.setStopHighDuration(560);
            f.setFrameDuration(108);
            f.setRepeatCount(2);
            ir.send(1, new IrRemoteControlFrame[] {f}, 5);
            show("ir: sent");
        } else if (key == Display.KEY_5) {
            Location l = LocationProvider.getLocationProvider().getLocation(5);
            show("gps: " + l.getLatitudeString(Location.PREFIX_DIRECTION, 1) + " "
                    + l.getLongitudeString(Location.PREFIX_DIRECTION, 1) + " datum " + l.getDatum()
                    + " accuracy " + l.getAccuracy());
        } else if (key == Display.KEY_6) {
            Location l = new Location("http://m.example/?pos=N35.40.52.45E139.46.01.65&geo=wgs84&X-acc=2");
            Location t = l.transform(LocationProvider.DATUM_TOKYO);
            Degree d = new Degree(-35, 30, 1525);
            show("location: " + l.getLatitudeString(Location.PREFIX_SIGN, 1) + ","
                    + l.getLongitudeString(Location.PREFIX_SIGN, 1) + " in Tokyo datum "
                    + t.getPointOfInterestURL() + "; " + d.getFixedPointNumber() + " = "
                    + new Degree(d.getFixedPointNumber()).getMinutePart() + "' "
                    + new Degree(d.getFixedPointNumber()).getCentisecondPart() + "cs; "
                    + new Location("-33.856700", "-151.215100", 0, 0, 0, -1).getLongitudeString(
                            Location.PREFIX_DIRECTION, 0));
        } else if (key == Display.KEY_7) {
            FingerSensor s = FingerSensor.getFingerSensor();
            s.setAttribute(FingerSensor.DEV_SENSE_INTERVAL, 20000);
            s.setEnabled(true);
            show("finger sensor on, interval " + s.getAttribute(FingerSensor.DEV_SENSE_INTERVAL));
        } else if (key == Display.KEY_8) {
            FingerprintAuthenticator a = FingerprintAuthenticator.getFingerprintAuthenticator();
            show("fingerprint: select " + a.select() + ", any " + a.authenticate() + ", id 2 "
                    + a.authenticate(2) + ", of {1,3} " + a.authenticate(new int[] {1, 3}));
        } else if (key == Display.KEY_9) {
            PictureLight p = PictureLight.getPictureLight();
            p.setColor(Graphics.getColorOfRGB(255, 0, 0));
            p.light(true);
            boolean on = p.isLightOn();
            p.setTime(PictureLight.FLASH_LONG);
            p.flash();
            show("light: on " + on + ", colour " + Integer.toHexString(p.getColor()) + ", flashing "
                    + p.isFlashBusy());
            p.light(false);
        } else if (key == Display.KEY_0) {
            PhoneResource.setInformationDisplay(3, "News", 2500, 1, new int[][] {{1, 2}, {3}});
            try {
                PhoneResource.setStandbyImage(null);
            } catch (RuntimeException e) {
                show("status display set; standby image: " + e);
            }
        }
    }
}
