/*
 * Barrier action whose first run stamps the start time and later runs the end time, in volatile
 * fields.
 */
package dalteno.runner;

final class TimerAction implements Runnable {
	
	volatile long startTime = 0;
	volatile long endTime = 0;
	
	public void run() {
		if ( startTime == 0 ){
			startTime = System.nanoTime();
		} else {
			endTime = System.nanoTime();
		}
	}
	
	public long duration(){
		return endTime - startTime;
	}
	
}
