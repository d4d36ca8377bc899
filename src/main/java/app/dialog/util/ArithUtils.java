package app.dialog.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for the stepper dialogs (0.1f + 1 gives 1.1, not 1.1000000238).
 */
public class ArithUtils {

    public static float add(float value, int amount) {
        return new BigDecimal(Float.toString(value)).add(BigDecimal.valueOf(amount)).floatValue();
    }

    public static float sub(float value, int amount) {
        return new BigDecimal(Float.toString(value)).subtract(BigDecimal.valueOf(amount)).floatValue();
    }
}
