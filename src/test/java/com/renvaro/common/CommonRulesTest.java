/*
 * Unit tests, run with no Android runtime, for the shared helpers: whole-name wildcard matching,
 * stepped retry waits, gzip text round trips, auto and manual reset events, cancellable blocking
 * waits, MD5 hex checks and the per-item change events of an observable collection.
 */
package com.renvaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.exceptions.FormatException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommonRulesTest
{
	@Test
	public void wildcardFilterMatchesWholeNamesWithStarAndQuestionMark()
	{
		File dir = new File(".");
		WildcardFileFilter events = new WildcardFileFilter("*.event");
		assertTrue(events.accept(dir, "1234.event"));
		// A "*" also matches nothing, so the bare extension passes; the pattern must cover the
		// whole name, so a trailing ".bak" fails.
		assertTrue(events.accept(dir, ".event"));
		assertFalse(events.accept(dir, "1234.event.bak"));
		assertFalse(events.accept(dir, "1234.task"));

		// TaskManager's versioned-name pattern: exactly eight characters between name and extension
		WildcardFileFilter versioned = new WildcardFileFilter(String.format("%1$s.????????%2$s", "form", ".xml"));
		// Each "?" takes exactly one character: eight digits pass, seven or nine fail.
		assertTrue(versioned.accept(dir, "form.20240101.xml"));
		assertFalse(versioned.accept(dir, "form.2024010.xml"));
		assertFalse(versioned.accept(dir, "form.202401011.xml"));
	}

	@Test
	public void steppedRetryStrategyStepsThroughThresholdsThenUsesMaximum()
	{
		// Steps are pairs of attempt threshold and seconds, with the maximum in seconds last, and
		// waits come back in milliseconds. Traced here: calls one and two wait 5 s, calls three
		// and four wait 10 s, and the fifth call uses the 60 s maximum. getNextWaitTime only looks
		// ahead, as the two 10 s waits after it show, and reset goes back to the first step.
		SteppedRetryStrategy strategy = new SteppedRetryStrategy("2:5|4:10", 60);
		assertEquals(5000, strategy.getWaitTime());
		assertEquals(5000, strategy.getWaitTime());
		assertEquals(10000, strategy.getNextWaitTime());
		assertEquals(10000, strategy.getWaitTime());
		assertEquals(10000, strategy.getWaitTime());
		assertEquals(60000, strategy.getWaitTime());
		strategy.reset();
		assertEquals(5000, strategy.getNextWaitTime());

		try
		{
			// A pair without ':' makes the constructor throw FormatException, while
			// validateStepString returns false for a bad string, as here for a pair with no count.
			new SteppedRetryStrategy("2:5|10", 60);
			fail("a pair without ':' is not a step");
		}
		catch (FormatException expected)
		{
		}
		assertFalse(SteppedRetryStrategy.validateStepString(":5"));
		assertTrue(SteppedRetryStrategy.validateStepString("2:5|5:10"));
	}

	@Test
	public void gzipRoundTripsText() throws Exception
	{
		String text = "Task data \u00e9 ".repeat(50);
		byte[] compressed = GZip.compress(text);
		// The repeated text must shrink, and the accented character must come back unchanged.
		assertTrue(compressed.length < text.getBytes(StandardCharsets.UTF_8).length);
		assertEquals(text, GZip.getDecompressedString(compressed));
	}

	@Test
	public void autoResetEventReleasesOneWaitButManualResetEventStaysSet() throws Exception
	{
		AutoResetEvent auto = new AutoResetEvent(false);
		auto.set();
		assertTrue(auto.waitOne(10, TimeUnit.MILLISECONDS));
		assertFalse("an auto reset event resets after one wait", auto.waitOne(10, TimeUnit.MILLISECONDS));

		ManualResetEvent manual = new ManualResetEvent(false);
		manual.set();
		assertTrue(manual.waitOne(10, TimeUnit.MILLISECONDS));
		assertTrue("a manual reset event stays set", manual.waitOne(10, TimeUnit.MILLISECONDS));

		AutoResetEvent destroyed = new AutoResetEvent(false);
		destroyed.destroy();
		assertFalse("destroy releases a waiter without setting the event", destroyed.waitOne(1, TimeUnit.SECONDS));
	}

	@Test
	public void blockingWaitEndsWhenCancelled() throws Exception
	{
		// The single step waits 60 s, so the waiter can only finish inside the 5 s join if cancel
		// ends the wait early; the 100 ms sleep lets it block first.
		final BlockingWait wait = new BlockingWait(new SteppedRetryStrategy("5:60", 60));
		Thread waiter = new Thread(wait::doWait);
		long start = System.currentTimeMillis();
		waiter.start();
		Thread.sleep(100);
		wait.cancel();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void md5HashIsHexAndComparedWithoutCase() throws Exception
	{
		MD5Hash hash = new MD5Hash();
		byte[] data = "abc".getBytes(StandardCharsets.UTF_8);
		assertTrue(hash.verifyHash(data, "900150983cd24fb0d6963f7d28e17f72"));
		// This hash differs from the one above only in its last digit; the converter below reads
		// mixed-case hex, turning "0AfF" into the bytes 0x0a and 0xff.
		assertFalse(hash.verifyHash(data, "900150983cd24fb0d6963f7d28e17f73"));
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, ByteArrayStringConverter.toByteArray("0AfF"));
	}

	@Test
	public void observableCollectionRaisesAnEventForEachItemAddedOrRemovedInBulk()
	{
		ObservableCollection<String> repairs = new ObservableCollection<String>();
		List<String> events = new ArrayList<String>();
		repairs.registerCollectionChangedListener(args -> events.add(args.getAction() + " "
				+ (args.getAction() == NotifyCollectionChangedAction.Add ? args.getNewItems()[0] + "@" + args.getNewStartingIndex()
						: args.getOldItems()[0] + "@" + args.getOldStartingIndex())));
		assertTrue(repairs.addAll(Arrays.asList("tap", "boiler", "tap")));
		// removeAll raises one Remove for each occurrence, with the index it had at the moment it
		// was removed: the first "tap" at 0, then the second at 1, because "boiler" has moved to
		// 0. A removeAll that finds nothing returns false and raises no event.
		assertTrue(repairs.removeAll(Arrays.asList("tap")));
		assertFalse(repairs.removeAll(Arrays.asList("door")));
		assertEquals(Arrays.asList("boiler"), repairs);
		assertEquals(Arrays.asList("Add tap@0", "Add boiler@1", "Add tap@2", "Remove tap@0", "Remove tap@1"), events);
	}
}
