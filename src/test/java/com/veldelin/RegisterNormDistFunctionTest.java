package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.junit.jupiter.api.Test;

import com.veldelin.utils.RegisterNormDistFunction;

@SuppressWarnings("deprecation")
class RegisterNormDistFunctionTest {

    @Test
    void evaluateGivesTheNormalDensityAtX() {
        ValueEval result = new RegisterNormDistFunction().evaluate(new ValueEval[]{
                new NumberEval(7), new NumberEval(5), new NumberEval(2), new NumberEval(1e-9)}, 0, 0);
        // density of N(5, 2) at 7: exp(-1/2) / (2 * sqrt(2 * pi))
        assertEquals(Math.exp(-0.5) / (2 * Math.sqrt(2 * Math.PI)), ((NumberEval) result).getNumberValue(), 1e-12);
    }
}
