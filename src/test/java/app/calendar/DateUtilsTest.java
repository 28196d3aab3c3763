/*
 * Checks the day-number helpers, template filling, date-format patterns, the first days of zodiac
 * signs, and the averaging and clamping of Cycle values. Day numbers count from January 1, 1970 as
 * day 0, so earlier dates are negative, and a date turned into a day number and back comes out
 * unchanged.
 */
package app.calendar;

import static org.junit.Assert.*;

import org.junit.Test;

import cycle.calc.Cycle;
import cycle.calc.CycleList;
import unnamed.Phone;

/**
 * The date helpers and the cycle values the jobs rest on.
 */
public class DateUtilsTest {
	@Test
	public void daysAndDates() {
		assertEquals( 0, Phone.days( 1970, 1, 1 ) );
		// October 4, 2024 is day 20000 of the count.
		assertEquals( 20000, Phone.days( 2024, 10, 4 ) );
		// Day numbers run on across a month end: 2027 is not a leap year, so February 28 is the
		// day just before March 1.
		assertEquals( Phone.days( 2027, 3, 1 ) - 1, Phone.days( 2027, 2, 28 ) );
		assertEquals( 20000, DateUtils.dateToDays( DateUtils.daysToDate( 20000 ) ) );
		assertEquals( -1, DateUtils.dateToDays( Phone.date( 1969, 12, 31 ) ) );
		assertEquals( "October 4, 2024", DateUtils.formatLongDate( DateUtils.daysToDate( 20000 ) ) );
		assertEquals( "4/Oct/2024", DateUtils.formatDate( DateUtils.daysToDate( 20000 ), '/' ) );
		// Months are zero-based here, so month 1 is February. It has 29 days in 2024 and in 2000,
		// but 28 in 2100, a century year not divisible by 400. Month 11 is December with 31 days,
		// and month 12, past December, gives 0.
		assertEquals( 29, DateUtils.daysInMonth( 2024, 1 ) );
		assertEquals( 28, DateUtils.daysInMonth( 2100, 1 ) );
		assertEquals( 29, DateUtils.daysInMonth( 2000, 1 ) );
		assertEquals( 31, DateUtils.daysInMonth( 2027, 11 ) );
		assertEquals( 0, DateUtils.daysInMonth( 2027, 12 ) );
	}

	@Test
	public void templatesAndFormats() {
		// Each % takes the next value in order; with no values and no % the text comes back as it
		// was.
		assertEquals( "range 14 - 40.", DateUtils.fillTemplate( "range % - %.", new String[] { "14", "40" } ) );
		assertEquals( "at x?", DateUtils.fillTemplate( "at %?", new String[] { "x" } ) );
		assertEquals( "no values", DateUtils.fillTemplate( "no values", new String[0] ) );
		// The first argument picks the pattern, and the char goes between its parts.
		assertEquals( "DD.MM.YYYY", DateUtils.getDateFormat( 0, '.' ) );
		assertEquals( "MM/DD/YYYY", DateUtils.getDateFormat( 4, '/' ) );
		assertEquals( "YYYY-MMM-D", DateUtils.getDateFormat( 9, '-' ) );
	}

	@Test
	public void zodiacSignsChangeOnTheirFirstDays() {
		// A sign starts on its first day: March 21 starts Aries, so March 20 is still Pisces.
		// Capricorn runs across the year end, from December 22 to January 20.
		assertEquals( "Pisces", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2027, 3, 20 ) )] );
		assertEquals( "Aries", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2027, 3, 21 ) )] );
		assertEquals( "Capricorn", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2027, 1, 20 ) )] );
		assertEquals( "Aquarius", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2027, 1, 21 ) )] );
		assertEquals( "Sagittarius", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2026, 12, 21 ) )] );
		assertEquals( "Capricorn", UiStrings.zodiacNames[DateUtils.zodiacOfDay( Phone.days( 2026, 12, 22 ) )] );
	}

	@Test
	public void averageOfTheCyclesAndClamp() {
		Cycle average = new Cycle( 5 );
		CycleList list = new CycleList();
		// An empty list leaves the average with start Integer.MIN_VALUE and zero length, luteal
		// and menstrual values.
		average.averageOf( list, 1 );
		assertEquals( Integer.MIN_VALUE, average.start );
		assertEquals( 0, average.length + average.lut + average.mnd );
		list.setFirstCycle( 1, 100, 31 );
		list.cycles[0].lut = 12;
		list.cycles[0].mnd = 6;
		// A single cycle averages to its own values.
		average.averageOf( list, 0 );
		assertEquals( 31, average.length );
		assertEquals( 12, average.lut );
		assertEquals( 6, average.mnd );

		Cycle c = new Cycle();
		c.length = 10;
		c.lut = 2;
		c.mnd = 0;
		// Values below range rise to the minimums, length 14, luteal 4 and menstrual 1; values
		// above range fall to 40, 18 and 9.
		c.clamp();
		assertEquals( 14, c.length );
		assertEquals( 4, c.lut );
		assertEquals( 1, c.mnd );
		c.length = 50;
		c.lut = 20;
		c.mnd = 12;
		c.clamp();
		assertEquals( 40, c.length );
		assertEquals( 18, c.lut );
		assertEquals( 9, c.mnd );
	}
}
