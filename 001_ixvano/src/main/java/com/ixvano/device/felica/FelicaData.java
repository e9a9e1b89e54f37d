package com.ixvano.device.felica;

/**
 * The abstract super class of the data held in one block of a FeliCa card, such as DirectData
 * and the PurseData classes. Each subclass passes its data type to the constructor:
 * 0 direct data, 1 purse cash-back data, 2 purse decrement data, 3 purse direct data.
 */
public abstract class FelicaData {
    /** Data type given by the subclass. */
    private int dataType;

    /**
     * Instantiates the data with its type.
     * @param type Data type, 0 to 3.
     */
    FelicaData(int type) {
        // The type is fixed here; the field is private and has no setter, so it cannot change
        // afterwards.
        dataType = type;
    }

    /**
     * Returns the data type, which WriteParameters matches against the service type.
     * @return 0 direct data, 1 cash-back, 2 decrement or 3 purse direct data.
     */
    public int getDataType() {
        // This is the value the subclass passed to the constructor.
        return dataType;
    }

    /**
     * Returns the 16 bytes written to the block.
     * Package-private, so that the purse classes can implement it with default access.
     * @return Block data.
     */
    abstract byte[] getBytes();
}
