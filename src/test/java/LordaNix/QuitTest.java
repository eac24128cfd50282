package LordaNix;

import static LordaNix.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17 of shared/JOBS.md, in a JVM of its own: Quit ends the MIDlet. */
public class QuitTest
{
	@Test
	public void job17Quit()
	{
		startAtMainMenu();
		press(UP, "Quit selected", () -> screens.scrollIndex == 5);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		press(FIRE, "the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
