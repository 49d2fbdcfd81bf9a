/*
 * Bundles the class under test, the descriptors of its benchmark methods and the nTimes value
 * passed to every call.
 */
package dalteno;

import java.util.List;

public class BenchmarkDescriptor {

	public Class<?> testClass;
	public List<BenchmarkMethodDescriptor> testMethods;
	public int nTimes;

	public BenchmarkDescriptor( Class<?> testClass, List<BenchmarkMethodDescriptor> testMethods, int nTimes ){
		this.testClass = testClass;
		this.testMethods = testMethods;
		this.nTimes = nTimes;
	}
}
