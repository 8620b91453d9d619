package com.mellelin.emas.host;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's run (see README): launches the app as Android does, then makes the steps
 * given in the system property "steps" (separated by the unit separator, one per command-line
 * argument) and prints the screen after each. Not a test: its name keeps it out of surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		AppHost host = new AppHost();
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		System.out.println(host.screen());
		String steps = System.getProperty("steps", "");
		for (String step : steps.split("\u001f")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			host.step(step);
			System.out.println(host.screen());
		}
	}
}
