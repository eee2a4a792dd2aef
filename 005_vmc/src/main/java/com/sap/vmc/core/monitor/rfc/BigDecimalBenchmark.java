package com.sap.vmc.core.monitor.rfc;

import java.math.BigDecimal;

/**
 * Benchmark<br>
 */
public class BigDecimalBenchmark implements Runnable {

    // Variables for BigDecimal benchmark

    BigDecimal t,   t1, t2, x, x1, x2, x3, x4, y;
    /**
     * This holds four elements, and Section 6 writes to e1[l-2] and e1[k-2], so that section
     * depends on k and l staying in the range 2 to 5.
     */
    BigDecimal [] e1 = new BigDecimal [4];
    BigDecimal [] z  = new BigDecimal [1];

    /**
     * All counters are instance fields rather than locals, so one instance must not run
     * benchmark() from two threads at once.
     */
    int i, j, k, l, n1, n11, n2, n3, n6, n7, n8, n9, numberOfRuns, scale, thread;

    /**
     * Number of runs:<br>
     * <br>
     * The initialisation of this value has to be higher than 0 to
     * get relevant results. ( ie. 32 )<br>
     */
    public BigDecimalBenchmark(int numberOfRuns, int scale) {
        this.numberOfRuns = numberOfRuns;
        this.scale = scale;
    }

    public BigDecimalBenchmark(int numberOfRuns, int scale, int thread) {
        this.numberOfRuns = numberOfRuns;
        this.scale = scale;
        this.thread = thread;
    }

    /**
     * Return a benchmark result as string
     * @param numberOfRuns number of benchmark runs
     * @param scale scale used for the BigDecimal divisions
     * @return the formatted benchmark report
     */
    public static String benchmark(int numberOfRuns, int scale) {
        StringBuffer stringBuffer = new StringBuffer();
        // The lines end in CRLF regardless of the platform's own line separator.
        stringBuffer.append("BigDecimal benchmark 1.0 from 2012-11-19\r\n");
        stringBuffer.append("  Number of runs - ").append(numberOfRuns).append("\r\n");
        stringBuffer.append("  Benchmark").append("\r\n");
        long startTime = System.currentTimeMillis();
        BigDecimalBenchmark whetstone = new BigDecimalBenchmark(numberOfRuns, scale);
        // Despite its name, this variable holds the averaged rating, not a time.
        double benchmark = whetstone.benchmark();
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        stringBuffer.append("    ").append((int) benchmark).append(" BDBIPS in ").append(showDuration(time)).append("\r\n");
        return stringBuffer.toString();
    }

    public static void start(String[] arguments) {
        int numberOfThreads = 0;
        int numberOfRuns = 32;
        int scale = 10;
        // Special for Benchmark as Java-Application
        if (arguments.length == 1) {
            numberOfRuns = Integer.parseInt(arguments[0]);
        }
        if (arguments.length == 2) {
            numberOfThreads = Integer.parseInt(arguments[0]);
            numberOfRuns = Integer.parseInt(arguments[1]);
        }
        if (arguments.length == 3) {
            numberOfThreads = Integer.parseInt(arguments[0]);
            numberOfRuns = Integer.parseInt(arguments[1]);
            scale = Integer.parseInt(arguments[2]);
        }

        System.out.println("BigDecimal benchmark 1.0 from 2012-11-19");
        if (numberOfThreads > 0) {
            System.out.println("  Number of threads - " + numberOfThreads);
            System.out.println("  Number of runs    - " + numberOfRuns);
            System.out.println("  Scale             - " + scale);
            System.out.println("  Benchmarks");
            Thread thread;

            for (int i = 1; i <= numberOfThreads; i++) {
                // Each thread gets its own instance, because the benchmark state lives in instance
                // fields and cannot be shared.
                thread = new Thread(new BigDecimalBenchmark(numberOfRuns,scale,i));
                thread.start();
            }
        } else {
            System.out.println("  Number of runs - " + numberOfRuns);
            System.out.println("  Scale          - " + scale);
            System.out.println("  Benchmark");
            long startTime = System.currentTimeMillis();
            BigDecimalBenchmark whetstone = new BigDecimalBenchmark(numberOfRuns,scale);
            double benchmark = whetstone.benchmark();
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            System.out.println("    " + (int) benchmark + " BDBIPS in "
                        + showDuration(time));
        }
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        // A fresh instance is created so this thread's run does not share fields with the Runnable
        // that started it.
        BigDecimalBenchmark whetstone = new BigDecimalBenchmark(numberOfRuns, scale);
        double benchmark = whetstone.benchmark();
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        System.out.println("    " + (int) benchmark + " BDBIPS in "
                    + showDuration(time) + " (" + thread + ")");
    }

