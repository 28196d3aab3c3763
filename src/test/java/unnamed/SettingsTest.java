/*
 * Drives the running calendar program through its Settings menu with key presses and soft
 * commands, then checks both what the screens show and what the profile store, cycle grid and
 * theme hold. Every test begins from startInSettings, so each one starts with the same single
 * recorded cycle and the same default options. setOwnValues fills and confirms the form for the
 * user's own cycle values. The last test exits and restarts the program to check that the options
 * and the cycle are read back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.calendar.UiTheme;
import app.profile.ProfileStore;
import cycle.calc.Cycle;
import ui.NumberedGrid;
import ui.PagedList;

/**
 * The settings jobs and the keeping of options and cycles, through CalendarMidlet as MicroEmulator starts it.
 */
public class SettingsTest {
	/** Starts with a 28/14/5 cycle from January 4, 2027 and opens Options, 9 Program settings. */
	private static CalendarCanvas startInSettings() throws Exception {
		Phone.start();
		Phone.await( PagedList.class );
		Phone.recordCycle( 2027, 1, 4 );
		Phone.command( "Options" );
		Phone.key( '9' );
		// If the menu order changes, this check fails first, before later digit keys can land on
		// the wrong items.
		assertEquals( "Settings", Phone.caption( Phone.current() ) );
		return Phone.canvas();
	}

	/**
	 * Fields 0 to 2 are length, luteal and menstrual days, in that order; the own-values form has
	 * only these three fields.
	 */
	private static void setOwnValues(String length, String luteal, String menstrual) throws Exception {
		Form form = (Form) Phone.current();
		( (TextField) form.get( 0 ) ).setString( length );
		( (TextField) form.get( 1 ) ).setString( luteal );
		( (TextField) form.get( 2 ) ).setString( menstrual );
		// OK leads back to Cycles calculation when the values are accepted, or to an Information
		// screen when a value such as a 50-day length is refused.
		Phone.command( "OK" );
	}

	@Test
	public void cyclesCalculationCountParametersAndOwnValues() throws Exception {
		CalendarCanvas c = startInSettings();
		Phone.key( '1' );
		NumberedGrid calc = (NumberedGrid) Phone.current();
		assertEquals( "3 cycles", Phone.note( calc, 0 ) );
		assertEquals( "Take from prev.", Phone.note( calc, 1 ) );

		// The count list marks its current row, 3 cycles, as row 3; three UP presses reach row 0,
		// which is no calculated cycles.
		Phone.key( '1' );
		assertEquals( "selected", Phone.note( (NumberedGrid) Phone.current(), 3 ) );
		for ( int i = 0; i < 3; ++i )
			Phone.key( Canvas.UP );
		Phone.command( "Select" );
		assertEquals( 0, c.store.cycleCount );
		assertEquals( "No calc. cycles", Phone.note( (NumberedGrid) Phone.current(), 0 ) );
		// A cnumb of -1 here means February 1 gets no cycle number while no cycles are calculated.
		assertEquals( -1, Phone.day( c, Phone.days( 2027, 2, 1 ) ).cnumb );
		Phone.key( '1' );
		Phone.key( '2' );
		assertEquals( 2, c.store.cycleCount );
		// January 4 plus 28 days is February 1, so with calculated cycles that day opens cycle 1
		// after the recorded cycle 0.
		assertEquals( 1, Phone.day( c, Phone.days( 2027, 2, 1 ) ).cnumb );

		Phone.key( '3' );
		Form form = (Form) Phone.current();
		assertEquals( "My own values", form.getTitle() );
		assertEquals( "no date field", 3, form.size() );
		setOwnValues( "30", "12", "4" );
		assertEquals( "Cycles calculation", Phone.caption( Phone.current() ) );
		// Own values are kept in defaultCycle, apart from the recorded cycle checked below.
		Cycle own = c.store.defaultCycle;
		assertEquals( 30, own.length );
		assertEquals( 12, own.lut );
		assertEquals( 4, own.mnd );
		Cycle recorded = c.grid.cycles.cycles[0];
		assertEquals( "the recorded cycle stays", 28, recorded.length );
		assertEquals( 14, recorded.lut );
		assertEquals( 5, recorded.mnd );
		Phone.key( '3' );
		form = (Form) Phone.current();
		setOwnValues( "50", "12", "4" );
		assertEquals( "Information", Phone.caption( Phone.current() ) );
		// The first Cancel leaves the message and returns to the same form object; the second
		// leaves the form, and the refused 50 is never stored.
		Phone.command( "Cancel" );
		assertSame( form, Phone.current() );
		Phone.command( "Cancel" );
		assertEquals( 30, own.length );

		Phone.key( '2' );
		Phone.key( '3' );
		// The third source row is stored as 2.
		assertEquals( 2, c.store.calcSource );
		assertEquals( "My own values", Phone.note( (NumberedGrid) Phone.current(), 1 ) );
		// the second calculated cycle starts 28 + 30 days after the recorded one
		Phone.command( "Back" );
		Phone.command( "Back" );
		Phone.command( "Back" );
		// From February 1, thirty days later is March 3, because February 2027 has 28 days; so
		// March 2 ends cycle 1 and March 3 opens cycle 2.
		Phone.selectDate( 2027, 3, 3 );
		assertEquals( 1, Phone.day( c, Phone.days( 2027, 3, 2 ) ).cnumb );
		assertEquals( 2, Phone.day( c, Phone.days( 2027, 3, 3 ) ).cnumb );
		assertEquals( 6, Phone.day( c, Phone.days( 2027, 3, 3 ) ).mf );
	}

