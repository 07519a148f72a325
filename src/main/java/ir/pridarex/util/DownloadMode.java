package ir.pridarex.util;

/**
 * Indicates the purpose a download check is made for.
 */
public enum DownloadMode {

    /**
     * toString returns the one-letter label, so valueOf(toString()) throws. Use name() to
     * round-trip.
     */
    FOR_DOWNLOAD("D"), FOR_CHECK_UPDATE_PROGRAMS("U"), FOR_LOAD_LISTS("L");

    private String label;

    /*
     * Create enums with associated label        
     * param label The label associated with the Download Type
     */
    DownloadMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
           return this.label;
    }
}
