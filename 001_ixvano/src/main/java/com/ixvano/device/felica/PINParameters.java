package com.ixvano.device.felica;

/**
 * The abstract super class of the parameters for PIN operations of the internal FeliCa card:
 * ChangePINParameters, InputPINParameters and EnablePINParameters. Only services whose keys are
 * controlled by a PIN can be added, and a PIN is an unsigned 32-bit value stored big-endian.
 */
public abstract class PINParameters extends OfflineParameters {
    /** Largest PIN value, the largest unsigned 32-bit value. */
    private static final long MAX_PIN = 0xffffffffL;

    /**
     * Instantiates the PIN parameters.
     * @param type Kind of PIN operation: 0 change, 1 input, 2 enable; the subclass returns the
     * same value from getType().
     */
    PINParameters(int type) {
        // The type is not stored here. Each subclass must return the same value from getType(),
        // because executePIN() picks the command from it.
        super();
    }

    /**
     * Returns the kind of PIN operation, used by Felica.executePIN() to choose the command.
     * @return 0 change PIN, 1 input PIN, 2 enable or disable PIN.
     */
    abstract int getType();

    /**
     * Accepts only the service types whose keys are controlled by a PIN.
     * @param serviceType Service type (low 6 bits of the service code).
     * @throws IllegalArgumentException If the service type is not a PIN service type.
     */
    void checkServiceType(int serviceType) {
        // Only the PIN-controlled service types listed here pass. Every other value goes to
        // default and is rejected, including the same kinds of service without PIN control.
        switch (serviceType) {
        case Service.TYPE_PIN_AREA:
        case Service.TYPE_PIN_AREA_NO_SUB:
        case Service.TYPE_PIN_RANDOM_READ_WRITE:
        case Service.TYPE_PIN_RANDOM_READ_WRITE_NO_SECURITY:
        case Service.TYPE_PIN_RANDOM_READ_ONLY:
        case Service.TYPE_PIN_RANDOM_READ_ONLY_NO_SECURITY:
        case Service.TYPE_PIN_CYCLIC_READ_WRITE:
        case Service.TYPE_PIN_CYCLIC_READ_WRITE_NO_SECURITY:
        case Service.TYPE_PIN_CYCLIC_READ_ONLY:
        case Service.TYPE_PIN_CYCLIC_READ_ONLY_NO_SECURITY:
        case Service.TYPE_PIN_PURSE_DIRECT:
        case Service.TYPE_PIN_PURSE_DIRECT_NO_SECURITY:
        case Service.TYPE_PIN_PURSE_CASHBACK_DECREMENT:
        case Service.TYPE_PIN_PURSE_CASHBACK_DECREMENT_NO_SECURITY:
        case Service.TYPE_PIN_PURSE_DECREMENT_ONLY:
        case Service.TYPE_PIN_PURSE_DECREMENT_ONLY_NO_SECURITY:
        case Service.TYPE_PIN_PURSE_READ_ONLY:
        case Service.TYPE_PIN_PURSE_READ_ONLY_NO_SECURITY:
            break;
        default:
            throw new IllegalArgumentException("Invalid service code");
        }
    }

    /**
     * Checks that a PIN fits in the 4 bytes it is stored in.
     * @param pin PIN value.
     * @throws IllegalArgumentException If the PIN is negative or larger than 0xFFFFFFFF.
     */
    void checkPINValue(long pin) {
        // A long is needed because an int cannot hold PINs above 0x7FFFFFFF. 0 and 0xFFFFFFFF
        // (4294967295) pass, while -1 and 4294967296 are rejected.
        if ((pin < 0) || (MAX_PIN < pin)) {
            throw new IllegalArgumentException("Invalid PIN");
        }
    }
}
