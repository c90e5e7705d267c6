/*
 * Builds pairs of experiment selectors for the A/B testing library, one pair for the test stage
 * and one for the final stage. Each ABCode reports its first constructor argument as the primary
 * code and its second as the fallback. buildCodes always passes -1 as the primary, so the entries
 * differ only in their fallback.
 */
package com.s10.camera.for_.galaxy.s10.common.abtest;

import android.support.annotation.NonNull;

import com.renvozo.library.abtesting.ExperimentSelector;

public class ABCodes {

    @NonNull
    private static ExperimentSelector[] buildCodes(int code1, int code2) {
        return new ExperimentSelector[]{
                new ABCode(-1, code1),
                new ABCode(-1, code2),
        };
    }

    public static ExperimentSelector[] getTestCodes() {
        // Order matters: AbCodeUtil.applyAbCodes treats index 0 as the first option and index 1 as
        // the second.
        return buildCodes(2945, 2944);
    }

    public static ExperimentSelector[] getFinalCodes() {
        return buildCodes(3003, 3002);
    }

    public static class ABCode implements ExperimentSelector {
        private int testCode = -1;
        private int finalCode = -1;

        public ABCode(int testCode, int finalCode) {
            this.testCode = testCode;
            this.finalCode = finalCode;
        }

        @Override
        public int getPrimaryCode() {
            return testCode;
        }

        @Override
        public int getFallbackCode() {
            return finalCode;
        }

        @Override
        public String toString() {
            return "ABCode{" +
                    "testCode=" + testCode +
                    ", finalCode=" + finalCode +
                    '}';
        }
    }
}
