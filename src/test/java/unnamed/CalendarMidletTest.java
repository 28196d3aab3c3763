package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import ui.PagedList;

/**
 * The jobs of JOBS.md, each through CalendarMidlet as MicroEmulator starts it.
 */
public class CalendarMidletTest {
	@Test
	public void startShowsTheCalendarThenTheHint() throws Exception {
		Phone.start();
		PagedList hint = (PagedList) Phone.await( PagedList.class );
		CalendarCanvas calendar = Phone.canvas();
		assertTrue( "the calendar painted first", calendar.started );
		assertEquals( "Options", calendar.command.getLabel() );
		assertEquals( "Press \"3\" to set last menstrual cycle's parameters or open main menu.\n", Phone.text( hint ) );
		assertNotNull( hint.overlay );
		assertSame( calendar.logo, hint.overlay );
		assertEquals( "Options Exit", Phone.commands() );
	}
}
