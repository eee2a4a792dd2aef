package com.sap.vmc.profiling.memory;

/**
 * Splits ages into ranges of width unit below limit, with one catch-all range at the end.
 */
public class AgeSpace {
    public final int unit;
    public final int limit;


    public AgeSpace() {
        this(10);
    }


    public AgeSpace(int unit) {
        /**
         * Last defined age range is 0-<limit age>, all higher values are put into
         * age range limit_age-MAX_AGE.
         */
        this(unit, 100);
    }


    public AgeSpace(int unit, int limit) {
        // These asserts run only when assertions are enabled; otherwise bad values reach
        // getAgeRanges unchecked.
        assert(unit > 0);
        assert(limit > unit);
        this.unit = unit;
        this.limit = limit;
    }

    /**
     * Return the age ranges specified by <code>unit</code> and <code>limit</code>.
     *
     * @return the age ranges specified by <code>unit</code> and <code>limit</code>.
     */
    public AgeRange[] getAgeRanges() {
        // Integer division drops any remainder: unit 30 with limit 100 gives 3 ranges, 0-29, 30-59
        // and 60-89, and the last range then starts at 90, not 100.
        final int rangeCount = this.limit / this.unit;
        // The extra slot holds the open-ended range from the last lower limit up to MAX_AGE.
        final AgeRange[] ageRanges = new AgeRange[rangeCount + 1];
        int currentLower = 0;
        for (int i = 0; i < rangeCount; i++) {
            ageRanges[i] = new AgeRange(currentLower, currentLower + this.unit - 1);
            currentLower += this.unit;
        }
        // With unit 10 and limit 100, this yields 0-9 through 90-99 and then 100-MAX_AGE.
        ageRanges[ageRanges.length - 1] = new AgeRange(currentLower, AgeRange.MAX_AGE);

        return ageRanges;
    }
}
