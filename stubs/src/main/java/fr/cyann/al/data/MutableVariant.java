// Stand-in for the host's script runtime: a null, number, boolean or string value.
package fr.cyann.al.data;

public class MutableVariant {

    private final Object value;

    public MutableVariant() {
        value = null;
    }

    public MutableVariant(double value) {
        this.value = value;
    }

    public MutableVariant(int value) {
        this((double) value);
    }

    public MutableVariant(boolean value) {
        this.value = value;
    }

    public MutableVariant(String value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public double getNumber() {
        return value instanceof Double ? (Double) value : 0;
    }

    /**
     * A whole number is written without a fraction, so 80.0 gives "80"; null gives "nil".
     */
    public String getString() {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "nil" : value.toString();
    }
}
