/*
 * Runs the ovulation calendar's menus, forms and message pages on top of a CalendarCanvas, which
 * owns the cycle grid, the stored profile and the theme. Each menu screen is rebuilt when it is
 * shown, and resetScreens first drops the previous screen references and command codes. Commands
 * from the screens reach commandAction, which maps the pressed Command to a packed code and lets
 * dispatchCommand pick the action. Cycle editing keeps its state in cycleEdit, formKind,
 * alertType, calcMode and calcDate. A form or menu choice leads to confirmCycleStart, which shows
 * a confirmation page; handleAlertDismiss then applies the edit and saveData writes the profile.
 */
package unnamed;

import cycle.calc.Cycle;
import cycle.calc.CycleIndex;
import cycle.calc.Day;
import cycle.calc.SearchParams;
import app.profile.ProfileStoreException;
import ui.NumberedGrid;
import ui.PagedList;
import ui.TextEntry;
import app.calendar.DateUtils;
import app.calendar.UiStrings;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Registers itself as the CommandListener of the canvas and of every screen it builds, so one
 * commandAction sees every button press.
 */
public class CalendarMidlet extends MIDlet implements CommandListener {
	// selections to restore per menu level
	// [0] main menu
	// [1] settings
	// [2] cycles calculation
	private int[]				menuSelections	= { -1, -1, -1, -1 };

	/**
	 * Every screen switch in this class goes through this Display's setCurrent.
	 */
	public Display				display;

	/**
	 * Canvas whose grid, store, theme, icons and layout metrics are read by nearly every method
	 * here.
	 */
	private CalendarCanvas		app;

	// main menu grid
	private NumberedGrid		mainMenu;
	/**
	 * Set by showMain and cleared only when the canvas menu command is pressed. While it is true,
	 * showCycleMenu returns to the canvas instead of showing the menu grid.
	 */
	private boolean				started			= false;
	/**
	 * One-shot flag set when the menu is opened from the canvas. It makes the next showCycleMenu
	 * restore the saved main-menu selection once.
	 */
	private boolean				refreshMain		= false;

	// colour scheme active when the colour menu was opened
	private int					colourScheme;

	// goal menu grid
	private NumberedGrid		goalMenu;

	// settings menu grid
	private NumberedGrid		settingsMenu;

	/**
	 * Non-null only while this menu is current; onMenuSelected tells grids apart by reference.
	 */
	private NumberedGrid		dateFormatMenu;

	private NumberedGrid		dateSeparatorMenu;

	// calculation modes menu grid
	private NumberedGrid		calcCyclesMenu;

	// calculated cycles count menu grid
	private NumberedGrid		calcCountMenu;

	// calculation params menu grid
	private NumberedGrid		calcParamsMenu;

	// colour scheme menu grid
	private NumberedGrid		colourMenu;

	/**
	 * Built once per editing session and reused by showCycleForm, so a cancelled confirmation can
	 * return to the form with the typed values intact. resetScreens drops it.
	 */
	private Form				cycleForm;

	/**
	 * Stays null when the form is built without a date (the default-values form), so readCycleForm
	 * then leaves the start as clear() set it.
	 */
	private DateField			startDateField;

	private TextField			lengthField;

	private TextField			lutealField;

	private TextField			menstrualDaysField;

	/**
	 * Its first item is the DateField that the 0x0403 OK handler reads back.
	 */
	private Form				dateForm;

	private PagedList			aboutForm;

	// cycle currently edited
	private Cycle				cycleEdit		= new Cycle( Integer.MIN_VALUE );

	// editing mode used for the cycle form title
	private int					editIndex;

	// index of the cycle to remove
	private int					removeIndex;

	/**
	 * Handled in commandAction by its EXIT type before the code lookup, so it never needs an entry
	 * in commandCodes.
	 */
	private Command				exitCommand		= new Command( "Exit", Command.EXIT, 99 );

	private Command				selectCommand	= new Command( "Select", Command.SCREEN, 1 );

	private Command				backCommand		= new Command( "Back", Command.BACK, 2 );

	private Command				optionsCommand	= new Command( "Options", Command.SCREEN, 1 );

	private Command				okCommand		= new Command( "OK", Command.OK, 1 );

	private Command				cancelCommand	= new Command( "Cancel", Command.CANCEL, 2 );

	private Command				yesCommand		= new Command( "Yes", Command.OK, 1 );

	/**
	 * The position of each Command is the high byte of its command codes; for example 0x0402 >>> 8
	 * = 4 selects okCommand. Slot 0 is null, so the lookup in commandAction never matches it.
	 */
	private Command[]			commandByGroup	= { null, selectCommand, backCommand, optionsCommand, okCommand,
			cancelCommand, yesCommand			};

