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
        case Service.TYPE_RANDOM_READ_WRITE_NO_SECURITY:   // 001001
            if (data.getDataType() != 0) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        // Service code 0x0d accepts only data type 0 and block 0. A wrong data type is reported
        // before a wrong block number.
        case Service.TYPE_CYCLIC_READ_WRITE_NO_SECURITY:   // 001101
            if (data.getDataType() != 0) {
                throw new IllegalArgumentException("Invalid data type");
            }
            if (0x00 != blockNo) {
                // For Service Code 0x000d, specify block number to 0
                throw new IllegalArgumentException("Invalid block number");
            }
            break;

        case Service.TYPE_PURSE_DIRECT_NO_SECURITY:   // 010001
            if (data.getDataType() != 3) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        // Service code 0x13 accepts data types 1 or 2, and 0x15 accepts only type 2. This differs
        // from 0x11, which needs type 3.
        case Service.TYPE_PURSE_CASHBACK_DECREMENT_NO_SECURITY:   // 010011
            if ((data.getDataType() != 1) && (data.getDataType() != 2)) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        case Service.TYPE_PURSE_DECREMENT_ONLY_NO_SECURITY:   // 010101
            if (data.getDataType() != 2) {
                throw new IllegalArgumentException("Invalid data type");
            }
            break;

        default:
            throw new IllegalArgumentException("Invalid service code");
        }
    }

    /**
     * The argument is the service type, the low 6 bits of the code, as passed by checkParameter.
     */
    void checkServiceType(int serviceType) {
        // Only service types 0x09, 0x0d, 0x11, 0x13 and 0x15 can be written.
        switch(serviceType) {
        case Service.TYPE_RANDOM_READ_WRITE_NO_SECURITY:
        case Service.TYPE_CYCLIC_READ_WRITE_NO_SECURITY:
        case Service.TYPE_PURSE_DIRECT_NO_SECURITY:
        case Service.TYPE_PURSE_CASHBACK_DECREMENT_NO_SECURITY:
        case Service.TYPE_PURSE_DECREMENT_ONLY_NO_SECURITY:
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
            return Block.ACCESS_MODE_WRITE_EXCEPT_CASHBACK;
        } else {
            return Block.ACCESS_MODE_WRITE_CASHBACK;
        }
    }

}
