/*
 * Warms up each method of a test class once, then for every combination index starts each method's
 * configured number of threads on one shared test instance. Workers and the caller meet at a
 * cyclic barrier before and after invoking, its timer action stamps both trips, and the elapsed
 * time per iteration is printed.
 */
package dalteno.runner;

import dalteno.BenchmarkDescriptor;
import dalteno.BenchmarkMethodDescriptor;
import dalteno.BenchmarkRunner;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicReference;

public class BarrierConprRunner implements BenchmarkRunner {

	@Override
	public void runBenchmark(BenchmarkDescriptor desc) {
		try {
			println(desc.testClass.getSimpleName() + ": Warming up ..." );
			warmup(desc);
			println(" Starting benchmark ...");
			// The run count comes from the first method's array, but every method's array is
			// indexed by the same combination, so none may be shorter.
			int runs = desc.testMethods.get(0).nThreads.length;
			for(int i=0; i<runs; i++){
				runCombination(desc, i );
			}
			println("");
		} catch (Exception e) {
			throw new RuntimeException( e );
		}
	}

	private void warmup(BenchmarkDescriptor desc) throws Exception {
		Object testObject = desc.testClass.newInstance();
		for(BenchmarkMethodDescriptor cd : desc.testMethods ){
			cd.method.invoke( testObject, desc.nTimes, 1 );
		}
		
	}

	private void runCombination( BenchmarkDescriptor desc, int comb ) throws Exception {
		String run = " - Run[" + comb + "]";
		int nThreads = 0;
		for(BenchmarkMethodDescriptor tcd : desc.testMethods){
			nThreads += tcd.nThreads[comb];
		}
		// The calling thread is one extra party at the barrier
		final CyclicBarrier barrier;
		TimerAction timer = new TimerAction();
		// Each trip runs the timer: the go trip stamps the start and the done trip stamps the end.
		// For example, methods with 2 and 3 threads give 6 parties.
		barrier = new CyclicBarrier( nThreads+1,timer ); 
		
		Object testObject = desc.testClass.newInstance();
		final AtomicReference<Exception> failure = new AtomicReference<>();
		for(final BenchmarkMethodDescriptor tm : desc.testMethods ){
			final String methName = tm.method.getName();
			run += " " + methName + "(" + tm.nThreads[comb]+ ")," ;
			final int nThreadsPerMethod = tm.nThreads[comb];
			for(int i=0;i < nThreadsPerMethod; i++ ){
				Thread t = new Thread(){
					@Override
					public void run() {
						try {
							barrier.await(); //go
							try {
								tm.method.invoke( testObject, desc.nTimes, nThreadsPerMethod );
							} catch (Exception e) {
								// The failure is stored instead of thrown so this thread still
								// reaches the done barrier; otherwise every other party would wait
								// forever.
								failure.set( e );
							}
							barrier.await(); //done
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					};
				};
				t.setName(methName + " - " + i );
				t.start();
			}
		}
		// 2 barriers for timing measurement
		barrier.await(); //go
		barrier.await(); //done
		if ( failure.get() != null ) throw failure.get();
		// For example, 5,000,000 ns with nTimes of 1000 gives 5000 ns per iteration.
		long duration = timer.duration() / desc.nTimes;  
		println ( run + " Duration: " + scaleTime( duration ) );
	}
	
	private static void println( String msg ){
		System.out.println( msg );
	}


	private String scaleTime( long nanos ){
		if ( nanos < 10000d ){
			return nanos + "ns";
		} else if ( nanos < 10000000d ){
			return nanos/1000D + "µs"; 
		} else {
			return nanos/1000000D + "ms";
		}
		
	}
}
