package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (see README): runs the app on the phone that Phone plays under Robolectric, with the
 * commands read from standard input. Not a test: surefire does not pick this name up.
 */
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The app's timer and SNMP threads would keep the process alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
