/*
 * Calls autoLoadDM.TimerCallByAutoLoadTh about every 100 ms until LoopF is cleared, then sets
 * EndF.
 */
package lanlezo;

class TAutoLoadTh extends Thread {

	volatile boolean LoopF = true;
	volatile boolean EndF = false;
	AutoLoadDM autoLoadDM;

	public void run() {
		while (LoopF) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			autoLoadDM.TimerCallByAutoLoadTh();
		}
		EndF = true;
	}
}