	@Test
	public void dateFormatAndSeparatorAreKeptAndShown() throws Exception {
		CalendarCanvas c = startInSettings();
		Phone.key( '2' );
		NumberedGrid formats = (NumberedGrid) Phone.current();
		assertEquals( "Date format", Phone.caption( formats ) );
		assertEquals( "selected", Phone.note( formats, 0 ) );
		Phone.key( '4' );
		assertEquals( 4, c.store.dateFormat );
		assertEquals( "MM.DD.YYYY", Phone.note( (NumberedGrid) Phone.current(), 1 ) );
		Phone.key( '3' );
		Phone.key( '2' );
		// Choosing a separator replaces the dot in the chosen format, so MM.DD.YYYY is shown as
		// MM/DD/YYYY.
		assertEquals( '/', c.store.dateSeparator );
		NumberedGrid settings = (NumberedGrid) Phone.current();
		assertEquals( "MM/DD/YYYY", Phone.note( settings, 1 ) );
		assertEquals( "\"/\"", Phone.note( settings, 2 ) );
		Phone.key( '3' );
		assertEquals( "selected", Phone.note( (NumberedGrid) Phone.current(), 1 ) );
	}

	@Test
	public void colourSchemePreviewsKeepsOrRestores() throws Exception {
		CalendarCanvas c = startInSettings();
		Phone.key( '4' );
		assertEquals( "Colour scheme", Phone.caption( Phone.current() ) );
		// Moving the cursor already changes the palette as a preview, before anything is stored.
		Phone.key( Canvas.DOWN );
		Phone.key( Canvas.DOWN );
		assertEquals( "preview", 2, c.theme.paletteIndex );
		assertEquals( UiTheme.palettes[2][2], c.theme.accentColor );
		// Back undoes the preview, bringing back palette 0 and its accent colour, and leaves
		// colourScheme unchanged.
		Phone.command( "Back" );
		assertEquals( 0, c.theme.paletteIndex );
		assertEquals( UiTheme.palettes[0][2], c.theme.accentColor );
		assertEquals( 0, c.store.colourScheme );
		assertEquals( "Blue", Phone.note( (NumberedGrid) Phone.current(), 3 ) );

		Phone.key( '4' );
		Phone.key( Canvas.DOWN );
		Phone.command( "Select" );
		assertEquals( 1, c.theme.paletteIndex );
		assertEquals( 1, c.store.colourScheme );
		assertEquals( "Violet", Phone.note( (NumberedGrid) Phone.current(), 3 ) );
	}

	@Test
	public void aboutIsPaged() throws Exception {
		startInSettings();
		Phone.key( '5' );
		PagedList about = (PagedList) Phone.current();
		assertEquals( "About program", Phone.caption( about ) );
		// Only the opening lines of the text are checked.
		assertTrue( Phone.text( about ).startsWith( "Acme Ovulation Calendar\nmobile edition\nversion: 1.15 lite\n" ) );
		assertTrue( about.getPageCount() > 1 );
		// A positive scrollW shows that a scrollbar takes up width, because the text spans more
		// than one page.
		assertTrue( "scrollbar", about.scrollW > 0 );
		Phone.command( "Back" );
		assertEquals( "Settings", Phone.caption( Phone.current() ) );
	}

	@Test
	public void optionsAndCycleAreKeptOverARestart() throws Exception {
		CalendarCanvas c = startInSettings();
		Phone.key( '2' );
		Phone.key( '2' ); // D.MMM.YYYY
		Phone.key( '3' );
		Phone.key( '3' ); // "-"
		Phone.key( '4' );
		Phone.key( Canvas.DOWN );
		Phone.command( "Select" ); // Violet
		Phone.key( '1' );
		Phone.key( '1' );
		Phone.key( '5' ); // 5 cycles
		Phone.key( '2' );
		Phone.key( '2' ); // average
		Phone.key( '3' );
		setOwnValues( "32", "13", "6" );
		Phone.command( "Back" );
		Phone.command( "Back" );
		Phone.key( '7' );
		Phone.key( '3' ); // conceive a girl
		Phone.command( "Back" );
		Phone.command( "Exit" );

		Phone.restart();
		// Restart must build a new canvas, not reuse the one from before Exit.
		assertTrue( "a recorded cycle: no hint", Phone.await( CalendarCanvas.class ) != c );
		ProfileStore kept = Phone.canvas().store;
		assertEquals( 1, kept.dateFormat );
		assertEquals( '-', kept.dateSeparator );
		assertEquals( 1, kept.colourScheme );
		assertEquals( 5, kept.cycleCount );
		assertEquals( 1, kept.calcSource );
		assertEquals( 32, kept.defaultCycle.length );
		assertEquals( 13, kept.defaultCycle.lut );
		assertEquals( 6, kept.defaultCycle.mnd );
		assertEquals( 2, kept.goal );
		assertEquals( 1, Phone.canvas().grid.cycles.getCount() );
		// The recorded cycle keeps its January 4 start, counted in the same day units that
		// Phone.days returns.
		assertEquals( Phone.days( 2027, 1, 4 ), Phone.canvas().grid.cycles.cycles[0].start );
		assertEquals( 1, Phone.canvas().theme.paletteIndex );
	}
}
