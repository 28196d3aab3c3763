/*
 * Checks that the first ProfileStore on an empty record store creates one default profile, and
 * that its options and cycles read back in a second instance without adding records. Cycles are
 * written only when the list is marked modified. A missing cycles record makes the read throw
 * ProfileStoreException.
 */
package app.profile;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import cycle.calc.CycleList;
import unnamed.Phone;

/**
 * ProfileStore's round trip through the phone's record store (MicroEmulator's, in memory).
 */
public class ProfileStoreTest {
	/**
	 * Passing false opens only an existing store, and MIDP throws if there is none, so a count of
	 * 0 means the store exists but is empty. The store is closed again so the later delete does
	 * not find it open.
	 */
	private static int records(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore( name, false );
		int n = store.getNumRecords();
		store.closeRecordStore();
		return n;
	}

	@Test
	public void firstStartCreatesMyProfileAndEverythingReadsBack() throws Exception {
		// a phone with an empty record store: the MIDlet it starts is the first to open it
		Phone.start();
		// A fresh store holds one profile named "My profile", already selected, and one record in
		// each of the options and profile-strings stores.
		ProfileStore first = new ProfileStore();
		assertEquals( 1, first.profiles.length );
		assertEquals( "My profile", first.profiles[0].name );
		assertEquals( 0, first.currentIndex );
		assertEquals( 1, records( "jxcalOptions" ) );
		assertEquals( 1, records( "jxcalProStrings" ) );

		// Every option is set away from its default, so the second instance proves each one was
		// written rather than defaulted.
		first.goal = 3;
		first.cycleCount = 9;
		first.calcSource = 2;
		first.defaultCycle.length = 33;
		first.defaultCycle.lut = 11;
		first.defaultCycle.mnd = 7;
		first.dateFormat = 8;
		first.dateSeparator = ' ';
		first.colourScheme = 7;
		CycleList cycles = new CycleList();
		cycles.setFirstCycle( 1, 20000, 31 );
		cycles.cycles[0].lut = 12;
		cycles.cycles[0].mnd = 6;
		// Saving clears the list's modified flag and copies the cycle length into the profile's
		// statistics.
		first.saveCurrentCycles( cycles );
		assertFalse( cycles.modified );
		assertEquals( "profile statistics follow the cycles", 31, first.profiles[0].stats.length );
		first.save();

		// The record counts stay at one after the second open, so saving rewrites the existing
		// records instead of adding new ones.
		ProfileStore again = new ProfileStore();
		assertEquals( "no second profile", 1, again.profiles.length );
		assertEquals( 1, records( "jxcalProStrings" ) );
		assertEquals( 1, records( "jxcalOptions" ) );
		assertEquals( 3, again.goal );
		assertEquals( 9, again.cycleCount );
		assertEquals( 2, again.calcSource );
		assertEquals( 33, again.defaultCycle.length );
		assertEquals( 11, again.defaultCycle.lut );
		assertEquals( 7, again.defaultCycle.mnd );
		assertEquals( 8, again.dateFormat );
		assertEquals( ' ', again.dateSeparator );
		assertEquals( 7, again.colourScheme );

		CycleList read = new CycleList();
		// The read fills the given list from the profile's record and leaves it marked unmodified.
		again.readCycles( again.currentIndex, read );
		assertEquals( 1, read.getCount() );
		assertEquals( 20000, read.cycles[0].start );
		assertEquals( 31, read.cycles[0].length );
		assertEquals( 12, read.cycles[0].lut );
		assertEquals( 6, read.cycles[0].mnd );
		assertFalse( read.modified );
		assertEquals( 31, again.profiles[0].stats.length );
	}

	@Test
	public void unchangedCyclesAreNotWritten() throws Exception {
		Phone.start();
		ProfileStore store = new ProfileStore();
		CycleList cycles = new CycleList();
		cycles.setFirstCycle( 1, 20000, 31 );
		// The list is marked unchanged, so the save writes nothing and the cycles store stays
		// empty.
		cycles.modified = false;
		store.saveCurrentCycles( cycles );
		assertEquals( 0, records( "jxcalProCycles" ) );
		CycleList read = new CycleList();
		// The list holds a cycle before the read, so a count of 0 afterwards shows that the read
		// empties it when the profile has no record.
		read.setFirstCycle( 1, 1, 28 );
		store.readCycles( store.currentIndex, read );
		assertEquals( "no record: no cycles", 0, read.getCount() );

		cycles.modified = true;
		store.saveCurrentCycles( cycles );
		RecordStore records = RecordStore.openRecordStore( "jxcalProCycles", false );
		// Deletes the record the profile points to, so the next read finds its id gone.
		records.deleteRecord( store.profiles[0].cycleRecordId );
		records.closeRecordStore();
		try {
			store.readCycles( store.currentIndex, read );
			fail( "the cycles record is gone" );
		} catch ( ProfileStoreException e ) {
		}
		RecordStore.deleteRecordStore( "jxcalProCycles" ); // throws while the failed read left it open
	}
}
