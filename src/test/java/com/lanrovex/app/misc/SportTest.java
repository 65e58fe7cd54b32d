package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;

import com.lanrovex.app.utils.Sport;

import org.junit.Test;

public class SportTest {

	@Test
	public void caloriesGrowWithWeightAndSteps() {
		// 60 kg: 60/200 per step, and for 100 steps (pace 50) the factor 0.9 on top.
		assertEquals(300, Sport.KcalMethod1(60, 1000));
		assertEquals(27, Sport.KcalMethod2(60, 100));
	}
}
