package com.ixvano.device.felica;

/**
 * WriteParameters class sets FeliCa commands, data and parameters for writing to the FeliCa card.
 */
public final class WriteParameters extends OfflineParameters {


    /**
     * The maximum number of service blocks to write data with one WriteParameters instance.
     */
    static final int MAX_WRITE_BLOCKS = 8;

    /**
     * Adds a service block for writing to a FeliCa card.
     * @param serviceCode The service code of FeliCa.
     * @param blockNo The block number of FeliCa.
     * @param data The write FeliCa data.
     * @return Index number of the added block.
     * @throws NullPointerException The specified data is null.
     * @throws IllegalArgumentException The specified service code does not match FeliCa commands. The specified service code and data type do not match.
     */
    public int add(int serviceCode, int blockNo, FelicaData data) {

        checkParameter(serviceCode, blockNo, data);

        // delegate the operation to super class
        return super.add(serviceCode, blockNo, data);
    }


    /**
     * The data must be non-null before any other check runs. The general service and block checks
     * then run before the type-specific rules.
     */
    void checkParameter(int serviceCode, int blockNo, FelicaData data) {
        if (data == null) {
            throw new NullPointerException();
        }

        checkParameter(serviceCode, blockNo);

        // The required data type depends on the lower 6 bits of the service code.
        switch(serviceCode & 0x3F) {
        // Service code 0x09 accepts only data type 0.
        case 0x9:   // 001001
            if (data.getDataType() != 0) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        // Service code 0x0d accepts only data type 0 and block 0. A wrong data type is reported
        // before a wrong block number.
        case 0xd:   // 001101
            if (data.getDataType() != 0) {
                throw new IllegalArgumentException("Invalid data type");
            }
            if (0x00 != blockNo) {
                // For Service Code 0x000d, specify block number to 0
                throw new IllegalArgumentException("Invalid block number");
            }
            break;

        case 0x11:   // 010001
            if (data.getDataType() != 3) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        // Service code 0x13 accepts data types 1 or 2, and 0x15 accepts only type 2. This differs
        // from 0x11, which needs type 3.
        case 0x13:   // 010011
            if ((data.getDataType() != 1) && (data.getDataType() != 2)) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        case 0x15:   // 010101
            if (data.getDataType() != 2) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        default:
            throw new IllegalArgumentException("Invalid service code");
        }
    }

    /**
     * Unlike checkParameter, this compares the full service code, so a code with any higher bits
     * set is rejected.
     */
    void checkServiceType(int serviceCode) {
        // Only service codes 0x0009, 0x000d, 0x0011, 0x0013 and 0x0015 can be written.
        switch(serviceCode) {
        case 0x0009:
        case 0x000d:
        case 0x0011:
        case 0x0013:
        case 0x0015:
            break;
        default:
            throw new IllegalArgumentException("Invalid service code");
        }
    }


    /**
     * Data type 1 selects access mode 0x01, and every other data type selects 0x00.
     */
    int getAccessMode(FelicaData data) {
        if (data.getDataType() != 1) {
            return 0x00;
        } else {
            return 0x01;
        }
    }

}
