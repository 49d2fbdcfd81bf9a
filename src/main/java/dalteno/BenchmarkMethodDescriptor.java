/*
 * Pairs one reflected benchmark method with its thread counts, which are indexed by run number.
 */
package dalteno;

import java.lang.reflect.Method;

public class BenchmarkMethodDescriptor {

	public Method method;
	// One thread count per run
	public int[] nThreads;

	public BenchmarkMethodDescriptor( Method method, int... nThreads ){
		this.method = method;
		this.nThreads = nThreads;
	}
}
