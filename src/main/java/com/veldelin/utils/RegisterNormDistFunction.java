/*
 * Evaluates a normal distribution for Apache POI formula evaluation: arguments become numbers and
 * go to Commons Math's NormalDistribution, with timing printed to standard output.
 */
package com.veldelin.utils;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.poi.ss.formula.LazyRefEval;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.Function;

@Deprecated
public class RegisterNormDistFunction   implements Function {

    @Override
    public ValueEval evaluate(ValueEval[] args, int srcRowIndex, int srcColumnIndex) {
        System.out.println("rowIndex:" + srcRowIndex + " colIndex:" + srcColumnIndex);
        final long time1 = System.currentTimeMillis();

            // Arguments that are not numbers, booleans or references to a number stay 0.0. For a
            // LazyRefEval only inner index 0 is read, and a boolean counts as 1 or 0.
            double[] valueArr = new double[args.length];
            for (int i = 0; i < args.length; i++) {
                ValueEval v = args[i];

                if (v instanceof  LazyRefEval) {
                    LazyRefEval lazyRefEval = (LazyRefEval) v;
                    if (lazyRefEval.getInnerValueEval(0) instanceof NumberEval) {
                        valueArr[i] = ((NumberEval) lazyRefEval.getInnerValueEval(0)).getNumberValue();
                    }
                } else if (v instanceof NumberEval) {
                    NumberEval numberEval = (NumberEval) v;
                    valueArr[i] = numberEval.getNumberValue();
                } else if (v instanceof BoolEval) {
                    BoolEval boolEval = (BoolEval)v;
                    valueArr[i] = boolEval.getNumberValue();
                }
            }

            // Needs at least four arguments: x, mean, standard deviation, and the cumulative flag.
            // A non-zero flag gives the cumulative probability, zero the density. A standard
            // deviation of zero or less makes the constructor throw.
            NormalDistribution normalDistribution = new NormalDistribution(valueArr[1],valueArr[2]);
            // For x 0, mean 0, deviation 1: flag 1 gives 0.5 and flag 0 about 0.3989.
            final double result = valueArr[3] != 0 ? normalDistribution.cumulativeProbability(valueArr[0]) : normalDistribution.density(valueArr[0]);
            final long time2 = System.currentTimeMillis();
        // Integer division in whole seconds, so a run under 1000 ms prints 0.
        System.out.println(String.format("计算正态分布时间：%sS", (time2 - time1)/1000) );
            return new NumberEval(result);

    }
}
