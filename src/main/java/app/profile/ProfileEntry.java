package app.profile;

import cycle.calc.Cycle;
import cycle.calc.CycleList;

/**
 * Profile main data and a Cycle record reference.
 */
public final class ProfileEntry {
	public ProfileStore owner;
	public int recordId = -1;
	public int cycleRecordId = -1;
	public int order = -1;
	public String name;
	/**
	 * Filled from the cycle list by applyTo, not by parse or serialize.
	 */
	public Cycle stats = new Cycle();

	public ProfileEntry(ProfileStore owner) {
		this.owner = owner;
	}

	public ProfileEntry(ProfileStore owner, int recordId, String data) {
		this(owner);
		parse(data, recordId);
	}

	/**
	 * Applies profile data to used CycleList.
	 */
	public final void applyTo(CycleList cycles) {
		stats.averageOf(cycles, 1);
	}

	/**
	 * Parses NULL-separated fields of the profile data.
	 */
	private void parse(String data, int recordId) {
		String[] fields = new String[3];
		int pos, count;
		int len = data.length();

		// Fields are order, name and cycle record ID in that order, as serialize writes them. A
		// NUL after a field is skipped so the next field starts after it.
		for (count = pos = 0; pos < len; count++) {
			int start = pos;
			for (; pos < len; pos++)
				if (data.charAt(pos) == '\0')
					break;
			fields[count] = data.substring(start, pos);
			if (count > 3)
				break;
			if (pos < len && data.charAt(pos) == '\0')
				pos++;
		}

		this.recordId = recordId;
		// A missing or non-numeric field makes parseInt throw NumberFormatException.
		cycleRecordId = Integer.parseInt(fields[2]);
		order = Integer.parseInt(fields[0]);
		name = fields[1];

		// Keeping nextId above every loaded order stops addProfile from reusing an order value.
		if (owner.nextId <= order)
			owner.nextId = order + 1;	// ensure we keep it unique
	}

	/**
	 * Serializes profile data to a NULL-separated String.
	 */
	public final String serialize() {
		String data = "";

		// For order 2, name "Work" and cycle record ID 5 this gives "2", NUL, "Work", NUL, "5". A
		// null name is written as "null".
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				data += '\0';
			switch (i) {
			case 0:
				data += Integer.toString(order);
				break;

			case 1:
				data += name;
				break;

			case 2:
				data += Integer.toString(cycleRecordId);
				break;
			}
		}

		return data;
	}
}
