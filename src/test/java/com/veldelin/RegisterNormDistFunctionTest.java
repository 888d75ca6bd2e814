/*
 * Checks RegisterNormDistFunction at x 7 with mean 5 and standard deviation 2, once for the
 * density and once for the cumulative probability, both against closed-form values.
 */
package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.junit.jupiter.api.Test;

import com.veldelin.utils.RegisterNormDistFunction;

@SuppressWarnings("deprecation")
class RegisterNormDistFunctionTest {

    private static double evaluate(BoolEval cumulative) {
        // Arguments are x, mean, standard deviation and the cumulative flag, with row and column 0
        // passed as the evaluating cell.
        ValueEval result = new RegisterNormDistFunction().evaluate(new ValueEval[]{
                new NumberEval(7), new NumberEval(5), new NumberEval(2), cumulative}, 0, 0);
        return ((NumberEval) result).getNumberValue();
    }

    @Test
    void evaluateGivesTheDensityOrTheCumulativeProbabilityAtX() {
        // density of N(5, 2) at 7: exp(-1/2) / (2 * sqrt(2 * pi))
        assertEquals(Math.exp(-0.5) / (2 * Math.sqrt(2 * Math.PI)), evaluate(BoolEval.FALSE), 1e-12);
        // P(X <= 7) for N(5, 2) is the standard normal's value at 1
        assertEquals(0.8413447460685429, evaluate(BoolEval.TRUE), 1e-12);
    }
}