	/**
	 * For each slot of commandByGroup, holds the full code most recently registered by
	 * addCommandFor, or -1. The Command objects are shared by all screens, so the last
	 * registration decides what a press does.
	 */
	private int[]				commandCodes	= { -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Index into UiStrings.messageTitles of the page on screen; handleAlertDismiss uses it to
	 * choose the action and then resets it to -1.
	 */
	private int					alertType		= -1;

	// mode used when adding the next cycle
	private int					calcMode		= 0;

	// start day of the cycle to add
	private int					calcDate		= Integer.MIN_VALUE;

	// kind of the current cycle form
	private int					formKind		= -1;

	// hint page to show at start, -1 for none
	public int					pendingIndex	= -1;

	/**
	 * Builds the canvas and the main menu grid once. Later screens are created on demand by the
	 * show methods.
	 */
	public CalendarMidlet() {
		super();

		display = Display.getDisplay( this );
		app = new CalendarCanvas( this );
		app.addCommand( exitCommand );
		app.setCommandListener( this );

		// main menu view
		mainMenu = new NumberedGrid( app.theme );
		// Items 6 and 7 get a blank note so they keep room for a subtitle; showCycleMenu later
		// fills item 6's subtitle with the current goal.
		for ( int i = 0; i < UiStrings.menuItems.length; ++i )
			if ( i == 7 || i == 6 ) mainMenu.addItemWithNote( UiStrings.menuItems[i], " ", i );
			else mainMenu.addItem( UiStrings.menuItems[i], i );
		// Disabled cells are ignored by onMenuSelected, so items 3 and 7 can be seen but not
		// chosen.
		mainMenu.cells[3].setEnabled( false );
		mainMenu.cells[7].setEnabled( false );
		mainMenu.setMidlet( this );
		mainMenu.setCommandListener( this );
		app.menu = mainMenu;
	}

	/**
	 * The high byte selects the button. A code whose high byte is past the end of commandByGroup
	 * would throw.
	 */
	private Command commandFor(int code) {
		return commandByGroup[code >>> 8];
	}

	/**
	 * Adds the button and records the full code so commandAction can map the press back. For
	 * example, addCommandFor(cycleForm, 0x0502) adds cancelCommand and sets commandCodes[5] to
	 * 0x0502.
	 */
	private Command addCommandFor(Displayable screen, int code) {
		Command command = commandFor( code );
		screen.addCommand( command );
		commandCodes[code >>> 8] = code;
		return command;
	}

	/**
	 * Returns to the canvas, or to a pending hint page, and forgets every saved submenu selection.
	 */
	protected final void showMain() {
		resetMenuSelections();
		started = true;

		// With no cycles stored, hint 0 is queued unless another hint is already pending. Once
		// cycles exist, hint 0 is withdrawn, while other pending hints stay.
		if ( app.grid.cycles.getCount() == 0 ) {
			// cycle list is empty, put pending
			if ( pendingIndex < 0 ) pendingIndex = 0;
		} else {
			// cycles exist, cancel the first hint
			if ( pendingIndex == 0 ) pendingIndex = -1;
		}

		// The hint is shown only after the canvas has marked itself started; otherwise the canvas
		// itself is shown.
		if ( app.started && pendingIndex >= 0 )
			showHint( pendingIndex );
		else
			display.setCurrent( app );
	}

	/**
	 * Show hint page @index
	 */
	public final void showHint(int index) {
		// prepare paged list hint
		PagedList pager = new PagedList( app.theme );
		pager.overlay = app.logo;
		pager.filled = true;
		// The paddings and insets place the hint frame inside the grid area of the canvas, half a
		// cell in from each edge.
		pager.padX = app.cellWidth / 2;
		pager.padY = app.gridY + app.cellHeight / 2;
		pager.insetRight = app.cellWidth / 2 + 3;
		pager.insetBottom = app.height - app.gridBottom + app.cellHeight / 2 + 3;
		pager.setFramed( true );
		pager.iconPadX = 1;

		// hint text
		String text = null;
		switch ( index ) {
		case 0:
			text = "Press \"3\" to set last menstrual cycle's parameters or open main menu.";
			break;
		}

		// A hint has text only and no icon.
		pager.addItem( text, null );

		// link the hint to the main menu
		if ( index != 1 ) {
			// Keys pressed on the hint go to the main menu grid, and the hint carries the canvas
			// menu command so it can open that menu.
			pager.keyHandler = mainMenu;
			// Creates the canvas menu command on first use, so commandAction can later recognise a
			// press of it by reference.
			if ( app.command == null ) app.updateCommand();
			pager.addCommand( app.command );
			pager.addCommand( exitCommand );
		}
		pager.setCommandListener( this );

		// only one page - center it vertically
		pager.layout( false, true );
		if ( pager.getPageCount() == 1 ) {
			// Starts at minus one gap because n items have n-1 gaps between them. For example,
			// items 20 and 30 high with a gap of 4 give -4 + 24 + 34 = 54, and the extra 6 below
			// makes 60.
			int height = -pager.itemGap, i, h;

			for ( i = 0; i < pager.count; ++i )
				height += pager.items[i].totalHeight + pager.itemGap;

			height += 2 + 2 + 2;
			h = app.gridBottom - app.gridY;
			// Centres the block in the grid area. For example, an area 200 high and a block 60
			// high give padY = gridY + 70.
			pager.padY = app.gridY + ( h - height ) / 2;
			pager.insetBottom = app.height - ( pager.padY + height );

			// Second layout, using the new vertical padding and inset.
			pager.layout( false, false );
		}

		display.setCurrent( pager );
	}

	/**
	 * Show cycle menu.
	 */
	protected final void showCycleMenu() {
		// Clears stale submenu references and codes before deciding where to go.
		resetScreens();

		if ( started ) {
			showMain();
			return;
		}

		// Item 6 shows the planning option chosen in the store as its subtitle.
		mainMenu.cells[6].setTextWithSubtitle( UiStrings.menuItems[6],
				UiStrings.planningOptions[app.store.goal], 6 );

		commandCodes[1] = 0x0100; // select
		commandCodes[2] = 0x0200; // back

		mainMenu.setCaption( app.getSelectedDateText() );

		// Only on the first show after opening from the canvas is the selection restored and the
		// view scrolled back.
		if ( refreshMain ) {
			refreshMain = false;

			restoreSelection( mainMenu, 0 );
			// When the selected position is below rowTops.length, the grid scrolls back to its
			// first row.
			if ( mainMenu.selected < mainMenu.rowTops.length )
				mainMenu.setFirstVisible( 0 );
		}

		// 0x0100 makes Select act on the main menu, and 0x0200 makes Back return to the canvas
		// through showMain.
		addCommandFor( mainMenu, 0x0100 );
		addCommandFor( mainMenu, 0x0200 );

		display.setCurrent( mainMenu );
	}

	/**
	 * Show cycle data form.
	 */
	protected final void showCycleForm(boolean allowDate, int kind) {
		String s = null;

		// Set before the build so the title check below uses the new kind.
		formKind = kind;

		// The form is only built when none exists, so allowDate and the title take effect only on
		// the first show after resetScreens.
		if ( cycleForm == null ) {
			// select form title
			if ( formKind == 1 ) s = "Last cycle";
			else if ( formKind == 5 ) s = "My own values";
			else if ( editIndex == 0 ) s = "Edit existed cycle";
			else s = "Add new cycle";

			// create form
			cycleForm = new Form( s );

			if ( allowDate ) {
				DateField dateField = new DateField( "Date start:", DateField.DATE );
				Date time;

				// Integer.MIN_VALUE marks a cycle with no start yet; the date field then starts at
				// today.
				if ( cycleEdit.start == Integer.MIN_VALUE )
					time = Calendar.getInstance().getTime();
				else
					time = DateUtils.daysToDate( cycleEdit.start );

				dateField.setDate( time );
				cycleForm.append( dateField );
				startDateField = dateField;
			}

			// Field sizes allow up to two digits for length and luteal phase and one digit for
			// menstrual days; validateCycle checks the ranges.
			lengthField = new TextField( "Length:", Integer.toString( cycleEdit.length ),
					2, TextField.NUMERIC );
			cycleForm.append( lengthField );

			lutealField = new TextField( "Luteal phase:", Integer.toString( cycleEdit.lut ),
					2, TextField.NUMERIC );
			cycleForm.append( lutealField );

			menstrualDaysField = new TextField( "Menstrual days:", Integer.toString( cycleEdit.mnd ),
					1, TextField.NUMERIC );
			cycleForm.append( menstrualDaysField );

			cycleForm.setCommandListener( this );
		}

		// OK (0x0402) goes through saveCycleForm, and Cancel (0x0502) returns to the calculation
		// menu or the cycle menu depending on formKind.
		addCommandFor( cycleForm, 0x0402 );
		addCommandFor( cycleForm, 0x0502 );
		display.setCurrent( cycleForm );
	}

	/**
	 * Checks if can add new menstrual cycle for editing.
	 * 
	 * @return true if the confirmation for adding the cycle was shown.
	 */
	protected final boolean canEditCycle(int kind) {
		// Returns false without showing anything when a cycle already starts on the target day;
		// onMenuSelected ignores the result, so the current screen stays.
		CycleIndex index;
		int i, day;

		formKind = kind;

		// Kind 0 starts a cycle at the grid's selected date. The other kinds check the start
		// already in cycleEdit against the stored list.
		if ( formKind == 0 ) {
			day = app.grid.getSelectedDate();

			// see if selected date overlaps with any existing
			index = new CycleIndex();
			// The index is filled from the stored cycles and the grid query, so it can include
			// cycles the stored list does not hold.
			index.fill( app.grid.cycles, app.grid.query );

			i = index.indexBefore( day );
			if ( i >= 0 ) {
				// Refuses when the selected day is already the start of the indexed cycle found
				// and that cycle's getIndex value is 0.
				if ( index.cycles[i].start == day && index.getIndex( i ) == 0 ) {
					return false;
				}

				// copy existing in current index cycle, selected date to be changed
				cycleEdit.copyFrom( index.cycles[i] );
			} else {
				// start editing
				cycleEdit.reset();
			}
			// The start is overwritten after the copy, so the found cycle's length, luteal phase
			// and menstrual days are used for a cycle beginning on the selected day.
			cycleEdit.start = day;
		} else {
			i = app.grid.cycles.indexBefore( cycleEdit.start );
			if ( i >= 0 ) if ( app.grid.cycles.cycles[i].start == cycleEdit.start ) return false;
		}

		// Sets calcDate, calcMode and alertType and shows the Yes/Cancel page; the work continues
		// in handleAlertDismiss.
		confirmCycleStart( cycleEdit.start );
		return true;
	}

	/**
	 * Read data edited in cycle form into the given cycle.
	 */
	protected final void readCycleForm(Cycle cycle) {
		// Clearing first means any field that is not parsed keeps its cleared value instead of
		// data from an earlier read.
		cycle.clear();

		// With no form, the caller gets the cleared cycle.
		if ( cycleForm == null ) return;
		try {
			// the form for own values has no date field
			if ( startDateField != null ) cycle.start = DateUtils.dateToDays( startDateField.getDate() );
			// A non-numeric or empty entry throws here and skips the remaining fields, which keep
			// their cleared values for validateCycle to reject or accept.
			cycle.length = Integer.parseInt( lengthField.getString() );
			cycle.lut = Integer.parseInt( lutealField.getString() );
			cycle.mnd = Integer.parseInt( menstrualDaysField.getString() );
		} catch ( NumberFormatException e ) { /* ignored */
		}
	}

	/**
	 * Checks if cycle contains valid data.
	 * 
	 * @return true if data is OK to save.
	 */
	protected final boolean validateCycle(Cycle cycle) {
		String text = null;
		String[] a = new String[2];

		// Only the first failing field is reported, in the order length, luteal phase, menstrual
		// days. For example, length 28 with luteal phase 20 reports the 4 - 18 range.
		if ( cycle.length < 14 || cycle.length > 40 ) {
			a[0] = Integer.toString( 14 );
			a[1] = Integer.toString( 40 );
			text = "Menstrual cycle length value must be a number in range % - %.";
		} else if ( cycle.lut < 4 || cycle.lut > 18 ) {
			a[0] = Integer.toString( 4 );
			a[1] = Integer.toString( 18 );
			text = "Menstrual cycle luteal phase value must be a number in range % - %.";
		} else if ( cycle.mnd < 1 || cycle.mnd > 9 ) {
			a[0] = Integer.toString( 1 );
			a[1] = Integer.toString( 9 );
			text = "Menstrual cycle menstrual days value must be a number in range % - %.";
		}

		if ( text != null ) {
			// The two range bounds in a are passed along with the template's two % marks.
			text = DateUtils.fillTemplate( text, a );
			// Type 2 pages get only a Cancel button (0x0501), which calls
			// handleAlertDismiss(true); for a form of kind 1 that shows the retained form again.
			showMessage( 2, text );
			return false;
		}
		return true;
	}

	/**
	 * Start cycle edit starting from last cycle and show information form.
	 */
	protected final void editLastCycle() {
		// Starts from the last entry of the stored list, whose start is kept. Only when the list
		// is empty is the selected date used as the start.
		int day = app.grid.getSelectedDate(), i = app.grid.cycles.getCount();
		if ( i > 0 ) {
			// copy last cycle
			cycleEdit.copyFrom( app.grid.cycles.cycles[i - 1] );
		} else {
			// start new cycle
			cycleEdit.reset();
			cycleEdit.start = day;
		}
		// Kind 1 uses the "Last cycle" title, and saving it moves the grid selection to the cycle
		// start.
		showCycleForm( true, 1 );
	}

	/**
	 * Save form data and check it for validity, if form valid save data.
	 */
	protected final boolean saveCycleForm() {
		int i;

		// With no form there is nothing to save, so the caller proceeds as if it had succeeded.
		if ( cycleForm == null ) return true;

		// read-validate
		Cycle c = new Cycle();
		readCycleForm( c );
		// Returns false after validateCycle has shown its message, so the 0x0402 handler does not
		// go on to handleAlertDismiss.
		if ( !validateCycle( c ) ) return false;

		// save normalized values in cycleEdit
		cycleEdit.copyFrom( c );

		// The default-values form writes only into the store's default cycle and leaves the cycle
		// list unchanged.
		if ( formKind == 5 ) {
			// default cycle form
			app.store.defaultCycle.copyFrom( cycleEdit );
			return true;
		}

		// no cycle starts at this date: ask to add one
		i = app.grid.cycles.indexBefore( c.start );
		// When no stored cycle starts on this date, a confirmation page is shown and false stops
		// the OK handler. Pressing Yes there calls handleAlertDismiss(false), which adds the cycle
		// and then runs saveCycle for kind 1.
		if ( i < 0 || app.grid.cycles.cycles[i].start != c.start ) {
			confirmCycleStart( c.start );
			return false;
		}

		// When a cycle already starts on this date, it is updated directly; kind 1 also moves the
		// selection to that date.
		return saveCycle( formKind == 1 );
	}

	/**
	 * Saves cycle.
	 * 
	 * @param changeSelection
	 *          If set to true and changing selected day, set new day.
	 * @return true if save succeed, otherwise false.
	 */
	protected final boolean saveCycle(boolean changeSelection) {
		int i;
		Cycle c = null;
		boolean changed = false;

		// The default-values form has no place in the cycle list, so it reports failure here.
		if ( formKind == 5 ) return false;

		// find the cycle with same start date in cycle list
		i = app.grid.cycles.indexBefore( cycleEdit.start );
		// c stays null when no stored cycle comes before the start, and then a new cycle is added
		// below.
		if ( i >= 0 ) c = app.grid.cycles.cycles[i];

		// check need to add the cycle again
		if ( c == null || c.start != cycleEdit.start ) {
			// add new cycle with current calc mode
			i = app.grid.cycles.setFirstCycle( calcMode, cycleEdit.start, cycleEdit.length );
			// setFirstCycle reports through the list's modified flag whether it changed anything.
			changed = app.grid.cycles.modified;
			c = app.grid.cycles.cycles[i];
		}

		// if cycle fields were adjusted apply modifications
		if ( c.lut != cycleEdit.lut ) {
			c.lut = cycleEdit.lut;
			changed = true;
		}
		if ( c.mnd != cycleEdit.mnd ) {
			c.mnd = cycleEdit.mnd;
			changed = true;
		}
		// A new length goes through setFirstCycle with mode 4 instead of a plain field write.
		// changed is then taken from the list's modified flag.
		if ( c.length != cycleEdit.length ) {
			// properly apply change of cycle length
			app.grid.cycles.setFirstCycle( 4, c.start, cycleEdit.length );
			changed = app.grid.cycles.modified;
		}

		// The selection moves only when asked and when it differs from the start.
		if ( changeSelection && cycleEdit.start != app.grid.getSelectedDate() ) {
			app.grid.setSelectedDate( cycleEdit.start );
		}

		// Pushes the changed list to the store's current profile and reloads the grid so the
		// calendar redraws.
		if ( changed ) {
			app.grid.cycles.modified = true;

			// apply change
			app.store.applyToCurrent( app.grid.cycles );
			app.grid.reload();
		}

		return true;
	}

	protected final void deleteCycle() {
		// A negative index means nothing is marked for removal.
		if ( removeIndex < 0 ) return;

		app.grid.cycles.removeAt( removeIndex );
		app.grid.reload();
	}

	/**
	 * Show status for selected date.
	 */
	protected final void showStatus() {
		PagedList view = new PagedList( app.theme );
		Image image = null;
		String text = null;

		// Converts the selected day into an offset into dayInfos. For example, a query starting at
		// day 1000 and a selected day 1012 give index 12.
		int i = app.grid.getSelectedDate()
				- app.grid.query.from;

		// May be null for a day outside the calculated range, and every use below checks for that.
		Day day = app.grid.dayInfos[i];

		// No advice is given when the goal is 4. Values 1 to 3 give avoidance advice with icon 6,
		// and 4 gives goal-specific conception text with icon 5.
		if ( day != null && app.grid.query.goal != 4 ) {
			switch ( day.adv ) {
			case 1:
				text = "Please abstain from sexual intercourse or use contraceptive remedies to avoid unwanted pregnancy.";
				image = app.icons[6];
				break;
			case 2:
				text = "Warning! You are strongly advised to abstain from sexual intercourse in order to avoid unwanted pregnancy.";
				image = app.icons[6];
				break;
			case 3:
				text = "As a precaution, you are recommended to abstain from sexual intercourse to avoid an unwanted pregnancy.";
				image = app.icons[6];
				break;
			case 4:
				image = app.icons[5];
				switch ( app.grid.query.goal ) {
				case 0:
					text = "You have good chances to conceive a baby.";
					break;
				case 1:
					text = "You have good chances to conceive a boy.";
					break;
				case 2:
					text = "You have good chances to conceive a girl.";
					break;
				}
				break;
			}
		}

		// The advice becomes its own item, and the variables are reset so the fertility status
		// below is chosen fresh.
		if ( text != null ) {
			view.addItem( text, image );

			// reset to prevent addition
			text = null;
			image = null;
		}

		// Checked in precedence order: a non-zero mf first, then fer (value 6 is the ovulation
		// text), then a non-negative cnumb.
		if ( day != null ) {
			if ( day.mf != 0 ) {
				text = "Critical day. You are recommended to abstain from sexual intercourse.";
				image = app.icons[4];
			} else if ( day.fer != 0 ) {
				if ( day.fer == 6 ) {
					text = "Ovulation and most fertile day.";
					image = app.icons[3];
				} else {
					text = "Fertile day.";
					image = app.icons[2];
				}
			} else if ( day.cnumb >= 0 ) {
				text = "Non-fertile day. Your chances to conceive a baby are very low.";
				image = app.icons[0];
			}
		}

		// Any day not classified above, including a null day, gets the unknown status.
		if ( text == null ) {
			// don't know now
			text = "Status unknown. Date beyond entered or calculated cycles.";
			image = app.icons[1];
		}

		if ( text != null ) //always
			view.addItem( text, image );

		// The birthday estimate is added only for goals that SearchParams counts as conceiving.
		if ( day != null && SearchParams.isConceiveGoal( app.grid.query.goal ) ) {
			// approximate birthday: 280 days after the cycle start
			int j = day.cycle.start + 280;
			// The returned value indexes UiStrings.zodiacNames.
			int zodiac = DateUtils.zodiacOfDay( j );
			text = DateUtils.fillTemplate( "If you got pregnant on that day, your baby's approximate birthday would be on %, and the baby's Zodiac sign would be %.",
					new String[]{DateUtils.formatLongDate( DateUtils.daysToDate( j ) ), UiStrings.zodiacNames[zodiac]} );

			view.addItem( text, app.icons[7] );
		}

		// Back (0x0201) resets the screens and returns to the cycle menu.
		addCommandFor( view, 0x0201 );
		view.setCommandListener( this );

		// The frame is positioned only after the first full layout; the plain layout() call runs
		// in every case.
		if ( !view.layoutValid ) {
			view.layout( true, true );
			view.frameY = app.gridY;
		}
		view.layout();

		view.setCaption( app.getSelectedDateText() );
		display.setCurrent( view );
	}

	/**
	 * Show planning goals menu.
	 */
	protected final void showGoalMenu() {
		String s = null;

		// A new goal grid is built on every show, and each item's value is its position in
		// planningOptions, which is stored in the store's goal on selection.
		resetScreens();

		goalMenu = new NumberedGrid( app.theme );

		// add items
		s = null;
		for ( int i = 0; i < UiStrings.planningOptions.length; ++i ) {
			if ( i == app.store.goal ) s = "selected";
			else s = null;
			goalMenu.addItemWithNote( UiStrings.planningOptions[i], s, i );
		}

		// 0x0103 sends Select to the goal grid, and 0x0201 returns to the cycle menu.
		addCommandFor( goalMenu, 0x0103 );
		addCommandFor( goalMenu, 0x0201 );

		goalMenu.setMidlet( this );
		goalMenu.setCommandListener( this );
		goalMenu.layout( true, true );
		goalMenu.updateSelectedFont();
		goalMenu.frameY = app.gridY;
		goalMenu.selectedBackground = app.selectedBackground;
		goalMenu.setCaption( "Select goal" );

		goalMenu.selectIndex( app.store.goal );
		// Scrolls when the current goal's position is at or past rowTops.length.
		if ( app.store.goal >= goalMenu.rowTops.length ) goalMenu.setFirstVisible( app.store.goal );

		display.setCurrent( goalMenu );
	}

	/**
	 * Show configuration menu.
	 */
	protected final void showSettingsMenu() {
		resetScreens();

		// this menu used grid
		settingsMenu = new NumberedGrid( app.theme );

		// add items to grid
		String additional = null;
		int count = UiStrings.settingsItems.length;
		for ( int i = 0; i < count; ++i ) {
			additional = null;

			// Notes show the current date format, the separator in quotes, and the colour scheme
			// name.
			switch ( i ) {
			case 1:
				additional = DateUtils.getDateFormat( app.store.dateFormat,
						app.store.dateSeparator );
				break;
			case 2:
				additional = "\"" + app.store.dateSeparator + "\"";
				break;
			case 3:
				additional = UiStrings.colourNames[app.theme.paletteIndex];
				break;
			}

			// add item with note
			settingsMenu.addItemWithNote( UiStrings.settingsItems[i], additional, i );
		}

		// Select (0x0104) acts on this grid, and Back (0x0201) returns to the cycle menu.
		addCommandFor( settingsMenu, 0x0104 );
		addCommandFor( settingsMenu, 0x0201 );

		settingsMenu.setMidlet( this );
		settingsMenu.setCommandListener( this );
		settingsMenu.layout( true, true );
		settingsMenu.updateSelectedFont();
		settingsMenu.frameY = app.gridY;
		settingsMenu.selectedBackground = app.selectedBackground;
		// Level 1 restores the position chosen before a settings submenu was opened, and then
		// forgets it.
		restoreSelection( settingsMenu, 1 );
		settingsMenu.setCaption( "Settings" );

		display.setCurrent( settingsMenu );
	}

	protected final void showDateFormatMenu() {
		resetScreens();

		// this menu used grid
		dateFormatMenu = new NumberedGrid( app.theme );

		// add items to grid
		String note = null;
		int scrollIndex = -1;
		for ( int i = 0; i < UiStrings.dateFormats.length; ++i ) {
			// Null formats are skipped, so grid positions can differ from format ids. For example,
			// with formats [A, null, C] and format 2 active, C sits at position 1 with value 2, so
			// selectIndex(1) is used while selection stores 2.
			if ( UiStrings.dateFormats[i] == null ) continue;

			if ( i == app.store.dateFormat ) note = "selected";
			else note = null;

			int index = dateFormatMenu.addItemWithNote( UiStrings.dateFormats[i], note, i );
			if ( note != null ) scrollIndex = index;
		}

		addCommandFor( dateFormatMenu, 0x0105 );
		// Back (0x0204) returns to the settings menu.
		addCommandFor( dateFormatMenu, 0x0204 );

		dateFormatMenu.setMidlet( this );
		dateFormatMenu.setCommandListener( this );
		dateFormatMenu.layout( true, true );
		dateFormatMenu.updateSelectedFont();
		dateFormatMenu.frameY = app.gridY;
		dateFormatMenu.selectedBackground = app.selectedBackground;
		if ( scrollIndex >= 0 ) dateFormatMenu.selectIndex( scrollIndex );
		dateFormatMenu.setCaption( "Date format" );

		display.setCurrent( dateFormatMenu );
	}

	protected final void showDateSeparatorMenu() {
		resetScreens();

		// this menu used grid
		dateSeparatorMenu = new NumberedGrid( app.theme );

		// add items to grid
		String s = null, note = null;
		int scrollIndex = -1;

		for ( int i = 0; i < DateUtils.dateSeparators.length; ++i ) {
			s = DateUtils.dateSeparators[i];
			if ( s == null ) continue;

			// The active separator is matched by first character, the same character that
			// selection stores.
			if ( s.charAt( 0 ) == app.store.dateSeparator )
				note = "selected";
			else note = null;

			// add item with note
			int index = dateSeparatorMenu.addItemWithNote( "\"" + s + "\"", note, i );
			if ( note != null ) scrollIndex = index;
		}

		addCommandFor( dateSeparatorMenu, 0x0106 );
		addCommandFor( dateSeparatorMenu, 0x0204 );

		dateSeparatorMenu.setMidlet( this );
		dateSeparatorMenu.setCommandListener( this );
		dateSeparatorMenu.layout( true, true );
		dateSeparatorMenu.updateSelectedFont();
		dateSeparatorMenu.frameY = app.gridY;
		dateSeparatorMenu.selectedBackground = app.selectedBackground;
		if ( scrollIndex >= 0 ) dateSeparatorMenu.selectIndex( scrollIndex );

		dateSeparatorMenu.setCaption( "Date separator" );

		display.setCurrent( dateSeparatorMenu );
	}

	/**
	 * Show about info.
	 */
	protected final void showAbout() {
		resetScreens();

		Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		aboutForm = new PagedList( app.theme );
		aboutForm.iconPadX = 2;
		aboutForm.itemGap = 2;

		TextEntry entry = new TextEntry( aboutForm );
		entry.font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE );
		entry.textColor = 0x000040;
		entry.highlightColor = 0x00b0b0b0;
		// Tightens the title's line spacing by a seventh of the font height; for example, a height
		// of 21 gives -3.
		entry.extraSpacing = -entry.font.getHeight() / 7;
		entry.setContent( "Acme Ovulation Calendar", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.textColor = 0xff0000;
		entry.setContent( "mobile edition", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		String s = "";
		entry.setContent( "version: 1.15 " + "lite" + s, null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.font = font;
		entry.textColor = 0x808080;
		entry.setContent( "Copyright (c) 2005-2007 by Acme Software|All rights reserved.", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.font = font;
		entry.textColor = 0x808080;
		entry.extraSpacing = -2;
		entry.setContent( "The help for this program you can find on our wap-site:", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.textColor = 0x000040;
		entry.setContent( "http:// wap.acmesoft.example", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.font = font;
		entry.textColor = 0x808080;
		entry.extraSpacing = -2;
		entry.setContent( "or html-site:", null );
		aboutForm.addEntry( entry );

		entry = new TextEntry( aboutForm );
		entry.textColor = 0x000040;
		entry.setContent( "http:// www.acmesoft.example", null );
		aboutForm.addEntry( entry );

		aboutForm.layout( true, true );
		// The second layout pass gets true only when the text needs more than one page.
		aboutForm.relayout( aboutForm.getPageCount() > 1 );

		aboutForm.frameY = app.gridY;
		aboutForm.setCaption( "About program" );
		// Back (0x0204) returns to the settings menu.
		addCommandFor( aboutForm, 0x0204 );
		aboutForm.setCommandListener( this );

		display.setCurrent( aboutForm );
	}

	protected final void showCalcMenu() {
		resetScreens();

		calcCyclesMenu = new NumberedGrid( app.theme );

		String note = null;

		// add items to grid
		for ( int i = 0; i < UiStrings.calcModes.length; ++i ) {
			note = null;

			// Items 0 and 1 show the current cycle count and calculation source as notes.
			switch ( i ) {
			case 0:
				note = UiStrings.cycleCountOptions[app.store.cycleCount];
				break;
			case 1:
				note = UiStrings.calcSources[app.store.calcSource];
				break;
			}

			// add item (index = ordinal)
			calcCyclesMenu.addItemWithNote( UiStrings.calcModes[i], note, i );
		}

		// Select (0x0107) acts on this grid, and Back (0x0204) returns to settings.
		addCommandFor( calcCyclesMenu, 0x0107 );
		addCommandFor( calcCyclesMenu, 0x0204 );

		calcCyclesMenu.setMidlet( this );
		calcCyclesMenu.setCommandListener( this );
		calcCyclesMenu.layout( true, true );
		calcCyclesMenu.updateSelectedFont();
		calcCyclesMenu.frameY = app.gridY;
		calcCyclesMenu.selectedBackground = app.selectedBackground;
		// Level 2 restores the calculation item chosen before a submenu was opened.
		restoreSelection( calcCyclesMenu, 2 );

		calcCyclesMenu.setCaption( "Cycles calculation" );

		display.setCurrent( calcCyclesMenu );
	}

	protected final void showCalcCountMenu() {
		resetScreens();

		// this menu used grid
		calcCountMenu = new NumberedGrid( app.theme );

		// add items to grid
		String note = null;

		for ( int i = 0; i < UiStrings.cycleCountOptions.length; ++i ) {
			if ( i == app.store.cycleCount ) note = "selected";
			else note = null;

			// add item with note
			int index = calcCountMenu.addItemWithNote( UiStrings.cycleCountOptions[i], note, i );
			// Items after the first get their own index as a shortcut, and item 0 gets none.
			if ( i > 0 ) calcCountMenu.cells[index].setShortcut( i );
			else calcCountMenu.cells[index].clearShortcut();
		}

		addCommandFor( calcCountMenu, 0x0108 );
		// Back (0x0206) returns to the calculation menu.
		addCommandFor( calcCountMenu, 0x0206 );

		calcCountMenu.setMidlet( this );
		calcCountMenu.setCommandListener( this );
		calcCountMenu.layout( true, true );
		calcCountMenu.updateSelectedFont();
		calcCountMenu.frameY = app.gridY;
		calcCountMenu.selectedBackground = app.selectedBackground;
		// The store's cycleCount is used directly as the grid position, which matches because item
		// i is added with value i.
		calcCountMenu.selectIndex( app.store.cycleCount );

		calcCountMenu.setCaption( "Calc. cycles count" );
		display.setCurrent( calcCountMenu );
	}

	protected final void showCalcParamsMenu() {
		resetScreens();

		calcParamsMenu = new NumberedGrid( app.theme );
		String note = null;

		// add items
		for ( int i = 0; i < UiStrings.calcSources.length; ++i ) {
			if ( i == app.store.calcSource ) note = "selected";
			else note = null;

			calcParamsMenu.addItemWithNote( UiStrings.calcSources[i], note, i );
		}

		// Select (0x0109) stores the source, and Back (0x0206) returns to the calculation menu.
		addCommandFor( calcParamsMenu, 0x0109 );
		addCommandFor( calcParamsMenu, 0x0206 );

		calcParamsMenu.setMidlet( this );
		calcParamsMenu.setCommandListener( this );
		calcParamsMenu.layout( true, true );
		calcParamsMenu.updateSelectedFont();
		calcParamsMenu.frameY = app.gridY;
		calcParamsMenu.selectedBackground = app.selectedBackground;
		calcParamsMenu.selectIndex( app.store.calcSource );

		calcParamsMenu.setCaption( "Calc. parameters" );
		display.setCurrent( calcParamsMenu );
	}

	/**
	 * Edit the default cycle values.
	 */
	protected final void editDefaultCycle() {
		// edit a copy of the default cycle
		cycleEdit.copyFrom( app.store.defaultCycle );
		// The form has no date field, and kind 5 makes saving write to the store's default cycle.
		showCycleForm( false, 5 );
	}

	protected final void showColourMenu() {
		resetScreens();

		// Remembers the scheme in use so that Back (0x0205) can undo the live preview made by
		// onSelectionChanged.
		colourScheme = app.theme.paletteIndex;

		// allocate...
		colourMenu = new NumberedGrid( app.theme );

		String note = null;

		// add items
		for ( int i = 0; i < UiStrings.colourNames.length; ++i ) {
			if ( i == colourScheme ) note = "selected";
			else note = null;

			// add item
			colourMenu.addItemWithNote( UiStrings.colourNames[i], note, i );
		}

		// Select (0x010A) keeps the scheme, and Back (0x0205) restores the remembered one.
		addCommandFor( colourMenu, 0x010A );
		addCommandFor( colourMenu, 0x0205 );

		colourMenu.setMidlet( this );
		colourMenu.setCommandListener( this );
		colourMenu.layout( true, true );
		colourMenu.updateSelectedFont();
		colourMenu.frameY = app.gridY;
		colourMenu.selectedBackground = app.selectedBackground;
		colourMenu.selectIndex( colourScheme );

		colourMenu.setCaption( "Colour scheme" );

		display.setCurrent( colourMenu );
	}

	/**
	 * Show alert by type (index to UiStrings.messageTitles).
	 */
	protected final void showMessage(int type, String message) {
		// Negative types show nothing and leave alertType as it was.
		if ( type < 0 ) return;

		// switch before showing to allow alertDismiss handling
		alertType = type;

		PagedList page = new PagedList( app.theme );
		page.setFramed( true );
		page.addItem( message, null );
		page.layout( true, true );
		page.relayout( page.getPageCount() > 1 );
		page.frameY = app.gridY;
		page.setCaption( UiStrings.messageTitles[type] );

		// add buttons
		switch ( type ) {
		// Types 2, 3 and 6 get no Yes button; every other type gets Yes (0x0600), which calls
		// handleAlertDismiss(false).
		case 2:
		case 3:
		case 6:
			break;
		default:
			addCommandFor( page, 0x0600 );
			break;
		}

		switch ( type ) {
		// Type 6 gets OK (0x0405) instead of Cancel (0x0501), and both call
		// handleAlertDismiss(true).
		case 6:
			addCommandFor( page, 0x0405 );
			break;
		default:
			addCommandFor( page, 0x0501 );
			break;
		}

		page.setCommandListener( this );

		display.setCurrent( page );
	}

	/**
	 * Execute actions based on alert identity code, or go back to parent screen when alert hiden.
	 */
	protected final void handleAlertDismiss(boolean cancelled) {
		// Cancelling drops the pending action; in both cases the formKind step below still runs.
		if ( cancelled ) {
			alertType = -1;
		} else {
			// Type 0 or 1 adds the confirmed cycle, and type 4 removes the cycle at removeIndex.
			switch ( alertType ) {
			case 0:
			case 1:
				// confirmed adding a new cycle
				applyCycleEdit();
				break;
			case 4:
				deleteCycle();
				break;
			}
			alertType = -1;
		}

		// The next screen depends on the form kind that led here: kind 0 returns to the cycle
		// menu, kind 1 to the form or the cycle menu, and kind 5 to the form or the calculation
		// menu.
		switch ( formKind ) {
		case 0:
			if ( !cancelled ) {
				// Only a confirmed change is pushed to the store's current profile and redrawn.
				app.store.applyToCurrent( app.grid.cycles );
				app.grid.reload();
			}

			showCycleMenu();
			break;
		case 1:
			// go back to cycle data form
			if ( cancelled ) showCycleForm( true, formKind );
			else {
				// Applies the form values to the cycle now present at the start and moves the
				// selection to it.
				saveCycle( true );
				showCycleMenu();
			}
			break;
		case 5:
			if ( cancelled ) {
				// The form is only shown again if it still exists; otherwise the calculation menu
				// is shown.
				if ( cycleForm != null ) showCycleForm( false, formKind );
				else showCalcMenu();
			} else {
				app.grid.reload();
				showCalcMenu();
			}
			break;
		}
		// Runs after every dismissal, cancelled or not; a store failure becomes a
		// RuntimeException.
		saveData( true );
	}

	/**
	 * Ask to add a cycle starting at the given day.
	 */
	protected final void confirmCycleStart(int startDate) {
		// Kept so that applyCycleEdit knows which day to add after confirmation.
		calcDate = startDate;
		Date d = DateUtils.daysToDate( calcDate );
		String text;

		// With no cycles, type 0 is used with mode 1 and one date in the text. Otherwise type 1 is
		// used with mode 2, and the text holds the first cycle's start and the new date.
		if ( app.grid.cycles.getCount() == 0 ) {
			alertType = 0;
			calcMode = 1;
			text = DateUtils.fillTemplate( UiStrings.messageTemplates[0],
					new String[]{DateUtils.formatLongDate( d )} );
		} else {
			alertType = 1;
			calcMode = 2;
			Date d1 = DateUtils.daysToDate( app.grid.cycles.cycles[0].start );
			text = DateUtils.fillTemplate( UiStrings.messageTemplates[1],
					new String[]{DateUtils.formatLongDate( d1 ),
							DateUtils.formatLongDate( d )} );
		}
		showMessage(alertType, text );
	}

	/**
	 * Finish cycle edit with allocating new cycle or adjusting existing.
	 */
	protected final void applyCycleEdit() {
		Cycle c;
		// Every mode except 1 adds the cycle with a length of 28.
		int r, length = 28;

		// first cycle: take the edited length
		if ( calcMode == 1 ) {
			length = cycleEdit.length;
		}

		// add cycle
		r = app.grid.cycles.setFirstCycle( calcMode, calcDate, length );
		// A negative result leaves the list as it was, and only the reload below runs.
		if ( r >= 0 ) {
			c = app.grid.cycles.cycles[r];

			// For mode 1, the new cycle takes the form's luteal phase and menstrual days. Kinds 1
			// and 2 keep their edited values for saveCycle, and any other kind copies the new
			// cycle back into cycleEdit.
			if ( calcMode == 1 ) {
				c.lut = cycleEdit.lut;
				c.mnd = cycleEdit.mnd;
			} else if ( formKind == 1 || formKind == 2 );
			else cycleEdit.copyFrom( c );
		}

		// Reloads the grid whether or not a cycle was added.
		app.grid.reload();
	}

	/**
	 * Create and show specialized form for enter date.
	 */
	protected final void showDatePicker() {
		dateForm = new Form( "Select date" );
		DateField dateField = new DateField( "Calendar date", DateField.DATE );
		// The picker starts at the grid's selected day.
		dateField.setDate( DateUtils.daysToDate( app.grid.getSelectedDate() ) );
		dateForm.append( dateField );
		dateForm.setCommandListener( this );
		// OK (0x0403) reads item 0 back into the grid selection, and Cancel (0x0503) returns to
		// the cycle menu.
		addCommandFor( dateForm, 0x0403 ); // ok
		addCommandFor( dateForm, 0x0503 ); // cancel
		display.setCurrent( dateForm );
	}

	public void startApp() {
		// Both the first start and each later restart show the canvas or a pending hint.
		showMain();
	}

	/**
	 * Lays out the main menu if it is not laid out yet.
	 */
	public final void refreshCycleMenu() {
		// Laid out only once and placed at the grid's top.
		if ( !mainMenu.layoutValid ) {
			mainMenu.layout( true, true );
			mainMenu.frameY = app.gridY;
			mainMenu.selectedBackground = app.selectedBackground;
			mainMenu.updateSelectedFont();
		}
	}

	public void pauseApp() {
	}

	/**
	 * The cycles flag also saves the current cycle list; settings-only changes pass false.
	 */
	private void saveData(boolean cycles) {
		try {
			if ( cycles ) app.store.saveCurrentCycles( app.grid.cycles );
			app.store.save();
		} catch ( ProfileStoreException ex ) {
			// Only the message of the store exception is kept.
			throw new RuntimeException( ex.getMessage() );
		}
	}

	/**
	 * Saves the same data as saveData(true), but a store failure here is swallowed.
	 */
	public void destroyApp(boolean unconditional) {
		try {
			app.store.saveCurrentCycles( app.grid.cycles );
			app.store.save();

		} catch ( ProfileStoreException e ) {
		}
	}

	public void commandAction(Command command, Displayable screen) {
		// exit is handled directly
		if ( command.getCommandType() == Command.EXIT ) {
			destroyApp( true );
			notifyDestroyed();
			return;
		}

		// check possible pending menu command
		if ( command == app.command ) {
			started = false;
			refreshMain = true;
			showCycleMenu();
			return;
		}

		int code = -1;
		// Finds the slot of the pressed Command by reference; slot 0 is null and never matches.
		for ( int i = 0; i < commandByGroup.length; ++i )
			if ( commandByGroup[i] == command ) {
				code = i;
				break;
			}

		// Commands not in commandByGroup are ignored.
		if ( code < 0 ) return;

		// A slot with no registered code passes -1, which matches no case in dispatchCommand.
		dispatchCommand( commandCodes[code] );
	}

	/**
	 * Nulling the references stops onMenuSelected from matching a grid that is no longer shown;
	 * formKind and the command codes are also reset.
	 */
	private void resetScreens() {
		startDateField = null;
		lengthField = null;
		lutealField = null;
		menstrualDaysField = null;
		cycleForm = null;
		settingsMenu = null;
		dateFormatMenu = null;
		dateSeparatorMenu = null;

		calcCyclesMenu = null;
		calcCountMenu = null;
		calcParamsMenu = null;
		colourMenu = null;

		dateForm = null;
		aboutForm = null;

		formKind = -1;
		for ( int i = 0; i < commandCodes.length; ++i )
			commandCodes[i] = -1;
	}

	private void resetMenuSelections() {
		for ( int i = 0; i < menuSelections.length; ++i )
			menuSelections[i] = -1;
	}

	private void restoreSelection(NumberedGrid menu, int level) {
		// Out-of-range levels are ignored.
		if ( level < 0 || level >= menuSelections.length ) return;
		// With nothing saved, the first item is selected. A saved value is used once and then
		// cleared, and it works as a position because these grids add item i with value i.
		if ( menuSelections[level] < 0 ) {
			menu.selectIndex( 0 );
		} else {
			menu.selectIndex( menuSelections[level] );
			menuSelections[level] = -1;
		}
	}

	public final void onSelectionChanged(NumberedGrid menu) {
		// Moving through the colour menu applies each scheme at once as a preview.
		if ( menu == colourMenu ) {
			app.theme.paletteIndex = menu.cells[menu.selected].getValue();
			app.theme.initLayout();
		}
	}

	public final void onMenuSelected(NumberedGrid menu) {
		if ( menu == null ) return;

		int index = menu.selected, id;
		// A missing selection or a disabled cell does nothing.
		if ( index < 0 || !menu.cells[index].isEnabled() ) return;

		id = menu.cells[index].getValue();
		if ( menu == mainMenu ) {
			// The chosen id is saved so showCycleMenu can restore it when the menu is next opened
			// from the canvas.
			menuSelections[0] = id;
			switch ( id ) {
			case 0: // status
				showStatus();
				break;
			case 1: // new cycle at selected date
				canEditCycle( 0 );
				break;
			case 2: // show cycle form
				editLastCycle();
				break;
			case 3:
				break;
			case 4: // reset
				// Moves the canvas back to today, then returns to it.
				app.updateToday();
				showMain();
				break;
			case 5: // select date
				showDatePicker();
				break;
			case 6:
				showGoalMenu();

				break;
			case 8:
				showSettingsMenu();
				break;
			}
		} else if ( menu == goalMenu ) {
			// The new goal changes the grid's advice, so the grid is reloaded before returning.
			app.store.goal = id;
			app.grid.reload();
			showCycleMenu();
		} else if ( menu == settingsMenu ) {
			// Level 1 remembers the settings position for the return from a submenu.
			menuSelections[1] = id;
			switch ( id ) {
			case 0: // calculation menu
				showCalcMenu();
				break;
			case 1: //date format menu
				showDateFormatMenu();
				break;
			case 2: //date separator menu
				showDateSeparatorMenu();
				break;
			case 3:
				// colour scheme menu
				showColourMenu();
				break;
			case 4:
				// about menu
				showAbout();
				break;
			}
		} else if ( menu == dateFormatMenu ) {
			// Each settings choice is saved to the store at once, without the cycle list.
			app.store.dateFormat = id;
			// save at once
			saveData( false );

			showSettingsMenu();
		} else if ( menu == dateSeparatorMenu ) {
			// The value is an index into dateSeparators, and only its first character is stored.
			app.store.dateSeparator = DateUtils.dateSeparators[id].charAt( 0 );
			// save at once
			saveData( false );

			showSettingsMenu();
		} else if ( menu == calcCyclesMenu ) {
			// Level 2 remembers the calculation item for the return from its submenu.
			menuSelections[2] = id;
			switch ( id ) {
			case 0:
				showCalcCountMenu();
				break;
			case 1:
				showCalcParamsMenu();
				break;
			case 2: // default cycle form
				editDefaultCycle();
				break;
			}
		} else if ( menu == calcCountMenu ) {
			// Changing the count or the source affects the calculated cycles, so the grid is
			// reloaded.
			app.store.cycleCount = id;
			// save at once
			saveData( false );
			app.grid.reload();

			showCalcMenu();
		} else if ( menu == calcParamsMenu ) {
			app.store.calcSource = id;
			// save at once
			saveData( false );
			app.grid.reload();

			showCalcMenu();
		} else if ( menu == colourMenu ) {
			// Updates the remembered scheme as well, so it is not undone later by the colour
			// menu's Back.
			colourScheme = id;
			app.theme.paletteIndex = colourScheme;
			app.theme.initLayout();
			app.store.colourScheme = colourScheme;
			// save at once
			saveData( false );

			showSettingsMenu();
		}
	}

	private void dispatchCommand(int code) {
		// The high byte of each code names the button (1 Select, 2 Back, 4 OK, 5 Cancel, 6 Yes),
		// and the low byte names the screen or action it belongs to.
		switch ( code ) {
		case 0x0100:
			onMenuSelected( mainMenu );
			break;
		case 0x0103:
			onMenuSelected( goalMenu );
			break;
		case 0x0104:
			onMenuSelected( settingsMenu );
			break;
		case 0x0105:
			onMenuSelected( dateFormatMenu );
			break;
		case 0x0106:
			onMenuSelected( dateSeparatorMenu );
			break;
		case 0x0107:
			onMenuSelected( calcCyclesMenu );
			break;
		case 0x0108:
			onMenuSelected( calcCountMenu );
			break;
		case 0x0109:
			onMenuSelected( calcParamsMenu );
			break;
		case 0x010A:
			onMenuSelected( colourMenu );
			break;
		case 0x0200: // back from main menu
			showMain();
			break;
		case 0x0201:// back from status
			resetScreens();
			showCycleMenu();
			break;
		case 0x0204: // back to settings menu
			showSettingsMenu();
			break;
		case 0x0205: // back from colour menu, restore scheme
			app.theme.paletteIndex = colourScheme;
			app.theme.initLayout();
			showSettingsMenu();
			break;
		case 0x0206: // back to menu
			showCalcMenu();
			break;
		case 0x0400:
			showMain();
			break;
		case 0x0402:
			// saved form continues like a confirmed alert
			if ( saveCycleForm() ) handleAlertDismiss( false );
			break;
		case 0x0403:
			DateField dater;
			// The picker form holds its DateField as item 0.
			dater = (DateField) dateForm.get( 0 );
			app.grid.setSelectedDate( DateUtils.dateToDays( dater.getDate() ) );
			showCycleMenu();
			break;
		case 0x0405:
			handleAlertDismiss( true );
			break;
		case 0x0406:
			pendingIndex = -1;
			showMain();
			break;
		case 0x0501:
			handleAlertDismiss( true );
			break;
		case 0x0502: // cancel on cycle form, back to cycle menu
			// Cancel on the default-values form returns to the calculation menu instead of the
			// cycle menu.
			if ( formKind == 5 ) showCalcMenu();
			else showCycleMenu();
			break;
		case 0x0503:
			showCycleMenu();
			break;
		case 0x0600:
			// confirm alert
			handleAlertDismiss( false );
			break;
		}
	}
}