    /**
     * Reformat time duration (in milliseconds) in [dd] days, [hh] hours, [mm]
     * minutes and [ss] seconds<br>
     *
     * @param duration the time duration in milliseconds to be reformatted
     * @return formatted string
     */

    public static String showDuration(long duration) {
        // Convert duration from milliseconds to seconds
        long dur = duration / 1000;
        long d = 0;
        long h = 0;
        long m = 0;

        // Format date per days
        StringBuffer stringBuffer = new StringBuffer();
        // Whole units are removed by repeated subtraction. For example, 90061 s becomes 1 day, 1
        // hr, 1 min and 1 s.
        while (dur >= 86400) {
            dur = dur - 86400;
            d++; // days
        }
        while (dur >= 3600) {
            dur = dur - 3600;
            h++; // hours
        }
        while (dur >= 60) {
            dur = dur - 60;
            m++; // minutes
        }
        // Zero units are left out, so any duration under one second produces an empty string.
        if (d != 0)
            if (d == 1) {
                stringBuffer.append(d).append(" day ");
            } else {
                stringBuffer.append(d).append(" days ");
            }
        if (h != 0)
            if (h == 1) {
                stringBuffer.append(h).append(" hr ");
            } else {
                stringBuffer.append(h).append(" hrs ");
            }
        if (m != 0)
            stringBuffer.append(m).append(" min ");
        if (dur != 0)
            stringBuffer.append(dur).append(" s");
        // Return formatted string
        return stringBuffer.toString();
    }

    // ----------------------------------------------------------
    // Benchmark for BigDecimal Whetstone
    // ----------------------------------------------------------

    /**
     * Execute Java Benchmark:<br>
     * Runs the calculation numberOfRuns times and averages the ratings.<br>
     * <br>
     * @return the averaged benchmark rating
     */

    public double benchmark() {

      double timeRes = 0.0;
      double sum = 0.0;

      for ( int i = 1; i <= numberOfRuns; i++ ) {

          double time = calculate();
          // If a run finishes within the clock's resolution, time is 0 and this gives Infinity,
          // which makes the final rating Infinity as well.
          timeRes = 1 / time;
          sum += timeRes;
      }
      // This averages runs per millisecond and scales by one million. For example, 32 runs of 4 ms
      // each give 1e6 * 8 / 32 = 250000.
      return ((( 1000000.0 * sum ) / numberOfRuns ));
    }


    // ----------------------------------------------------------
    // Benchmark Implementation for BigDecimal Whetstone
    // ----------------------------------------------------------

