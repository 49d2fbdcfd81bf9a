/*
 * Tests BarrierConprRunner using small Bench methods that log each call's arguments and thread
 * name into a shared queue, while System.out is swapped to capture the printed report. The tests
 * check warm-up order, per-run thread grouping, report format and time-unit scaling. They also
 * check that exceptions thrown in either phase surface as RuntimeException.
 */
package dalteno.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalteno.BenchmarkDescriptor;
import dalteno.BenchmarkMethodDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;

public class BarrierConprRunnerTest {

	/**
	 * Static so calls from any Bench instance land in one place, and concurrent because worker
	 * threads add to it simultaneously. Tests that read it clear it first.
	 */
	static final Queue<String> calls = new ConcurrentLinkedQueue<>();

	public static class Bench {
		public void a( int nTimes, int nThreads ){ calls.add( "a " + nTimes + " " + nThreads + " " + Thread.currentThread().getName() ); }
		public void b( int nTimes, int nThreads ){ calls.add( "b " + nTimes + " " + nThreads + " " + Thread.currentThread().getName() ); }
		public void sleep( int nTimes, int nThreads ) throws Exception { Thread.sleep( 30 ); }
		public void fail( int nTimes, int nThreads ){ throw new IllegalStateException(); }
		public void failInRun( int nTimes, int nThreads ){ if ( nThreads > 1 ) throw new IllegalStateException(); }
	}

	private static BenchmarkMethodDescriptor method( String name, int... nThreads ) throws Exception {
		return new BenchmarkMethodDescriptor( Bench.class.getMethod( name, int.class, int.class ), nThreads );
	}

	/**
	 * Restores System.out in finally so that a failing run still gives the console back. Returns
	 * the captured UTF-8 report.
	 */
	private static String run( int nTimes, BenchmarkMethodDescriptor... methods ) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buf, true, "UTF-8" ) );
		try {
			new BarrierConprRunner().runBenchmark( new BenchmarkDescriptor( Bench.class, Arrays.asList( methods ), nTimes ) );
		} finally {
			System.setOut( out );
		}
		return buf.toString( "UTF-8" );
	}

	@Test
	public void warmsUpThenRunsEachMethodOnItsOwnThreads() throws Exception {
		calls.clear();
		String out = run( 7, method( "a", 1, 3 ), method( "b", 2, 1 ) );
		String main = Thread.currentThread().getName();
		List<String> all = new ArrayList<>( calls );
		// There are 9 calls: one warm-up per method on the main thread, then 1+2 threads in run 0
		// and 3+1 in run 1.
		assertEquals( 9, all.size() );
		assertEquals( List.of( "a 7 1 " + main, "b 7 1 " + main ), all.subList( 0, 2 ) );
		// Threads within a run finish in any order, so each run's slice is sorted before
		// comparing. Worker names are the method name, a dash and an index.
		assertEquals( List.of( "a 7 1 a - 0", "b 7 2 b - 0", "b 7 2 b - 1" ), all.subList( 2, 5 ).stream().sorted().toList() );
		assertEquals( List.of( "a 7 3 a - 0", "a 7 3 a - 1", "a 7 3 a - 2", "b 7 1 b - 0" ), all.subList( 5, 9 ).stream().sorted().toList() );
		String duration = " Duration: [0-9.]+(ns|µs|ms)\n";
		assertTrue( out, out.matches( "Bench: Warming up \\.\\.\\.\n Starting benchmark \\.\\.\\.\n"
				+ " - Run\\[0\\] a\\(1\\), b\\(2\\)," + duration + " - Run\\[1\\] a\\(3\\), b\\(1\\)," + duration + "\n" ) );
	}

	@Test
	public void scalesTimePerIterationToItsUnit() throws Exception {
		// 30 ms of sleep over 1, 1000 and 10,000,000 iterations
		assertTrue( run( 1, method( "sleep", 1 ) ).endsWith( "ms\n\n" ) );
		assertTrue( run( 1000, method( "sleep", 1 ) ).endsWith( "µs\n\n" ) );
		assertTrue( run( 10000000, method( "sleep", 1 ) ).endsWith( "ns\n\n" ) );
	}

	@Test(expected = RuntimeException.class)
	public void throwingMethodFailsTheBenchmark() throws Exception {
		run( 1, method( "fail", 1 ) );
	}

	@Test(timeout = 5000, expected = RuntimeException.class)
	public void methodThrowingInTimedRunFailsTheBenchmark() throws Exception {
		// failInRun passes the single-thread warm-up and throws only in the two-thread timed run.
		run( 1, method( "a", 1 ), method( "failInRun", 2 ) );
	}
}
