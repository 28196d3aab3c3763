package app.profile;

import cycle.calc.Cycle;
import cycle.calc.CycleList;

import app.calendar.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Class implements multi-profile engine with user options serialization and persistance.
 */
public final class ProfileStore {

	/**
	 * Set after a successful save. load then returns early, so stored options never overwrite the
	 * ones in memory.
	 */
	protected boolean saved = false;

	public int goal = 0;
	public int colourScheme = 0;
	public int cycleCount = 3;
	public int calcSource = 0;
	public Cycle defaultCycle = new Cycle(Integer.MIN_VALUE);
	public int dateFormat = 0;
	public char dateSeparator = DateUtils.defaultSeparator; 

	public int[] keyFlags = new int[] { 0, 0 };
	public int[] keyIds = new int[] { 0, 0 };
	/**
	 * Each key needs at least 17 characters, because save reads characters 0 to 16.
	 */
	public String[] keys = new String[] { "XXXXX-XXXXX-XXXXX", "XXXXX-XXXXX-XXXXX" };
	private int keyIndex = 1;

	public ProfileEntry[] profiles;
	/**
	 * -1 means no profile is selected. Methods that use this index return early when it is
	 * negative.
	 */
	public int currentIndex = -1;
	/**
	 * Next order value for addProfile. parse raises it above every loaded order.
	 */
	public int nextId = 1;

	/**
	 * Opens the stores and loads the profiles and options.
	 */
	public ProfileStore() throws ProfileStoreException {

		// clear the lowest bit of the selected key ID
		keyIds[keyIndex] &= 0x7FFFFFFE;

		// All three stores must exist first, because the loads below open them with create set to
		// false.
		ensureStores(); // we may create empty ones or even start them from zero
		// Profiles load before options, because load maps the stored record ID to an index into
		// profiles.
		loadProfiles();
		// With trySave set, an empty options store is filled with defaults instead of failing.
		load(true);		// profile index shall be applied

		// Prepare initial profile if no profile exist which is the case
		// when we tried to load the multiple profiles structure but there were none
		if (profiles == null) {
			addProfile("My profile");
			// addProfile has set currentIndex to 0, so this stores the new profile's record ID as
			// the selected one.
			save();	// it will write up the last used profile ID
		}
	}

	/**
	 * Grows or shrinks the profile array if needed.
	 */
	private void resize(int newSize) {

		// A negative or unchanged size leaves the array as it is. Shrinking drops the trailing
		// entries.
		if (newSize < 0 || (profiles != null && newSize == profiles.length))
			return;

		ProfileEntry[] newStorage = new ProfileEntry[newSize];
		if (profiles != null && profiles.length > 0) {
			int max = newSize;
			if (newSize > profiles.length)
				max = profiles.length;
			for (int i = 0; i < max; i++)
				newStorage[i] = profiles[i];
		}
		profiles = newStorage;
	}

	/**
	 * Opens a single RecordStore or creates it if needed.
	 * @return true if the store has been created and shall be initialized.
	 */
	private static boolean openStore(String name) throws ProfileStoreException {
		RecordStore store = null;
		boolean isNew = false;
		try {
			try {
				// Trying without create first is what tells an existing store from a new one.
				store = RecordStore.openRecordStore(name, false);
			} catch (RecordStoreNotFoundException e) { }
			if (store == null) {
				store = RecordStore.openRecordStore(name, true);
				isNew = true;
			}
			try {
				// The store is only probed here, so it is closed at once.
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) { }
		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}
		return isNew;
	}

	/**
	 * Opens all necessary record stores, creates or initializes them when needed.
	 * @return true if either of stores has been initialized.
	 */
	private boolean ensureStores() throws ProfileStoreException {
		// The non-short-circuit | makes sure all three stores are opened even after one reports
		// being new.
		return openStore("jxcalOptions")
			| openStore("jxcalProStrings")
			| openStore("jxcalProCycles");
	}

