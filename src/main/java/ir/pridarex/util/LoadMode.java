package ir.pridarex.util;

public enum LoadMode {

    /**
     * toString returns the one-letter label, so valueOf(toString()) throws. Use name() instead.
     */
    FIRST_TIME_GET_DATA("F"), END_OF_SCROLL_GET_DATA("E");

    private String label;

    /**
     * Create enums with associated label
     * param label The label associated with the Load Mode
     */
    LoadMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
           return this.label;
    }
}
