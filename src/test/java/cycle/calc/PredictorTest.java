/*
 * Checks the values Predictor gives each day of a range: menstrual and fertile levels, advice by
 * goal, and cycle number. It covers one recorded cycle and the calculated cycles after it. Helpers
 * build a recorded cycle at START and predict from START, so an array index equals the day within
 * the cycle. digits turns one field over a span of days into a string, so a whole span is compared
 * at once.
 */
package cycle.calc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Predictor with CycleWalker: the days of a recorded cycle and of the calculated ones.
 */
public class PredictorTest {
	/**
	 * Day number of the recorded cycle's first day.
	 */
	static final int START = 20000;

	static CycleList recorded(int length, int lut, int mnd) {
		CycleList list = new CycleList();
		list.setFirstCycle( 1, START, length );
		list.cycles[0].lut = lut;
		list.cycles[0].mnd = mnd;
		return list;
	}

	static Day[] predict(CycleList list, int days, int maxCount, int goal) {
		SearchParams p = new SearchParams( null );
		p.from = START;
		// The range is inclusive, so the array has exactly the requested number of days.
		p.to = START + days - 1;
		p.maxCount = maxCount;
		p.goal = goal;
		// Calculated cycles repeat the previous cycle instead of the template.
		p.copyCurrent = true;
		return new Predictor( list ).predict( p );
	}

	/** One digit a day: the field given by kind ('m' menstrual, 'f' fertile, 'a' advice) of days from..to. */
	static String digits(Day[] days, int from, int to, char kind) {
		String s = "";
		for ( int i = from; i <= to; ++i )
			s += kind == 'm' ? days[i].mf : kind == 'f' ? days[i].fer : days[i].adv;
		return s;
	}

	@Test
	public void menstrualFertileAndOvulationDaysOfA28_14_5Cycle() {
		Day[] days = predict( recorded( 28, 14, 5 ), 42, 0, 0 );
		// The five menstrual days fall 6,4,3,2,1. Ovulation comes 14 days before the next start,
		// at day 28 - 14 = 14, with level 6. Fertility climbs 1 to 4 over days 10-13, and day 15
		// drops to 1.
		assertEquals( "64321" + "00000000000000000000000", digits( days, 0, 27, 'm' ) );
		assertEquals( "0000000000" + "123461" + "000000000000", digits( days, 0, 27, 'f' ) );
		for ( int i = 0; i < 28; ++i )
			assertEquals( 0, days[i].cnumb );
		// no calculated cycles: the rest of the range is known to be unknown
		for ( int i = 28; i < 42; ++i ) {
			// With maxCount 0, days 28-41 belong to no cycle: cycle number -1 and all values zero.
			assertEquals( -1, days[i].cnumb );
			assertEquals( 0, days[i].mf + days[i].fer + days[i].adv );
		}
	}

	@Test
	public void ovulationIsNotBeforeTheEndOfTheMenstruation() {
		// Luteal 18 in a 20-day cycle would put ovulation at day 2, inside the menstruation. It
		// lands on day 5 instead, the first day after the five menstrual days.
		Day[] days = predict( recorded( 20, 18, 5 ), 20, 0, 0 );
		assertEquals( 6, days[5].fer );
		assertEquals( "64321", digits( days, 0, 4, 'm' ) );
	}

	@Test
	public void adviceByGoalAroundTheOvulation() {
		// Each string is the advice of days 8-17, around the ovulation at day 14, for goals 0 to 4
		// in turn; goal 4 gives no advice.
		String[] expected = { "0044444400", "0011144400", "0044411100", "3311112133", "0000000000" };
		for ( int goal = 0; goal < expected.length; ++goal )
			assertEquals( "goal " + goal, expected[goal], digits( predict( recorded( 28, 14, 5 ), 28, 0, goal ), 8, 17, 'a' ) );
	}

	@Test
	public void calculatedCyclesAreNumberedUpToTheCount() {
		// 140 days make five 28-day spans: the recorded cycle 0, then calculated cycles 1 to 3.
		// Day 112 starts the fifth span, beyond the count.
		Day[] days = predict( recorded( 28, 14, 5 ), 140, 3, 0 );
		for ( int n = 0; n <= 3; ++n ) {
			assertEquals( n, days[28 * n].cnumb );
			assertEquals( n, days[28 * n + 27].cnumb );
			assertEquals( 6, days[28 * n].mf );
			assertEquals( 6, days[28 * n + 14].fer );
		}
		assertEquals( -1, days[112].cnumb );
		assertEquals( 0, days[112].mf );
	}

	@Test
	public void calculatedCyclesTakeThePreviousCycleOrTheTemplate() {
		CycleList list = recorded( 28, 14, 5 );
		SearchParams p = new SearchParams( null );
		p.from = START;
		p.to = START + 99;
		p.maxCount = 2;
		p.template.length = 30;
		p.template.lut = 12;
		p.template.mnd = 4;
		// copyCurrent is off by default, so the template is used. The first calculated cycle
		// starts at day 28, when the recorded one ends, and has 4 menstrual days (28-31). Its
		// ovulation is at 28 + 30 - 12 = 46, and the next cycle starts at 58.
		Day[] own = new Predictor( list ).predict( p );
		// the first calculated cycle starts after the recorded one, then runs on the template's values
		assertEquals( 1, own[28].cnumb );
		assertEquals( 6, own[28].mf );
		assertEquals( 1, own[31].mf );
		assertEquals( 0, own[32].mf );
		assertEquals( 6, own[28 + 30 - 12].fer );
		assertEquals( 2, own[58].cnumb );
		assertEquals( 6, own[58].mf );

		p.template.length = 50; // clamped to 40
		// At the clamped length the second calculated cycle starts at 28 + 40 = 68.
		assertEquals( 2, new Predictor( list ).predict( p )[68].cnumb );

		p.copyCurrent = true; // take from previous
		// The first calculated cycle now copies the recorded 28/14/5 values, so the second starts
		// at 56 with ovulation at 70.
		Day[] prev = new Predictor( list ).predict( p );
		assertEquals( 2, prev[56].cnumb );
		assertEquals( 6, prev[56].mf );
		assertEquals( 6, prev[56 + 14].fer );
	}

	@Test
	public void daysBeforeTheRecordedCycleAreEmpty() {
		CycleList list = recorded( 28, 14, 5 );
		SearchParams p = new SearchParams( null );
		p.from = START - 10;
		p.to = START + 27;
		Day[] days = new Predictor( list ).predict( p );
		// The range starts 10 days early, so indices 0-9 fall before the recorded cycle and stay
		// null, and index 10 is its first day.
		assertNull( days[9] );
		assertEquals( 6, days[10].mf );
		assertNull( "no range, no days", new Predictor( list ).predict( new SearchParams( null ) ) );
	}
}
