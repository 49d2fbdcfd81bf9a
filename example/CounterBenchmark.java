/*
 * Compares the cost of AtomicLong increments against LongAdder increments under contention. Each
 * method bumps its shared counter nTimes times, and main hands both methods to BarrierConprRunner.
 */
import dalteno.BenchmarkDescriptor;
import dalteno.BenchmarkMethodDescriptor;
import dalteno.BenchmarkRunner;
import dalteno.runner.BarrierConprRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

public class CounterBenchmark {

	final AtomicLong atomic = new AtomicLong();
	final LongAdder adder = new LongAdder();

	public void atomic( int nTimes, int nThreads ){
		for(int i=0; i<nTimes; i++){
			atomic.incrementAndGet();
		}
	}

	public void adder( int nTimes, int nThreads ){
		for(int i=0; i<nTimes; i++){
			adder.increment();
		}
	}

	public static void main( String[] args ) throws Exception {
		Class<?> c = CounterBenchmark.class;
		BenchmarkRunner runner = new BarrierConprRunner();
		// Thread counts pair up by index. Run 0 puts atomic on 1 thread and adder on 2, and run 1
		// swaps them. Every call gets nTimes of 100000.
		runner.runBenchmark( new BenchmarkDescriptor( c, Arrays.asList(
				new BenchmarkMethodDescriptor( c.getMethod( "atomic", int.class, int.class ), 1, 2 ),
				new BenchmarkMethodDescriptor( c.getMethod( "adder", int.class, int.class ), 2, 1 ) ), 100000 ) );
	}
}
