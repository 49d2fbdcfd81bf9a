/*
 * A runner executes everything a BenchmarkDescriptor describes through this single method.
 */
package dalteno;

public interface BenchmarkRunner {

	void runBenchmark( BenchmarkDescriptor desc );
}
