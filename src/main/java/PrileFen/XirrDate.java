package PrileFen;

import java.util.Date;

/**
 * XIRR of dated payments by Newton's method, as a fraction (0.1 is 10%).
 */
public class XirrDate {

    /**
     * payments and days pair up by index, and days[0] is the base date.
     */
    public double Newtons_method(double guess, double[] payments, Date[] days) {
        double rate = guess;
        for (int n = 0; n < 100; n++) {
            double value = 0;
            double slope = 0;
            for (int i = 0; i < payments.length; i++) {
                // Counted in 365-day years from the first date: 01/01/2023 to 01/01/2024 is 1.0.
                double years = (days[i].getTime() - days[0].getTime()) / 86400000.0 / 365;
                value += payments[i] / Math.pow(1 + rate, years);
                // The derivative of p/(1+r)^t is -t·p/(1+r)^(t+1).
                slope -= years * payments[i] / Math.pow(1 + rate, years + 1);
            }
            double next = rate - value / slope;
            if (Math.abs(next - rate) < 1e-10) {
                return next;
            }
            rate = next;
        }
        // no convergence: the caller then takes the other formula
        return Double.POSITIVE_INFINITY;
    }
}
