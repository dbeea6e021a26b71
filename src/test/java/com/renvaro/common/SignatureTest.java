/*
 * Writes a one-stroke signature to its string form and reads it back through the string
 * constructor. Traced: the points (900,300) and (450,150) come back as (600,200) and (300,100),
 * two thirds of the originals, and the width and height equal the scaled extremes.
 */
package com.renvaro.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureTest
{
	@Test
	public void signatureSurvivesItsBase64BinaryForm()
	{
		Line stroke = new Line(Arrays.asList(new Point(0, 0), new Point(900, 300), new Point(450, 150)));
		Signature signature = new Signature();
		signature.addLine(stroke);

		Signature read = new Signature(signature.toString());

		assertEquals(600, read.getWidth());
		assertEquals(200, read.getHeight());
		assertEquals(1, read.getLines().size());
		assertEquals(Arrays.asList(new Point(0, 0), new Point(600, 200), new Point(300, 100)), read.getLines().get(0).getPoints());
	}
}