	/**
	 * Returns the recordId for the specified profile index.
	 */
	private int recordIdAt(int index) {
		// No selection is stored as -1. That matches no profile on load, so load falls back to
		// index 0.
		if (index < 0)
			return -1;
		return profiles[index].recordId;
	}

	/**
	 * Loads the options from a RecordStore.
	 */
	private void load(boolean trySave) throws ProfileStoreException {
		if (saved)
			return;
		byte[] dataBytes = null;
		try {
			RecordStore store = RecordStore.openRecordStore("jxcalOptions", false);
			RecordEnumeration enu = store.enumerateRecords(null, null, false);
			// Only the first options record is used, and save overwrites that same record.
			if (enu.numRecords() == 0) {
				enu.destroy();
				store.closeRecordStore();
				if (trySave) {
					save();
					return;
				}
				throw new ProfileStoreException();
			}
			int id = enu.nextRecordId();
			enu.destroy();
			dataBytes = store.getRecord(id);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		ByteArrayInputStream baInput = new ByteArrayInputStream(dataBytes);
		DataInputStream in = new DataInputStream(baInput);
		try {
			// Only version 1 is understood. Any other value throws, so this must match save.
			int ver = in.readByte();

			switch (ver) {
			case 1:
				// An unknown record ID falls back to the first profile when any exist.
				currentIndex = indexOfRecordId(in.readInt());
				if (currentIndex < 0 && profiles != null && profiles.length > 0)
					currentIndex = 0;
				goal = in.readByte();
				cycleCount = in.readByte();
				calcSource = in.readByte();
				defaultCycle.readFrom(in);
				dateFormat = in.readByte();
				dateSeparator = in.readChar();

				// the following fields may be missing in older data
				try {
					// If the data ends here or partway, fields already read keep their new values
					// and the rest keep their current ones.
					colourScheme = in.readByte();
					for (int i = 0; i < keyIds.length; i++) {
						keyIds[i] = in.readInt();
						StringBuffer buf = new StringBuffer("XXXXX-XXXXX-XXXXX");
						for (int j = 0; j < 17; j++) {
							// This must match the mask in save exactly. XOR with the same value
							// restores the character.
							int s = ((j << (3 * j)) | j); 
							buf.setCharAt(j, (char) (in.readChar() ^ s));
						}
						keys[i] = buf.toString();
						keyFlags[i] = in.readInt();
					}
				} catch (EOFException ignore) { }
				break;

			default:
				throw new ProfileStoreException();
			}
		} catch (IOException e) {
			throw new ProfileStoreException(e.getMessage());
		}
	}

	/**
	 * Saves the options to a RecordStore.
	 */
	public final void save() throws ProfileStoreException {

		ByteArrayOutputStream baOutput = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baOutput);
		try {
			// Field order must match load. New fields go at the end so older, shorter data still
			// loads.
			int ver = 1;
			out.writeByte(ver);

			switch (ver) {
			case 1:
				out.writeInt(recordIdAt(currentIndex));
				out.writeByte(goal);
				out.writeByte(cycleCount);
				out.writeByte(calcSource);
				defaultCycle.writeTo(out);
				out.writeByte(dateFormat);
				out.writeChar(dateSeparator);

				out.writeByte(colourScheme);
				for(int i = 0; i < keyIds.length; i++) {
					out.writeInt(keyIds[i]);
					// keys are written as obfuscated characters
					String key = keys[i];
					for (int j = 0; j < 17; j++)
						out.writeChar((char) (key.charAt(j) ^ ((j << (3 * j)) | j)));
					out.writeInt(keyFlags[i]);
				}
				break;
			}
		} catch (IOException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		RecordStore store;
		try {
			store = RecordStore.openRecordStore("jxcalOptions", false);
			try {
				// There is only ever one options record. It is added when the store is empty and
				// overwritten otherwise.
				if (store.getNumRecords() == 0)
					store.addRecord(baOutput.toByteArray(), 0, baOutput.size());
				else {
					RecordEnumeration enu = store.enumerateRecords(null, null, false);
					int id = enu.nextRecordId();
					enu.destroy();
					store.setRecord(id, baOutput.toByteArray(), 0, baOutput.size());
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		saved = true;
	}

	/**
	 * Loads profiles from the RecordStore.
	 */
	private void loadProfiles() throws ProfileStoreException {
		try {
			RecordStore store = RecordStore.openRecordStore("jxcalProStrings", false);
			RecordEnumeration enu = store.enumerateRecords(null, null, false);
			int len = enu.numRecords();
			if (len == 0)
				profiles = null;
			else {
				profiles = new ProfileEntry[len];

				// The buffer is reused across records and replaced, with 40 bytes spare, when a
				// record is larger. reset() rewinds to position 0.
				byte[] dataBytes = new byte[100];
				ByteArrayInputStream baInput = new ByteArrayInputStream(dataBytes);
				DataInputStream in = new DataInputStream(baInput);

				for (int i = 0, j = 0; enu.hasNextElement(); i++) {
					int id = enu.nextRecordId();
					int size = store.getRecordSize(id);
					if (size > dataBytes.length) {
						dataBytes = new byte[size + 40];
						baInput = new ByteArrayInputStream(dataBytes);
						in = new DataInputStream(baInput);
					}
					store.getRecord(id, dataBytes, 0);
					in.reset();

					String data = "";
					// writeName stores two bytes per char, so a 14-byte record gives 7 chars.
					for (int k = 0; k < size / 2; k++)
						data += in.readChar();

					profiles[j] = new ProfileEntry(this, id, data);
					j++;
				}
			}
			enu.destroy();
			store.closeRecordStore();

		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		} catch (IOException e) {
			throw new ProfileStoreException(e.getMessage());
		}
		// Record enumeration order is not fixed, so entries are ordered by their order field.
		sortProfiles();
	}

	/**
	 * Reads cycles for the given profile index to the cycle list.
	 */
	public final void readCycles(int index, CycleList cycles) throws ProfileStoreException {
		cycles.clear();
		// An out-of-range index leaves the list cleared.
		if (index < 0 || index >= profiles.length)
			return;
		ProfileEntry entry = profiles[index];
		// A negative ID means no cycles were ever written for this profile.
		if (entry.cycleRecordId < 0)
			return;

		byte[] record;
		try {
			RecordStore store = RecordStore.openRecordStore("jxcalProCycles", false);
			try {
				record = store.getRecord(entry.cycleRecordId);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		if (record != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dais = new DataInputStream(bais);
				// Trailing bytes short of a full record are not read.
				int count = record.length / Cycle.getRecordSize();
				Cycle cycle = new Cycle();
				for (int i = 0; i < count; i++) {
					cycle.readFrom(dais);
					cycles.add(cycle);
				}
				dais.close();
			} catch (IOException e) {
				throw new ProfileStoreException(e.getMessage());
			}
		}

		entry.applyTo(cycles);
		// Freshly read data is not dirty, so saveCurrentCycles skips it.
		cycles.modified = false;
	}

	/**
	 * Applies current profile data to the given cycle list without reading it.
	 */
	public final void applyToCurrent(CycleList cycles) {
		if (currentIndex < 0)
			return;
		ProfileEntry entry = profiles[currentIndex];
		entry.applyTo(cycles);
	}

	/**
	 * Writes cycles to the profile under given index to profile cycles RecordStore.
	 */
	private void writeCycles(int index, CycleList cycles) throws ProfileStoreException {
		byte[] data;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			for (int i = 0, n = cycles.getCount(); i < n; i++) {
				Cycle cycle = cycles.cycles[i];
				cycle.writeTo(daos);
			}
			daos.close();
			data = baos.toByteArray();
		} catch (IOException e) {
			throw new ProfileStoreException(e.getMessage());
		}
		ProfileEntry entry = profiles[index];

		try {
			RecordStore store;

			store = RecordStore.openRecordStore("jxcalProCycles", false);
			try {
				int recordId = entry.cycleRecordId;
				// A stale ID whose record is gone is treated as absent, and a new record is added.
				if (recordId >= 0) {
					// see if the data record is valid
					try {
						store.getRecordSize(recordId);
					} catch (InvalidRecordIDException e) {
						recordId = -1;
					}
				}
				if (recordId < 0) {
					entry.cycleRecordId = store.addRecord(data, 0, data.length);
					// The new cycle record ID is stored in the profile's string record so the next
					// load finds it.
					writeName(null, entry);
				} else
					store.setRecord(recordId, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}

		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		entry.applyTo(cycles);
		cycles.modified = false;
	}

	/**
	 * Writes associated data to the profile name RecordStore.
	 */
	private static void writeName(RecordStore store, ProfileEntry entry)
		throws ProfileStoreException {
		int recordId = entry.recordId;
		// A store passed in by the caller stays open. Only a store opened here is closed here.
		boolean doClose = (store == null);
		try {
			if (doClose)
				store = RecordStore.openRecordStore("jxcalProStrings", false);

			if (recordId >= 0) {
				// see if the data record is valid
				try {
					store.getRecordSize(recordId);
				} catch (InvalidRecordIDException e) {
					recordId = -1;
				}
			}

			String data = entry.serialize();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			// loadProfiles relies on writeChars writing two bytes per char.
			daos.writeChars(data);
			byte[] bytes = baos.toByteArray();

			try {
				if (recordId < 0)
					entry.recordId = store.addRecord(bytes, 0, bytes.length);
				else
					store.setRecord(entry.recordId, bytes, 0, bytes.length);
			} finally {
				if (doClose)
					store.closeRecordStore();
			}

		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		} catch (IOException e) {
			throw new ProfileStoreException(e.getMessage());
		}
	}

	/**
	 * Returns the index for the profile defined by given record ID.
	 */
	private int indexOfRecordId(int recordId) {
		for (int i = 0; i < profiles.length; i++) {
			if (profiles[i].recordId == recordId)
				return i;
		}
		return -1;
	}

	/**
	 * Adds a profile with the specified profile name.
	 * @return - index of the new profile.
	 */
	private int addProfile(String name) throws ProfileStoreException {
		RecordStore store;
		ProfileEntry entry;
		try {
			store = RecordStore.openRecordStore("jxcalProStrings", false);
			entry = new ProfileEntry(this);
			entry.name = name;
			// Order is the sort key and is kept unique. Post-increment leaves nextId ahead of it.
			entry.order = nextId++;
			try {
				// writeName assigns entry.recordId, which starts at -1.
				writeName(store, entry);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new ProfileStoreException(e.getMessage());
		}

		int newIndex;
		if (profiles == null)
			newIndex = 0;
		else
			newIndex = profiles.length;
		resize(newIndex + 1);
		profiles[newIndex] = entry;
		// The first profile added becomes the selected one.
		if (currentIndex < 0)
			currentIndex = newIndex;
		return newIndex;
	}

	/**
	 * Writes the cycles of the currently selected profile if they are dirty.
	 */
	public final void saveCurrentCycles(CycleList cycles) throws ProfileStoreException {
		if (currentIndex < 0)
			return;
		if (cycles != null && cycles.modified)
			writeCycles(currentIndex, cycles);
	}

	/**
	 * Sorts the profile entries by their order values.
	 */
	private void sortProfiles() {
		// Bubble sort, which keeps profiles with equal order in their loaded sequence.
		if (profiles == null)
			return;
		boolean sorted;
		do {
			sorted = true;
			for (int i = 0; i < profiles.length - 1; i++) {
				ProfileEntry a = profiles[i];
				ProfileEntry b = profiles[i + 1];
				if (a.order > b.order) {
					profiles[i] = b;
					profiles[i + 1] = a;
					sorted = false;
				}
			}
		} while (!sorted);
	}
}
