/*
 * Holds show's check-box switch as text at index 0, parsed with parseBoolean.
 */
package toon.consent;

class DefaultValues {

    public String[] values() {

        /** showCheckBox */
        boolean showCheckBoxOnDialog = true;

        String[] values = new String[]{String.valueOf(showCheckBoxOnDialog)};

        return values;
    }
}
