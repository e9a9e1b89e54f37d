/*
 * Drives the infrared remote control with frames built here and checks what reaches the host port
 * and what gets printed. frame builds a two-part frame. ready builds a control with the carrier,
 * code 0 and code 1 all set, the three settings send needs. The tests cover the printout, the
 * argument checks made before sending, and the port states, set through host settings, that send
 * turns into exceptions.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.ixvano.device.DeviceException;
import com.ixvano.device.IrRemoteControl;
import com.ixvano.device.IrRemoteControlFrame;

import host.Host;

/** J49: frames are checked, sent and printed; the port's refusals become exceptions. */
public class IrRemoteControlTest {

    /**
     * 0x20DF10EF is sent in 32 bits, followed by 3 in 2 bits; printed in decimal, 0x20DF10EF is
     * 551489775.
     */
    private static IrRemoteControlFrame frame() {
        IrRemoteControlFrame f = new IrRemoteControlFrame();
        f.setFrameData(0x20DF10EFL, 32, 3, 2);
        f.setFrameDuration(108);
        f.setRepeatCount(2);
        return f;
    }

    private static IrRemoteControl ready() {
        // IrRemoteControl is used through an empty anonymous subclass.
        IrRemoteControl ir = new IrRemoteControl() {
        };
        // Carrier, code 0 and code 1 must all be set before send; the second test leaves out code
        // 1 to show this.
        ir.setCarrier(9, 17);
        ir.setCode0(IrRemoteControl.PATTERN_HL, 560, 560);
        ir.setCode1(IrRemoteControl.PATTERN_LH, 560, 1690);
        return ir;
    }

    @Test
    public void sendsAndPrintsEveryFrame() {
        IrRemoteControlFrame f = frame();
        try {
            // 0xF0 0x01 is two bytes, which hold only 16 bits, so a length of 17 is refused.
            f.setFrameData(new byte[] {(byte) 0xF0, 1}, 17);
            fail();
        } catch (IllegalArgumentException e) {
            // 17 bits do not fit in two bytes, yet the data is kept and printed
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // send prints every frame and setting to System.out; the output is captured here, and the
        // finally restores the old stream.
        System.setOut(new PrintStream(out, true));
        try {
            // numFrames is 1, so only f goes to the port, while both frames appear in the
            // printout.
            ready().send(1, new IrRemoteControlFrame[] {f, frame()}, 60);
        } finally {
            System.setOut(old);
        }
        // the port is handed the first numFrames frames
        assertArrayEquals(new Object[] {f}, host.device.IrRemoteControl.sent);
        String s = out.toString();
        assertTrue(s, s.contains("(data1):551489775  (bitLength1):32  (data2):3  (bitLength2):2"));
        assertTrue(s, s.contains("(data):F0 01   (bitLength):17"));
        assertTrue(s, s.contains(" frames[1]"));
        // Code 1, set as PATTERN_LH with 560 and 1690, prints its pattern as 1.
        assertTrue(s, s.contains("(pattern):1  (highDuration):560  (lowDuration): 1690"));
        assertTrue(s, s.contains("(timeout):60"));
    }

    @Test
    public void refusesIncompleteSettingsAndBadArguments() {
        IrRemoteControl ir = new IrRemoteControl() {
        };
        IrRemoteControlFrame[] frames = {frame()};
        ir.setCarrier(9, 17);
        ir.setCode0(IrRemoteControl.PATTERN_HL, 560, 560);
        try {
            // Code 1 was never set, so send refuses with "Invalid pulse setting".
            ir.send(1, frames);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid pulse setting", e.getMessage());
        }
        ir = ready();
        try {
            // Asking for two frames from a one-element array runs past the end of the array.
            ir.send(2, frames);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // more frames than given
        }
        try {
            // A timeout of 0 is refused, and so is pattern 2 below.
            ir.send(1, frames, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid timeout value", e.getMessage());
        }
        try {
            ir.setCode1(2, 1, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid pattern value", e.getMessage());
        }
    }

    @Test
    public void mapsThePortsRefusals() {
        IrRemoteControl ir = ready();
        IrRemoteControlFrame[] frames = {frame()};
        // A busy port becomes DeviceException BUSY_RESOURCE.
        Host.set("ir.portBusy", "true");
        try {
            ir.send(1, frames);
            fail();
        } catch (DeviceException e) {
            assertEquals(DeviceException.BUSY_RESOURCE, e.getStatus());
        }
        Host.set("ir.portBusy", "false");
        // A 60-second send is still running when the next send starts, so that send fails with
        // RACE_CONDITION; stop ends the first one, and sendMillis 0 lets the following send finish
        // at once.
        Host.set("ir.sendMillis", "60000");
        ir.send(1, frames);
        try {
            ir.send(1, frames);
            fail();
        } catch (DeviceException e) {
            assertEquals(DeviceException.RACE_CONDITION, e.getStatus());
        }
        ir.stop();
        Host.set("ir.sendMillis", "0");
        ir.send(1, frames);
        // Self mode turns send into a SecurityException, and an inactive host turns it into
        // IllegalStateException; each catch puts its setting back.
        Host.set("ir.selfMode", "true");
        try {
            ir.send(1, frames);
            fail();
        } catch (SecurityException e) {
            Host.set("ir.selfMode", "false");
        }
        Host.active = false;
        try {
            ir.send(1, frames);
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            Host.active = true;
        }
    }
}
