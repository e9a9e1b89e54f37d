package com.ixvano.device.felica;

import com.jblend.doja.io.ConnectionManager;
import com.ixvano.device.DeviceException;
import com.ixvano.io.ConnectionException;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;

/**
 * 
 * The OnlineFelica class provides interfaces for using the FeliCa online function. 
 *
 */

public final class OnlineFelica {
	/** Instance for FSS connection */
	private FSSThread fssThread				= null;
	/** Instance for FeliCa handler */
	private final Felica felica;
	/** Instance for TCAP connection */
	private TCAPThread tcapThread			= null;
	/** Device list */
	private Vector devices;
	/** Device ID (reserved) */
	static final int DEVICE_ID_NONE = 0;
	/**
	 * Device ID to be added by default (reserved). 
	 */
	public static final int DEVICE_ID_FELICA = 1;
	/**
	 * Device ID to be added by default (reserved).
	 */
	public static final int DEVICE_ID_DISPLAY = 2;
	/**
	 * Initial device ID. 
	 */
	private static final int START_DEVICE_ID = 0x1000;
	/**
	 * Maximum number of devices.  
	 */
	static private final int	 MAX_SIZE	= 0x40;
	/** Listener */
	private volatile OnlineListener listener;

	OnlineFelica(Felica f) {
		// Connection environment: 1 is TCAP, 0 is FSS
		int tcap_fss = FelicaHandler.getInstance().getFelicaConnEnv();
		if(tcap_fss == 1) {
			tcapThread = new TCAPThread();
			tcapThread.start();
		} else if(tcap_fss == 0) {
			fssThread = new FSSThread();
			fssThread.start();
		}
		felica = f;
		devices = new Vector();
		// Runs after felica is assigned because clearDeviceList() calls felica.isCardMode(); it
		// throws if card mode is already active.
		clearDeviceList();
	}

	/**
	 * Adds a device to the device list. 
	 * If the same device is already in the list, its existing device ID is returned. 
	 * 
	 * @param type Device type to be added. Up to 255 printable ASCII characters 
	 * are valid. 
	 * @param name Device name to be added. Up to 255 printable ASCII characters are valid. 
	 * @return Device ID value corresponding to each device. 
	 * The system assigned device ID value is 0x1000 or greater. 
	 * @throws NullPointerException Specify null as the value of "type" or "name". 
	 * @throws IllegalArgumentException Specify an empty string as the value of "type" 
	 * or "name", or if the values of type and name are too long or contain illegal characters. 
	 * @throws IllegalStateException If 64 devices are already in the list. 
	 */
	public int addDevice(String type, String name) {
		checkDeviceTypeAndName(type, name);
		int id = getDeviceID(type, name);
		// Adding the same type and name twice returns the existing ID without adding a new entry.
		if(id != -1) {
			return id;
		}
		// The limit of 64 includes the two built-in devices, which leaves room for 62 added ones.
		if(devices.size() == MAX_SIZE) {
			throw new com.ixvano.lang.IllegalStateException("Too much devices");
		}
		id = START_DEVICE_ID;
		// IDs never go below 0x1000; after that each one is the last ID plus one. The first added
		// device gets 0x1000, the next 0x1001. Removing entries is not supported, so IDs stay
		// unique.
		if(((Device)devices.lastElement()).getID() >= id) {
			id = ((Device)devices.lastElement()).getID()  + 1;
		}
		Device device = new Device(id, type, name);
		devices.addElement(device);
		return id;
	}

