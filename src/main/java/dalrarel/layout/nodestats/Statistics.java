package dalrarel.layout.nodestats;

/** Statistics over running sums. */
final class Statistics {
  private Statistics() {
  }

  /** The population variance from a count, a sum and a sum of squares; 0 for no values. */
  static double variance(int count, long sum, long sumOfSquares) {
    if (count == 0) {
      return 0.0;
    }
    double mean = (double) sum / count;
    // Mean of squares minus squared mean: values 1 and 3 give 10 / 2 - 2 * 2 = 1.
    return (double) sumOfSquares / count - mean * mean;
  }
}