    /**
     * Execute Benchmark:<br>
     * These are only one iteration of the benchmark. It will be fired several
     * times.
     *
     * @return elapsed time of the calculation in milliseconds
     */
    public double calculate() {
        double millis = 0;
        long  startTime,endTime;

        // The double constructor keeps the exact binary value of the double, not the decimal
        // literal, so these operands carry long digit expansions.
        t  = new BigDecimal (0.499975);
        t1 = new BigDecimal (0.50025);
        t2 = new BigDecimal (2.0    );

        // ------------------------------------------------
        // Loop counts of the sections
        // ------------------------------------------------

        n1  = 16;
        n2  = 32;
        n3  = 2;

        // ------------------------------------------------
        // Section 6, Integer arithmetic
        // ------------------------------------------------

        n6  =  16384;

        // ------------------------------------------------
        // Section 7, Trigonometric functions
        // ------------------------------------------------

        n7  = 16;

        // ------------------------------------------------
        // Section 8, Procedure calls
        // ------------------------------------------------

        n8  =  256;

        // ------------------------------------------------
        // Section 9, Array references
        // ------------------------------------------------

        n9  = 16384;

        // ------------------------------------------------
        // Section 10, Standard functions
        // ------------------------------------------------

        n11 =    32;

        startTime=System.currentTimeMillis();

    // Section 1, Simple identifiers

        x1 = new BigDecimal(1.0);
        x2 = new BigDecimal(-1.0);
        x3 = x2;
        x4 = x2;

        for (i=1; i<=n1; i++) {

            // The multiplications have no rounding, so the scale of the operands grows with each
            // iteration. That growth is part of the work being measured.
            x1 = ((x1.add(x2).add(x3)).subtract(x4)).multiply(t);
            x2 = ((x1.add(x2)).subtract(x3)).add(x4).multiply(t);
            x3 = ((x1.subtract(x2)).add(x3)).add(x4).multiply(t);
            x4 = ((x1.negate().add(x2)).add(x3)).add(x4).multiply(t);
        }

    // Section 2, Simple arithmetic loop
        e1[0] = new BigDecimal(1.0);
        e1[1] = e1[2] = e1[3] = new BigDecimal(-1.0);

        for (i=1; i<=n2; i++) {

            e1[0] = ((e1[0].add(e1[1]).add(e1[2])).subtract(e1[3])).multiply(t);
            e1[1] = ((e1[0].add(e1[1])).subtract(e1[2])).add(e1[3]).multiply(t);
            e1[2] = ((e1[0].subtract(e1[1])).add(e1[2])).add(e1[3]).multiply(t);
            e1[3] = ((e1[0].negate().add(e1[1])).add(e1[2])).add(e1[3]).multiply(t);
        }

    // Section 3, Array as parameter

        for (i=1; i<=n3; i++) pa(e1,scale);

        // Section 6, Integer arithmetic
        j=1;
        k=2;
        l=3;

        for (i=1; i<=n6; i++) {

            // With j=1, k=2, l=3 these updates keep j=1, k=2, l=3 on every pass, so the indices
            // used below are always 1 and 0.
            j=j*(k-j)*(l-k);
            k=l*k-(l-j)*k;
            l=(l-k)*(k+j);

            e1[l-2]=new BigDecimal((double) (j+k+l));
            e1[k-2]=new BigDecimal((double) (j*k*l));
        }

    // Section 7, Trigonometric functions

        x=y=new BigDecimal(0.5);

        for (i=1; i<=n7; i++) {
            // The trigonometric work is done in double; BigDecimal only wraps the result here.
            x = new BigDecimal(t.doubleValue()*Math.atan(t2.doubleValue()*Math.sin(x.doubleValue())*Math.cos(x.doubleValue())/(Math.cos(x.add(y).doubleValue())+Math.cos(x.subtract(y).doubleValue())-1.0)));
            y = new BigDecimal(t.doubleValue()*Math.atan(t2.doubleValue()*Math.sin(y.doubleValue())*Math.cos(y.doubleValue())/(Math.cos(x.add(y).doubleValue())+Math.cos(x.subtract(y).doubleValue())-1.0)));
        }


    // Section 8, Procedure calls
        z[0] = new BigDecimal(1.0);
        x=y=z[0];

        for (i=1; i<=n8; i++) {

            // Java passes arguments by value, so p3's changes to x and y are not visible here;
            // only z[0] changes.
            p3(x,y,z,scale);
        }

    // Section 9, Array references
        j=0;
        k=1;
        l=2;
        e1[0] = new BigDecimal(1.0);
        e1[1] = new BigDecimal(2.0);
        e1[2] = new BigDecimal(3.0);

        for (i=1; i<=n9; i++) p0();


    // Section 10, Standard functions
        x = new BigDecimal(0.75);

        for (i=1; i<=n11; i++) {
            // Math.log of a nonpositive value gives NaN, and new BigDecimal(NaN) would throw
            // NumberFormatException. The input stays positive because it starts at 0.75 and exp
            // always returns a positive value.
            x = new BigDecimal(Math.sqrt(Math.exp(Math.log(x.doubleValue())/t1.doubleValue())));
        }
        endTime=System.currentTimeMillis();
        millis = endTime-startTime;
        return(millis);
    }

    /**
     * Procedure called by Section 9 of the calculate() method
     */
    private void p0() {
        // With j=0, k=1, l=2 the third assignment copies the value just moved into e1[0], so e1[0]
        // and e1[2] end up holding the same value.
        e1[j] = e1[k];
        e1[k] = e1[l];
        e1[l] = e1[j];
    }

    /**
     * Procedure called by Section 8 of the calculate() method
     */
    private void p3(BigDecimal x, BigDecimal y, BigDecimal[] z, int scale) {
        x = t.multiply(x.add(y));
        y = t.multiply(x.add(y));
        // Dividing with a fixed scale and rounding bounds the result, where a plain divide could
        // throw on a non-terminating expansion.
        z[0] = (x.add(y)).divide(t2, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Procedure called by Section 3 of the calculate() method
     */
    private void pa(BigDecimal[] e, int scale) {
        // This loop runs its body exactly six times.
        for (int j = 0;;) {

            e[0] = ((e[0].add(e[1]).add(e[2])).subtract(e[3])).multiply(t);
            e[1] = ((e[0].add(e[1])).subtract(e[2])).add(e[3]).multiply(t);
            e[2] = ((e[0].subtract(e[1])).add(e[2])).add(e[3]).multiply(t);
            // Only this step divides with a scale, which limits how far the scale of e[3] can
            // grow.
            e[3] = (((e[0].negate().add(e[1])).add(e[2])).add(e[3])).divide(t2, scale,
                        BigDecimal.ROUND_HALF_UP);
            if (++j < 6)
              continue;

            break;
        }
    }
}
