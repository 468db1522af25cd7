package app.time;

import org.joda.convert.ToString;

public abstract class AbstractFormattedInstant extends AbstractInstant {

    @ToString
    @Override
    public final String toString() {
        return super.toString();
    }

    /**
     * Output the date time in the specified format.
     *
     * @param pattern the specified format
     * @return the formatted string
     */
    public final String formatWith(String pattern) {
        return cc.a_2.a(pattern).b(this);
    }

}
