/*
 * Checks how CycleList edits its one recorded cycle through setFirstCycle, how it adds, inserts
 * and removes cycles, and how it finds the cycle started on or before a day. It also checks how
 * CycleIndex tags the recorded cycle 0 and the calculated ones by their number.
 */
package cycle.calc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * CycleList and CycleIndex as the lite edition uses them: one recorded cycle, and the index of all walked.
 */
public class CycleListTest {
	@Test
	public void setFirstCycleAddsThenMovesTheOneCycle() {
		CycleList list = new CycleList();
		// The first call adds the cycle at index 0 with the given length and defaults of 14 luteal
		// and 5 menstrual days, and marks the list modified.
		assertEquals( 0, list.setFirstCycle( 1, 100, 30 ) );
		assertEquals( 1, list.getCount() );
		assertTrue( list.modified );
		assertEquals( 30, list.cycles[0].length );
		assertEquals( 14, list.cycles[0].lut );
		assertEquals( 5, list.cycles[0].mnd );

		list.setFirstCycle( 2, 120, 28 ); // a move keeps the length
		assertEquals( 1, list.getCount() );
		assertEquals( 120, list.cycles[0].start );
		assertEquals( 30, list.cycles[0].length );
		list.setFirstCycle( 4, 120, 25 ); // a length change
		assertEquals( 25, list.cycles[0].length );

		Cycle other = new Cycle( 200 );
		// The list stores a copy, not the passed object, as the assertNotSame below shows.
		assertEquals( 1, list.add( other ) );
		// Inserting at 0 shifts the others up, so the starts stay in order: 50, 120, 200.
		assertEquals( 0, list.insertAt( 0, new Cycle( 50 ) ) );
		assertEquals( 3, list.getCount() );
		assertEquals( 50, list.cycles[0].start );
		assertEquals( 120, list.cycles[1].start );
		assertEquals( 200, list.cycles[2].start );
		assertNotSame( other, list.cycles[2] );

		list.removeAt( 0 );
		assertEquals( 2, list.getCount() );
		assertEquals( 120, list.cycles[0].start );
	}

	@Test
	public void indexBeforeFindsTheCycleStartedOnOrBeforeTheDay() {
		CycleList list = new CycleList();
		// An empty list gives -1, and so does a day before the first start. Any day from the start
		// on gives that cycle.
		assertEquals( -1, list.indexBefore( 100 ) );
		list.setFirstCycle( 1, 100, 28 );
		assertEquals( -1, list.indexBefore( 99 ) );
		assertEquals( 0, list.indexBefore( 100 ) );
		assertEquals( 0, list.indexBefore( 500 ) );
	}

	@Test
	public void indexTagsTheRecordedCycleZeroAndTheCalculatedOnesByNumber() {
		CycleList list = new CycleList();
		list.setFirstCycle( 1, 100, 28 );
		SearchParams p = new SearchParams( null );
		CycleIndex index = new CycleIndex();

		// With default params the index holds only the recorded cycle, tagged 0, and asking for
		// tag 1 gives -1.
		index.fill( list, p );
		assertEquals( 0, index.indexBefore( 100 ) );
		assertEquals( 100, index.cycles[0].start );
		assertEquals( "recorded", 0, index.getIndex( 0 ) );
		assertEquals( -1, index.getIndex( 1 ) );

		// Two calculated cycles copying the 28-day recorded one start on days 128 and 156 and are
		// tagged 1 and 2. Day 155 falls in the one starting on 128, at index 1.
		p.maxCount = 2;
		p.copyCurrent = true;
		index.fill( list, p );
		assertEquals( 1, index.getIndex( 1 ) );
		assertEquals( 2, index.getIndex( 2 ) );
		assertEquals( 3, index.getCount() );
		assertEquals( 1, index.indexBefore( 155 ) );
		assertEquals( 156, index.cycles[2].start );
	}
}