	/**
	 * Checks device name/type. 
	 * @param type Device type
	 * @param name Device name
	 * @throws NullPointerException Specify NULL as the value of "type" or "name". 
	 * @throws IllegalArgumentException Specify an empty string as the value of "type" 
	 * or "name", or if the values of type and name are too long or contain illegal characters. 
	 */
	private void checkDeviceTypeAndName(String type, String name) {
		if((name == null) || (type == null)) {
			throw new NullPointerException();
		}
		// Empty strings are rejected before the length and character checks.
		if((name.length() == 0) || (type.length() == 0)) {
			throw new IllegalArgumentException("Null string is disallowed");
		}
		if((255 < name.length())
		   || (255 < type.length())) {
			throw new IllegalArgumentException("Too long device name/type");		}
		for(int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only printable ASCII from 0x21 to 0x7e is allowed, so spaces and control characters
			// are rejected.
			if((0x21 > c) || (c > 0x7e) ) {
				throw new IllegalArgumentException("Name/type contains illegal character");		
			}
		}
		for(int i = 0; i < type.length(); i++) {
			char c = type.charAt(i);
			if((0x21 > c) || (c > 0x7e) ) {
				throw new IllegalArgumentException("Name/type contains illegal character");		
			}
		}
	}

	/**
	 * Starts the online FeliCa process on the TCAP or FSS thread. 
	 * Use "setOnlineListener()" method to set the listener before calling this method. 
	 * 
	 * @param url URL to which connection is established
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * a process is already running, or no listener is set. 
	 * @throws ConnectionException If necessary resources are not obtained successfully.
	 * @throws ConnectionNotFoundException Occurs when "url" is not a valid http or https URL 
	 * or "Connector.open()" reports that the connection is not found.
	 */
	public synchronized void start(String url) 
		throws ConnectionException, ConnectionNotFoundException {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		if(listener == null) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "OnlineListener is not set");
		}
		// Calls ensureAbsoluteURI() on the URL before checkURL() opens it.
		ConnectionManager.ensureAbsoluteURI(url);
		checkURL(url);

		int tcap_fss = FelicaHandler.getInstance().getFelicaConnEnv();
		if(tcap_fss == 1) {
			// The handler gets a snapshot of the device list, so later changes do not affect a run
			// that is already in progress.
			Device[] dev = new Device[devices.size()];
			devices.copyInto(dev);
			TCAPHandler tcapHandler = new TCAPHandler(listener, url, dev, 
													  felica.getFelicaHandler(), this);
			tcapThread.start(tcapHandler);
		} else if(tcap_fss == 0) {
			Device[] dev = new Device[devices.size()];
			devices.copyInto(dev);
			FSSHandler fssHandler = new FSSHandler(listener, dev, this);
			fssThread.start(fssHandler);
		}
	}

	static void checkURL(String url) 
		throws ConnectionNotFoundException 
    {
        Connection conn = null;
		try {
        	conn = javax.microedition.io.Connector.open(url);
        } catch (ConnectionNotFoundException e) {
            throw e;
        } catch (java.io.IOException e) {
            // ignore
        } finally {
            try {
                // If open failed, conn is null and close() throws, but the catch here absorbs it.
                conn.close();
            } catch (Exception e) {
                // ignore
            }
        }
        // Rejects strings shorter than five characters or not starting with "http"; the "https"
        // test is already covered by "http".
        if ((url.length() < 5)
			|| (!url.startsWith("http") && !url.startsWith("https"))) {
            throw new ConnectionNotFoundException();
        }
    }

	/**
	 * Stops the online process without interrupting the thread. 
	 */
	public void stop() {
		cancel(false);
	}

	/**
	 * Calls "interrupt()" of the FSS or TCAP thread if a process is running. 
	 * 
	 * @param interruptFlag Value that specifies whether to interrupt 
	 * the thread when the cancel is performed.
	 */
	synchronized void cancel(boolean interruptFlag) {
		// Does nothing when no process is running.
		if(!isStarted()) {
			return;
		}
		int tcap_fss = FelicaHandler.getInstance().getFelicaConnEnv();
		if(tcap_fss == 1) {
			tcapThread.interrupt(interruptFlag);
		} else if(tcap_fss == 0) {
			fssThread.interrupt(interruptFlag);
		}
	}

	/**
	 * Returns whether the TCAP or FSS thread has a process running. 
	 * @return "true" if a process is running, "false" otherwise. 
	 */
	boolean isStarted() {
		int tcap_fss = FelicaHandler.getInstance().getFelicaConnEnv();
		if(tcap_fss == 1) {
			return tcapThread.isStarted();
		}
		if(tcap_fss == 0) {
			return fssThread.isStarted();
		}
		return false;	
	}

	/**
	 * Acquires the information about devices added to the list by their IDs. 
	 * @param deviceID Value that specifies the devcie ID that acquires the device. 
	 * @return Device class that stores the device having the specified device ID. 
	 * If the specified device is not added, null is returned. 
	 */
	private Device getDevice(int deviceID) {
		Device device = null;
		// The loop stops at the first match.
		for(int i = 0; (i < devices.size()) && (device == null); i++) {
			Device tempDev = (Device)devices.elementAt(i);
			if(tempDev.getID() == deviceID) {
				device = tempDev;
			}
		}
		return device;
	}

	/**
	 * Acquires the device name of the designated device from the device list. 
	 * 
	 * @param deviceID Device ID value
	 * @return Name of the device that has the specified device ID. 
	 * Null is returned when a device with the same device ID does not exist. 
	 */
	public String getDeviceName(int deviceID) {
		Device device = getDevice(deviceID);
		return (device == null) ? null : device.getName();
	}

	/**
	 * Acquires the device type of the designated device from the device list. 
	 * 
	 * @param deviceID Device ID value
	 * @return Type of the device that has the specified device ID. 
	 * Null is returned when such a device does not exist. 
	 */
	public String getDeviceType(int deviceID) {
		Device device = getDevice(deviceID);
		return (device == null) ? null : device.getType();
	}

	/**
	 * Acquires the device ID of the device specified by the device type and device name 
	 * from the device list. 
	 * 
	 * @param type Device type to acquire
	 * @param name Device name to acquire
	 * @return Device ID of the device specified by "type" and "name". 
	 * -1 is returned when a device specified by the device type of "type" and 
	 * the device name of "name" does not exist. 
	 */
	public int getDeviceID(String type, String name) {
		int id = -1;
		checkDeviceTypeAndName(type, name);
		for(int i = 0; (i < devices.size()) && (id < 0); i++) {
			Device device = (Device)devices.elementAt(i);
			// A device matches only when both name and type match.
			if(name.equals(device.getName()) && type.equals(device.getType())) {
				id =  device.getID();
			}
		}
		return id;
	}

	/**
	 * Initializes the device list. After initialization, the following records are added by default. 
	 * Device ID: DEVICE_ID_FELICA, Device type: FeliCa, Device name: R/W 
	 * Device ID: DEVICE_ID_DISPLAY, Device type: Generic, Device name: Display 
	 * 
	 * @throws DeviceException Occurs when an online or activation process is running. 
	 */
	public void clearDeviceList() {
		if(isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		internalClearDeviceList();
	}
	
	/**
	 * Initializes the device list internally. After initialization, 
	 * the following records are added by default. 
	 * Device ID: DEVICE_ID_FELICA, Device type: FeliCa, Device name: R/W 
	 * Device ID: DEVICE_ID_DISPLAY, Device type: Generic, Device name: Display 
	 */
	void internalClearDeviceList() {
		devices.removeAllElements();
		// The built-in IDs 1 and 2 are below 0x1000, so they never clash with added IDs.
		devices.addElement(new Device(DEVICE_ID_FELICA, "FeliCa", "R/W"));
		devices.addElement(new Device(DEVICE_ID_DISPLAY, "Generic", "Display"));
	}

	/**
	 * Sets the listener notified when the online process finishes. 
	 * @param listener Specify an object that implements OnlineListener, 
	 * or null to remove the existing listener. 
	 * @throws DeviceException Occurs when an online or activation process is running. 
	 */
	public void setOnlineListener(OnlineListener listener) {
		// The listener can only be changed while no process is running; start() requires it to be
		// non-null.
		if(isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		this.listener = listener;
	}
}
