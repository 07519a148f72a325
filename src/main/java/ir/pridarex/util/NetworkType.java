package ir.pridarex.util;

/**
 * Internet connection type enum
 * 
 *    Wifi network type
 *    Gprs network type
 *    No connection type
 * 
 */
public enum NetworkType {

    /**
     * toString returns the one-letter label, so valueOf(toString()) throws. Use name() to
     * round-trip.
     */
    WIFI("W"), GPRS("G"), NONETWORK("N");

    private String label;

    /**
     * Create enums with associated label        
     * param label The label associated with the Network Type
     */
    NetworkType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
           return this.label;
    }
}
